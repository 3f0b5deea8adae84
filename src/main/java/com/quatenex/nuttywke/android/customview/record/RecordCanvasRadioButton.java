/*
 * Builds a numbered radio button for a RadioGroup, sized from the screen dimensions, with a
 * selector background and selector text colours.
 */
package com.quatenex.nuttywke.android.customview.record;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;

public class RecordCanvasRadioButton extends RadioButton {
    /**
     * Chains to the attribute constructor with null attrs, then styles itself; text size unit 0
     * means raw pixels. Width uses screen height against a 1920 base, so screenHeight 1080 gives
     * 1080*150/1920 = 84 px; vertical margins scale by height/1080 and the left margin by
     * width/1920.
     */
    public RecordCanvasRadioButton(Context context,int text) {
        this(context,null);
        setText(String.valueOf(text));
        setTextSize(0, getResources().getDimension(R.dimen.font_size_10));
        setClickable(true);
        setGravity(Gravity.CENTER);

        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(NuttywkeApplication.screenHeight * 150 / 1920,RadioGroup.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = NuttywkeApplication.screenHeight * 6 / 1080;
        layoutParams.bottomMargin = NuttywkeApplication.screenHeight * 6 / 1080;
        layoutParams.leftMargin = NuttywkeApplication.screenWidth * 6 / 1920;
        setLayoutParams(layoutParams);

        setBackground(getResources().getDrawable(R.drawable.selector_radiobtn_record_canvas));
        // If the colour selector XML fails to parse, a single fixed colour is used instead; the
        // parser is closed in either case.
        XmlResourceParser xrp = getResources().getXml(R.xml.selector_radiobtn_record_canvas_text);
        try {
            ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
            setTextColor(csl);
        } catch (Exception e) {
            setTextColor(getResources().getColor(R.color.colorfont));
        } finally {
            xrp.close();
        }
    }
    public RecordCanvasRadioButton(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public RecordCanvasRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
