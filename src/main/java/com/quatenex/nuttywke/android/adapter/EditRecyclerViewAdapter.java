/*
 * Shows the clips being edited as a strip of rows. While there are fewer than five clips, an add
 * button follows them, and a clip-count line comes last. The adapter works on the list passed in,
 * so adds, removals, swaps, undo and splits all change the caller's list as well. One clip is
 * selected at a time: selecting rebinds every row so only that clip shows a delete button, then
 * reports the position to the click listener. Replace and split first store a one-step snapshot
 * that backDate restores, and both expect the context to be a VedioEditActivity.
 */
package com.quatenex.nuttywke.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.LocalVedioActivity;
import com.quatenex.nuttywke.android.activity.VedioEditActivity;
import com.quatenex.nuttywke.android.adapter.drag.ItemTouchHelperAdapter;
import com.quatenex.nuttywke.android.adapter.drag.OnStartDragListener;
import com.quatenex.nuttywke.android.common.Constants;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.customview.edit.EditVedioCanvas;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;
import com.quatenex.nuttywke.android.util.VedioUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows 0 to size-1 are clips, followed by one or two trailing rows chosen by getItemViewType. Drag
 * reordering reaches the list through onItemMove.
 */
public class EditRecyclerViewAdapter extends RecyclerView.Adapter<EditRecyclerViewAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private Context mContext;
    private List<LocalVedioResource> mLocalVedioResources;
    private OnStartDragListener mOnStartDragListener;
    private OnItemClickRecyclerViewListener mOnItemClickRecyclerViewListener;
    /**
     * Snapshot taken before a replace or split; null means there is nothing to undo. Only the
     * element references are copied, so changes made inside a resource object are not undone.
     */
    private List<LocalVedioResource> mOldLocalVedioResources = null;

    //普通项
    private static final int ITEM_NORMAL = 0;
    //增加视频项
    private static final int ITEM_ADD = 1;
    //视频数量文字
    private static final int ITEM_ADD_TEXT = 2;

    //视频集合上---正在编辑的项的索引
    private int indexClick = 0;

    /**
     * The list is kept, not copied, and holds only clips; the trailing rows exist only in the
     * position mapping.
     */
    public EditRecyclerViewAdapter(Context context,
                                   List<LocalVedioResource> localVedioResources) {
        this.mContext = context;
        this.mLocalVedioResources = localVedioResources;
    }

    /**
     * Must be set before any long press on a clip, because the long-click handler calls it without
     * a null check.
     */
    public void setOnStartDragListener(OnStartDragListener onStartDragListener) {
        mOnStartDragListener = onStartDragListener;
    }

    public void setOnItemClickRecyclerViewListener(
            OnItemClickRecyclerViewListener onItemClickRecyclerViewListener) {
        this.mOnItemClickRecyclerViewListener = onItemClickRecyclerViewListener;
    }

    /**
     * Each view type inflates its own layout and wraps it in the matching holder subclass, which
     * onBindViewHolder casts back to.
     */
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        switch (viewType) {
            case ITEM_NORMAL:
                holder = new VedioHolder(LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_editvedioview, parent, false));
                break;
            case ITEM_ADD:
                holder = new VedioAddHolder(LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_editvedioview_add, parent, false));
                break;
            case ITEM_ADD_TEXT:
                holder = new VedioAddTextHolder(LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_editvedioview_add_text, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        int viewType = this.getItemViewType(position);

        switch (viewType) {
            case ITEM_NORMAL:
                final VedioHolder vedioHolder = (VedioHolder) holder;
                // Only clip rows read from the list, since positions at or past its size belong to
                // the trailing rows. The delete button appears only on the selected clip and only
                // while more than one clip exists, so a lone clip offers no delete button.
                LocalVedioResource localVedioResource = mLocalVedioResources.get(position);
                //赋值
                vedioHolder.mEditVedioCanvas.setLocalVedioResource(localVedioResource);
                //设置时间
                vedioHolder.mEditVedioCanvas.setTime();
                //如果当前项等于得到当前索引
                if (indexClick == position && mLocalVedioResources.size() > 1) {
                    //显示删除按钮
                    vedioHolder.mEditVedioCanvas.setDeleteBtnVisibility(View.VISIBLE);
                    //设置删除按钮
                    vedioHolder.mEditVedioCanvas.setDeleteOnClickListener(new View.OnClickListener() {
                        // The position is read at click time through getLayoutPosition rather than
                        // captured at bind time, because drags move rows with notifyItemMoved
                        // without rebinding them.
                        @Override
                        public void onClick(View view) {
                            //删除资源
                            removeData(vedioHolder.getLayoutPosition());
                        }
                    });
                } else {
                    //隐藏按钮
                    vedioHolder.mEditVedioCanvas.setDeleteBtnVisibility(View.GONE);
                }

                vedioHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking a clip selects it, but onClickItem ignores the click when no
                        // item-click listener is set.
                        onClickItem(vedioHolder.getLayoutPosition());
                    }
                });

                vedioHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Hands this holder to the drag listener; returning true consumes the
                        // press, so no click follows it.
                        mOnStartDragListener.onStartDrag(vedioHolder);
                        return true;
                    }
                });
                break;
            case ITEM_ADD:
                VedioAddHolder vedioAddHolder = (VedioAddHolder) holder;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vedioAddHolder.mAddBtn.getLayoutParams();
                // Sizes come from a 1920 by 1080 design with integer division, e.g. a 1280 by 720
                // screen gives 1280*230/1920 = 153 by 720*110/1080 = 73 pixels.
                params.width = NuttywkeApplication.screenWidth * 230 / 1920;
                params.height = NuttywkeApplication.screenHeight * 110 / 1080;
                vedioAddHolder.mAddBtn.setLayoutParams(params);
                vedioAddHolder.mAddBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mContext must be an Activity for this cast. The picked clip returns to
                        // that activity's onActivityResult under Constants.REQUEST_CODE, not to
                        // this adapter.
                        Intent i = new Intent(mContext, LocalVedioActivity.class);
                        ((Activity) mContext).startActivityForResult(i, Constants.REQUEST_CODE);
                    }
                });
                break;
            case ITEM_ADD_TEXT:
                VedioAddTextHolder vedioAddTextHolder = (VedioAddTextHolder) holder;
                // Counts only the clips, not the trailing rows.
                vedioAddTextHolder.mTextView.setText("总共" + mLocalVedioResources.size() + "个镜头");
                break;
            default:
                break;

        }
    }

    /**
     * Below five clips there are two extra rows (add button and count); from five on there is one
     * (count only). So 3 clips give 5 rows and 5 clips give 6.
     */
    @Override
    public int getItemCount() {
        return mLocalVedioResources == null ? 2 :
                mLocalVedioResources.size() >= 5 ? mLocalVedioResources.size() + 1 : mLocalVedioResources.size() + 2;
    }

    /**
     * The first position past the clips is the add button below five clips and the count text
     * otherwise; the next position is always the count text. With 4 clips, rows 0-3 are clips, 4
     * is add and 5 is text; with 5 clips, rows 0-4 are clips and 5 is text.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == mLocalVedioResources.size()) {
            return mLocalVedioResources.size() < 5 ? ITEM_ADD : ITEM_ADD_TEXT;
        } else if (position == mLocalVedioResources.size() + 1) {
            return ITEM_ADD_TEXT;
        } else {
            return ITEM_NORMAL;
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        // Swaps only when both positions are clips, so nothing moves onto the add or count rows.
        // The selection follows its clip: with indexClick 2, moving 2 to 3 sets it to 3, and
        // moving 3 to 2 also sets it to 3.
        if (fromPosition < mLocalVedioResources.size() && toPosition < mLocalVedioResources.size()) {
            // 交换两个item的位置
            Collections.swap(mLocalVedioResources, fromPosition, toPosition);
            // The selection follows its clip.
            if (indexClick == fromPosition) {
                indexClick = toPosition;
            } else if (indexClick == toPosition) {
                indexClick = fromPosition;
            }
            // 更新item的位置
            notifyItemMoved(fromPosition, toPosition);
        }

    }

    /**
     * RecyclerView添加Item项
     *
     * @param resource
     */
    public void addData(LocalVedioResource resource) {
        // The duration comes from the clip's file, named id.type, under TEMP_PATH for temporary
        // clips and VEDIO_PATH for others.
        long duration;
        // 根据资源得到时间
        if (resource.isTemp()) {
            duration = VedioUtil.getVediodDuration(StorageDirectory.TEMP_PATH + resource.getId()
                    + "." + resource.getType());
        } else {
            duration = VedioUtil.getVediodDuration(StorageDirectory.VEDIO_PATH + resource.getId()
                    + "." + resource.getType());
        }

        resource.setDuration(duration);
        // The clip is appended just before the trailing rows and then selected, which also fires
        // the item-click listener.
        mLocalVedioResources.add(resource);
        notifyItemInserted(mLocalVedioResources.size() - 1);
        onClickItem(mLocalVedioResources.size() - 1);
        // Below five clips the count text sits at size+1, so it is rebound to show the new total.
        notifyItemChanged(mLocalVedioResources.size() + 1);
        // Reaching five clips turns the row right after the clips from the add button into the
        // count text, so that row is rebound too.
        if (mLocalVedioResources.size() == 5) {
            notifyItemChanged(mLocalVedioResources.size());
        }
    }

    /**
     * RecyclerView删除Item项
     *
     * @param position
     */
    private void removeData(int position) {
        // Positions past the clips are ignored. With exactly five clips there is no add button
        // yet, so the count row after the clips is flagged before the list shrinks, because it
        // becomes the add button afterwards.
        if (position < mLocalVedioResources.size()) {
            if (mLocalVedioResources.size() == 5) {
                notifyItemChanged(mLocalVedioResources.size());
            }
            mLocalVedioResources.remove(position);
            notifyItemRemoved(position);
            // Selection falls back to the first clip after any removal.
            onClickItem(0);
            notifyItemChanged(mLocalVedioResources.size() + 1);
        }
    }

    /**
     * RecyclerView删除Item项
     *
     * @param localVedioResource
     */
    private void removeData(LocalVedioResource localVedioResource) {
        // Finds the resource by equals in the current list and removes that position.
        removeData(mLocalVedioResources.indexOf(localVedioResource));
    }

    /**
     * 保存历史数据
     */
    private void putBackDate() {
        // One list is reused, so each replace or split overwrites the previous snapshot and only a
        // single step can be undone.
        if (mOldLocalVedioResources == null) {
            mOldLocalVedioResources = new ArrayList<>();
        }
        mOldLocalVedioResources.clear();
        mOldLocalVedioResources.addAll(mLocalVedioResources);
    }

    /**
     * 回退数据
     */
    public void backDate() {
        // Does nothing without a snapshot. Restoring clears it, so a second call has no effect
        // until the next replace or split.
        if (mOldLocalVedioResources != null) {
            mLocalVedioResources.clear();
            mLocalVedioResources.addAll(mOldLocalVedioResources);
            notifyDataSetChanged();
            mOldLocalVedioResources = null;
            onClickItem(0);
        }
    }

    /**
     * 替换数据
     *
     * @param old
     * @param newLocalVedioResource
     */
    public void replaceDate(LocalVedioResource old, LocalVedioResource newLocalVedioResource) {
        // The snapshot is taken before any change so backDate can return to the earlier list. The
        // replacement is appended at the end, not placed where the old clip stood. Afterwards
        // mContext, which must be a VedioEditActivity, updates its back button.
        putBackDate();
        removeData(old);
        addData(newLocalVedioResource);
        ((VedioEditActivity) mContext).setBtnBackVisibility();
    }

    /**
     * 分割数据
     *
     * @param old
     * @param prefix
     * @param postfix
     */
    public void replaceDate(LocalVedioResource old, LocalVedioResource prefix, LocalVedioResource postfix) {
        // Split: the old clip is removed and prefix then postfix are appended. Because addData
        // selects whatever it adds, postfix ends up selected. One snapshot covers the whole split,
        // so one backDate undoes it.
        putBackDate();
        removeData(old);
        addData(prefix);
        addData(postfix);
        ((VedioEditActivity) mContext).setBtnBackVisibility();
    }

    /**
     * 选中视频条目并通知监听
     *
     * @param position
     */
    private void onClickItem(int position) {
        // Selection changes only when a listener is set and the position is a clip; otherwise
        // indexClick stays unchanged. The full rebind moves the delete button from the old
        // selected row to the new one.
        if (mOnItemClickRecyclerViewListener != null) {
            if (position < mLocalVedioResources.size()) {
                indexClick = position;
                notifyDataSetChanged();
                mOnItemClickRecyclerViewListener.OnItemClickListener(position);
            }
        }
    }

    /**
     * 视频的ViewHolder
     */
    class VedioHolder extends ViewHolder {

        /**
         * Receives the clip, shows its time and hosts the delete button.
         */
        EditVedioCanvas mEditVedioCanvas;

        public VedioHolder(View itemView) {
            super(itemView);
            this.mEditVedioCanvas = (EditVedioCanvas) itemView.findViewById(R.id.recyclerview_editvediocanvas);
        }
    }

    /**
     * 增加视频的ViewHolder
     */
    class VedioAddHolder extends ViewHolder {

        ImageButton mAddBtn;

        public VedioAddHolder(View itemView) {
            super(itemView);
            this.mAddBtn = (ImageButton) itemView.findViewById(R.id.bottom_vedio_edit_add);
        }
    }

    /**
     * 视频数量文字的ViewHolder
     */
    class VedioAddTextHolder extends ViewHolder {

        TextView mTextView;

        public VedioAddTextHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.bottom_vedio_edit_add_num);
        }
    }

    /**
     * 默认的ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Common base for the three holder kinds, so the adapter's single type parameter covers
         * them all.
         */
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * RecyclerView条目点击监听
     */
    public interface OnItemClickRecyclerViewListener {
        /**
         * Called with the clip position each time a clip becomes selected, including selections
         * made by add, remove and undo.
         */
        void OnItemClickListener(int position);
    }
    //获取-索引值

    public int getIndexClick() {
        // Position of the selected clip, kept in step with drags by onItemMove.
        return indexClick;
    }
}
