/*
 * Supplies slideshow pages to a recycling pager. Each page is an ImageView showing one image URL
 * from the list, sized to 94.8% of the screen width and 33% of its height, and every tap goes to
 * the one EventClick. With infinite loop on, the count becomes Integer.MAX_VALUE and positions
 * wrap around the list.
 */
package com.quatenex.nuttywke.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.customview.main.widget.Event.EventClick;
import com.quatenex.nuttywke.android.util.ListUtils;

import java.util.ArrayList;

/**
 * 轮播图Adapter
 *
 */
public class SlideImgAdapter extends RecyclingPagerAdapter {

    private Context context;
    private ArrayList<String> slideImgs;
    /**
     * Taken once in the constructor; getPosition wraps by it, while getCount re-reads the list
     * each time.
     */
    private int size;
    private boolean isInfiniteLoop;

    private EventClick eventClick;

    public SlideImgAdapter(Context context, ArrayList<String> slideImgs, EventClick eventClick) {
        this.context = context;
        this.slideImgs = slideImgs;
        this.size = ListUtils.getSize(slideImgs);
        isInfiniteLoop = false;
        this.eventClick = eventClick;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils.getSize(this.slideImgs);
    }

    /**
     * get really position
     *
     * @param position position
     * @return return
     */
    private int getPosition(int position) {
        // With 3 images, pager position 7 maps to image 7 % 3 = 1.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = holder.imageView = new ImageView(context);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // On a 1920 by 1080 screen this gives (int)(1920*94.8/100) = 1820 by 1080*33/100 = 356
            // pixels.
            holder.imageView.setLayoutParams(new ViewGroup.LayoutParams((int) (NuttywkeApplication.screenWidth * 94.8 / 100), NuttywkeApplication.screenHeight * 33 / 100));
            // The listener is attached only when the view is created and stays on recycled views;
            // the tap does not report which image was shown.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eventClick.eventClick();
                }
            });
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Glide.with((Activity) context).load(slideImgs.get(getPosition(position))).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.imageView);
        return view;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so it can be chained onto the constructor call.
     */
    public SlideImgAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private static class ViewHolder {
        ImageView imageView;
    }

}
