/*
 * Stand-in for com.artifex.mupdfdemo.MuPDFPageAdapter, the page adapter of the old MuPDF Android
 * viewer. A plain stand-in: one plain view per page that shows the page number; nothing is
 * rendered.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MuPDFPageAdapter extends BaseAdapter {

    private final Context mContext;
    private final MuPDFCore mCore;

    public MuPDFPageAdapter(Context context, MuPDFCore core) {
        mContext = context;
        mCore = core;
    }

    @Override
    public int getCount() {
        return mCore.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A white page with its number, e.g. "第 3 页" for position 2.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView pageView;
        if (convertView instanceof TextView) {
            pageView = (TextView) convertView;
        } else {
            pageView = new TextView(mContext);
            pageView.setBackgroundColor(Color.WHITE);
            pageView.setTextColor(Color.BLACK);
            pageView.setGravity(Gravity.CENTER);
        }
        pageView.setText(String.format("第 %d 页", position + 1));
        return pageView;
    }
}
