/*
 * Recording screen built on RecordBaseActivity around the activity_record_pdf layout. Its toolbar
 * runs the same inherited tool initializers as the bitmap screen, except the vector and bitmap
 * tools, and passes the shared layout params to every one except initDutView. Its bottom area is
 * set up by initPDF with the saved state.
 */
package com.quatenex.nuttywke.android.activity;

import android.os.Bundle;

import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.customview.PercentLinearLayout;
import com.quatenex.nuttywke.android.encoder.RecordBaseActivity;

public class RecordPDFActivity extends RecordBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView is called with the saved state.
        setContentView(R.layout.activity_record_pdf);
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

        initClearView(layoutParams);

        initWatermarkView(layoutParams);
    }

    @Override
    protected void initBottom(Bundle savedInstanceState) {
        initPDF(savedInstanceState);
    }
}
