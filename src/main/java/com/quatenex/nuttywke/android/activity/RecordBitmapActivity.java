/*
 * Recording screen built on RecordBaseActivity around the activity_record layout. Its toolbar
 * setup runs inherited tool initializers in a fixed order, including vector and bitmap tools, and
 * passes the shared layout params to every one except initDutView. Its bottom area is set up with
 * a bitmap recorder.
 */
package com.quatenex.nuttywke.android.activity;

import android.os.Bundle;

import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.customview.PercentLinearLayout;
import com.quatenex.nuttywke.android.encoder.RecordBaseActivity;

public class RecordBitmapActivity extends RecordBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView is called with the saved state.
        setContentView(R.layout.activity_record);
        initView(savedInstanceState);
    }

    @Override
    protected void initTitleView(PercentLinearLayout.LayoutParams layoutParams) {
        initDragView(layoutParams);

        initPaintView(layoutParams);

        initShapeView(layoutParams);

        initSizeView(layoutParams);

        initColorView(layoutParams);

        initDutView();

        initVectorView(layoutParams);

        initBitmapView(layoutParams);

        initClearView(layoutParams);

        initWatermarkView(layoutParams);

    }

    @Override
    protected void initBottom(Bundle savedInstanceState) {
        initBitmapRecorder();
    }
}
