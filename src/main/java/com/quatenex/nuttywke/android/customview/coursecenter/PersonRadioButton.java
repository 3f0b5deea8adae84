/*
 * Builds a RadioButton for the personal-center screens entirely in code. The text constructor
 * hides the button graphic, sizes the font from a dimension resource and pads it in proportion to
 * the screen. It then loads its text colours from an XML colour state list.
 */
package com.quatenex.nuttywke.android.customview.coursecenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RadioButton;

import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;

/**
 * 个人中心的RadioButton
 */

public class PersonRadioButton extends RadioButton {

    public PersonRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PersonRadioButton(Context context, String text) {
        this(context, null, 0);

        // The padding set below scales a 25px design value to the screen: on a 1280x720 screen
        // both sides become 1280*25/1920 = 16px and top and bottom 720*25/1080 = 16px.
        setText(text);
        //不显示按钮图片
        setButtonDrawable(android.R.color.transparent);
        //设置字体大小
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_10));
        //设置按钮可以点击
        setClickable(true);
        //垂直居中显示
        setGravity(Gravity.CENTER_VERTICAL);
        //设置内边距
        setPadding(NuttywkeApplication.screenWidth*25/1920, NuttywkeApplication.screenHeight*25/1080, NuttywkeApplication.screenWidth*25/1920, NuttywkeApplication.screenHeight*25/1080);

        //设置按钮字体颜色为自定义颜色，非RadioGroup设置颜色无效
        @SuppressLint("ResourceType") XmlResourceParser xrp = getResources().getXml(R.xml.personradiobtn_textcolor);
        try {
            @SuppressLint("ResourceType") ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
            setTextColor(csl);
        } catch (Exception e) {
            // If the colour list fails to parse, the text gets one fixed colour with no checked
            // state.
            setTextColor(getResources().getColor(R.color.colorfont));
        } finally {
            // Closed in finally, so the parser is released on success and on failure alike.
            xrp.close();
        }
    }

}
