/*
 * Shows a list of comments, each row with a circular avatar, the author's name, a trimmed creation
 * time and the text, and lets the author of a comment delete it. getView builds or reuses rows
 * through ItemViewTag and wires two handlers: a tap only shows a hint, and a long press on the
 * logged-in user's own comment highlights the row and opens a confirm dialog through
 * showDialogFragment. Confirming calls removeComment, which posts a signed request and, on a true
 * result, removes the row from the shared list and refreshes. The context must be an Activity,
 * since the Glide call and the dialog both cast it.
 */
package com.quatenex.nuttywke.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.quatenex.littleapple.http.voghttp.HttpClientRequest;
import com.quatenex.littleapple.utils.DateUtils;
import com.quatenex.littleapple.utils.SecurityUtils;
import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.littleapple.utils.Validators;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.fragment.dialog.SimpleDialogFragment;
import com.quatenex.nuttywke.android.entity.Comment;
import com.quatenex.nuttywke.android.helper.LocalizationHelper;
import com.quatenex.nuttywke.android.model.WebsiteConfigModel;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter
{
    private static final String TAG = "CommentAdapter";
    private Context mContext;
    /**
     * The empty list here is replaced by the constructor's argument, so the adapter holds the
     * caller's list itself and removeComment's removals change that list.
     */
    private ArrayList<Comment> mComments = new ArrayList<Comment>();
    /**
     * Starts at -1 and is set back to -1 by removeComment after each delete response.
     */
    public int selectItem = -1;

    public CommentAdapter(Context context, ArrayList<Comment> comments)
    {
        mContext = context;
        mComments = comments;
    }

    public void setSelectItem(int selectItem)
    {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount()
    {
        return Validators.isEmpty(mComments) ? 0 : mComments.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null when Validators.isEmpty judges the list empty; otherwise ArrayList.get
        // throws for a position outside 0 to size-1.
        return Validators.isEmpty(mComments) ? null : mComments.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ItemViewTag viewTag;
        // A recycled view without a tag is treated like no view, so every row past this point has
        // an ItemViewTag holding its four child views.
        if (convertView == null || convertView.getTag() == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item, null);
            viewTag = new ItemViewTag();
            viewTag.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewTag.tv_name = (TextView) convertView.findViewById(R.id.tv_username);
            viewTag.tv_date = (TextView) convertView.findViewById(R.id.tv_sunbmit_date);
            viewTag.tv_content = (TextView) convertView.findViewById(R.id.tv_connect);
            convertView.setTag(viewTag);
        } else
        {
            viewTag = (ItemViewTag) convertView.getTag();
        }

        final Comment comment = mComments.get(position);

        // viewTag is assigned in two branches and so is not effectively final, which the anonymous
        // target below needs; this copy gives it a final reference.
        final ItemViewTag finalViewTag = viewTag;
        // Loads the avatar as a Bitmap, caching the source on disk and showing img_my_photo while
        // loading and on failure; the overridden setResource wraps the bitmap in a circular
        // RoundedBitmapDrawable instead of setting it directly.
        Glide.with((Activity) mContext).load(comment.getAvatarUrl()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .error(R.drawable.img_my_photo).placeholder(R.drawable.img_my_photo)
                        .into(new BitmapImageViewTarget(viewTag.iv_icon){
                            @Override
                            protected void setResource(Bitmap resource) {

                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                finalViewTag.iv_icon.setImageDrawable(circularBitmapDrawable);
                            }
                        });

        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) viewTag.iv_icon.getLayoutParams();
        // The icon is square and scales with screen width: on a 1080-pixel-wide screen the side is
        // 1080 * 90 / 1920 = 50 pixels after integer division.
        layoutParams.width = NuttywkeApplication.screenWidth * 90 / 1920;
        layoutParams.height = layoutParams.width;
        viewTag.iv_icon.setLayoutParams(layoutParams);
        viewTag.tv_name.setText(comment.getRealName());
        // Keeps only the text before the first dot, so "10:20:30.0" shows as "10:20:30"; a value
        // with no dot is shown whole.
        viewTag.tv_date.setText(comment.getCreateTime().split("\\.")[0]);
        viewTag.tv_content.setText(comment.getContent());
        final View finalConvertView = convertView;
        //点击事件设置
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ToastUtils.displayTextShort(mContext, "长按可删除");
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Only the comment's own author can delete it: the comment's userId must equal the
                // logged-in user's id, otherwise a toast says it cannot be deleted.
                if (!(comment.getUserId().equals(NuttywkeApplication.getLoginUser(mContext).getId())))
                {
                    ToastUtils.displayTextShort(mContext, "该评论无法删除");
                } else
                {

                    // The row stays highlighted while the dialog is open; onDismiss below restores
                    // bg1.
                    finalConvertView.setBackgroundColor(mContext.getResources().getColor(R.color.long_sel));
                    showDialogFragment("提示", "是否要删除该评论？", "删除", new SimpleDialogFragment.SimpleDialogListener()
                    {
                        @Override
                        public void dialogListener()
                        {
                            // Uses the position captured when this row was bound, and
                            // removeComment removes that index from mComments on success.
                            removeComment(position, comment.getCommentId(), comment.getResourceId(), NuttywkeApplication.getLoginUser(mContext).getId());
                        }

                        @Override
                        public void onDismiss()
                        {
                            finalConvertView.setBackgroundColor(mContext.getResources().getColor(R.color.bg1));
                        }
                    });

                }
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });

        // The divider is hidden on the last row and shown on every other; it is set both ways
        // because rows are recycled and may carry the other state.
        if (position == mComments.size() - 1)
        {
            convertView.findViewById(R.id.line).setVisibility(View.GONE);
        } else
        {
            convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    /**
     * Kept as the row view's tag, so getView looks up the child views once per inflated row.
     */
    public static class ItemViewTag
    {
        private ImageView iv_icon;
        private TextView tv_name;
        private TextView tv_date;
        private TextView tv_content;
    }

    /**
     * Posts commentId, resourceId, userId and a signature to the server's removeComment.htm. The
     * response must be JSON with a message string, always shown as a toast, and a result boolean;
     * only a true result removes the row at position, and the list is refreshed either way. A
     * malformed response is only printed, while a network failure shows a fixed toast.
     */
    private void removeComment(final int position, final String commentId, final String resourceId, final String userId)
    {
        StringRequest request = new StringRequest(Request.Method.POST, WebsiteConfigModel.instance(mContext).getWebsiteConfig(LocalizationHelper.getRegionId()).getWebServerUrl() + "removeComment.htm", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                JSONObject jsonObject = null;
                try
                {
                    jsonObject = new JSONObject(response);
                    LogUtils.debug(response.toString());
                    String message = jsonObject.getString("message");
                    ToastUtils.displayTextShort(mContext, message.toString());
                    if (jsonObject.getBoolean("result"))
                    {
                        mComments.remove(position);
                    }

                    setSelectItem(-1);
                    notifyDataSetChanged();
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                LogUtils.debug("删除评论失败" + error.toString());
                ToastUtils.displayTextShort(mContext, "删除评论失败");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("commentId", commentId);
                params.put("resourceId", resourceId);
                params.put("userId", userId);
                // Volley calls getParams when it builds the body, so random (0 to 99) and time are
                // fresh for each send.
                params.put("random", String.valueOf(new Random().nextInt(100)));
                params.put("time", DateUtils.date2StringBySecond(new Date()));
                // auth is the MD5 of commentId, userId, resourceId, random and time joined in that
                // order, which is not the order the params were put; for ids c1, u2, r3 and random
                // 42 the hashed text is "c1u2r342" followed by the time.
                params.put("auth", SecurityUtils.encodeByMD5(commentId + userId + resourceId + params.get("random") + params.get("time")));
                return params;
            }
        };
        HttpClientRequest.getInstance(mContext).addRequest(request, null);
    }

    /**
     * Shows a SimpleDialogFragment with the given title, message and button text through the
     * Activity's framework fragment manager, tagged with TAG; the listener receives both the
     * confirm and the dismiss callbacks.
     */
    private void showDialogFragment(String title, String main, String button, final SimpleDialogFragment.SimpleDialogListener simpleDialogListener)
    {
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        dialog.setMyDialogListener(title, main, button, simpleDialogListener);
        dialog.show(((Activity) mContext).getFragmentManager(), TAG);
    }

}
