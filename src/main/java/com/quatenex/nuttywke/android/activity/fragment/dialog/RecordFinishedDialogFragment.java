/*
 * Shows a titleless dialog with save, edit and delete buttons and tells a caller-supplied listener
 * which one was tapped. The caller sets the listener through setRecordFinishedDialogListener. All
 * three buttons share one click handler, which dismisses the dialog and then passes the tapped
 * button's view id to recordListener.
 */
package com.quatenex.nuttywke.android.activity.fragment.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.quatenex.nuttywke.R;

public class RecordFinishedDialogFragment extends DialogFragment {

    private RecordFinishedDialogListener mRecordFinishedDialogListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_record_finished, container);

        // One handler serves all three buttons. It dismisses first and then hands the tapped
        // view's id to the listener, which tells save, edit and delete apart by comparing it with
        // the button ids.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mRecordFinishedDialogListener.recordListener(v.getId());
            }
        };

        Button saveBtn =(Button)view.findViewById(R.id.dialog_record_btn_save);
        saveBtn.setOnClickListener(onClickListener);
        Button editBtn =(Button)view.findViewById(R.id.dialog_record_btn_edit);
        editBtn.setOnClickListener(onClickListener);
        Button deleteBtn =(Button)view.findViewById(R.id.dialog_record_btn_delete);
        deleteBtn.setOnClickListener(onClickListener);

        return view;
    }


    /**
     * Set this before the dialog can be clicked, because the handler calls the listener without
     * checking it.
     */
    public void setRecordFinishedDialogListener(RecordFinishedDialogListener mRecordFinishedDialogListener) {
        this.mRecordFinishedDialogListener = mRecordFinishedDialogListener;
    }

    public interface RecordFinishedDialogListener{
        void recordListener(int id);
    }

}
