/*
 * InputFilter that scans only the newly inserted characters. If any of them is a surrogate half or
 * one of a fixed set of symbol code units, it drops the whole insertion and shows a short toast;
 * otherwise the text is accepted unchanged.
 */
package com.quatenex.nuttywke.android.customview.edit;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.quatenex.littleapple.utils.ToastUtils;

/**
 * 表情过滤器: 输入中含有表情符号时整段不接受，并提示用户
 */
public class EmojiFilter implements InputFilter {

    private Context mContext;

    public EmojiFilter(Context context) {
        this.mContext = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only source from start to end is checked, not the text already in dest, and one hit
        // rejects the whole insertion, so a paste with a single symbol among normal letters is
        // lost entirely.
        for (int i = start; i < end; i++) {
            if (isEmojiChar(source.charAt(i))) {
                ToastUtils.displayTextShort(mContext, "不支持输入表情");
                return "";
            }
        }
        // null: 接受原输入
        return null;
    }

    /**
     * 表情: 代理对（辅助平面的符号，绝大多数表情在这里）以及基本平面里的符号、杂项符号、
     * 装饰符号、变体选择符和零宽连接符
     */
    private static boolean isEmojiChar(char c) {
        // Checking for surrogate halves catches every character outside the basic plane, because
        // Java stores such characters as two chars.
        return Character.isSurrogate(c)
                || c == 0x200D || c == 0x20E3 || c == 0xFE0F
                || (c >= 0x2300 && c <= 0x23FF)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || c == 0x3030 || c == 0x303D || c == 0x3297 || c == 0x3299;
    }
}
