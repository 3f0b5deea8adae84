/*
 * Stand-in for com.artifex.mupdfdemo.MuPDFPageAdapter, the page adapter of the old MuPDF Android
 * viewer. A plain stand-in: one plain view per page that shows the page as the core draws it,
 * fitted to the view.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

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
     * The page drawn as large as fits on the screen, fitted to the view on white.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView pageView;
        if (convertView instanceof ImageView) {
            pageView = (ImageView) convertView;
        } else {
            pageView = new ImageView(mContext);
            pageView.setBackgroundColor(Color.WHITE);
            pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        DisplayMetrics screen = mContext.getResources().getDisplayMetrics();
        pageView.setImageBitmap(mCore.drawPage(position, screen.widthPixels, screen.heightPixels));
        return pageView;
    }
}
