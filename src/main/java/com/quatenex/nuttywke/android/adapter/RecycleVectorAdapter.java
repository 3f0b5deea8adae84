/*
 * Grid adapter that turns a list of vector drawable resource ids into image cells. Each cell's
 * height is scaled from the screen width when the cell is created, its drawable is inflated from
 * the id when it is bound, and taps are reported as the item's current adapter position through an
 * optional listener.
 */
package com.quatenex.nuttywke.android.adapter;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;

import java.util.List;

/**
 * 学科符号选择框的网格适配器: 每项是一个符号的缩略图（矢量图资源 id）。
 * 保留调用者传入的列表，调用者原地换内容后 notifyDataSetChanged
 */
public class RecycleVectorAdapter extends RecyclerView.Adapter<RecycleVectorAdapter.VectorHolder> {

    private Context mContext;
    private List<Integer> mVectorIds;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public RecycleVectorAdapter(Context context, List<Integer> vectorIds) {
        this.mContext = context;
        this.mVectorIds = vectorIds;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public VectorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_vector, parent, false);
        // 按 1920 宽的设计稿: 每个符号 60 像素高
        view.getLayoutParams().height = NuttywkeApplication.screenWidth * 60 / 1920;
        return new VectorHolder(view);
    }

    @Override
    public void onBindViewHolder(final VectorHolder holder, int position) {
        // The vector is inflated again on every bind, so a recycled ImageView always shows the
        // drawable for its new position.
        holder.imageView.setImageDrawable(VectorDrawableCompat.create(mContext.getResources(), mVectorIds.get(position), null));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens rather than captured at bind time,
                // so it stays correct after items move. NO_POSITION, which RecyclerView reports
                // when the holder no longer maps to an item, is ignored.
                int pos = holder.getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid instead of throwing.
        return mVectorIds == null ? 0 : mVectorIds.size();
    }

    static class VectorHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        VectorHolder(View itemView) {
            super(itemView);
            // The root of the inflated item layout must itself be an ImageView, or this cast
            // throws.
            imageView = (ImageView) itemView;
        }
    }

    /**
     * 点击某个符号，pos 为它在列表中的位置
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(int pos);
    }
}
