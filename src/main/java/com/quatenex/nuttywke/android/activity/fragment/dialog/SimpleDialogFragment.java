/*
 * Shows a titleless notice dialog with a title, a message, one confirm button and a back button
 * that only closes it. setMyDialogListener stores the texts and the listener, and it must be
 * called before the view is created because onCreateView reads them. The listener hears of a
 * confirm tap through dialogListener and of every pause through onDismiss.
 */
package com.quatenex.nuttywke.android.activity.fragment.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quatenex.littleapple.utils.Validators;
import com.quatenex.nuttywke.R;

public class SimpleDialogFragment extends DialogFragment {

    private SimpleDialogListener mSimpleDialogListener;
    private String titleText;
    private String mainText;
    private String buttonText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_record_pause, container);

        TextView title = (TextView)view.findViewById(R.id.dialog_record_title);
        // Texts that Validators.isEmpty rejects fall back to built-in defaults; the title and
        // message share one default and the button has another.
        title.setText(Validators.isEmpty(titleText)?"提示":titleText);

        ImageButton back = (ImageButton)view.findViewById(R.id.dialog_record_back);
        // Back closes the dialog without calling dialogListener, although onDismiss still reaches
        // the listener through onPause.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView main = (TextView)view.findViewById(R.id.dialog_record_text);
        main.setText(Validators.isEmpty(mainText)?"提示":mainText);

        Button button =(Button)view.findViewById(R.id.dialog_record_btn);
        button.setText(Validators.isEmpty(buttonText)?"确定":buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs while the dialog is already
                // closing.
                dismiss();
                mSimpleDialogListener.dialogListener();
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        mSimpleDialogListener.onDismiss();
    }

    public void setMyDialogListener(String title,String main,String button,SimpleDialogListener simpleDialogListener) {
        this.titleText = title;
        this.mainText = main;
        this.buttonText = button;
        this.mSimpleDialogListener = simpleDialogListener;
    }

    public interface SimpleDialogListener {
        void dialogListener();

        void onDismiss();
    }

}
