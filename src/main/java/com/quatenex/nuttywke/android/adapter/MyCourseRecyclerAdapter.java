/*
 * Drives the teacher's course grid in a RecyclerView, with the selection kept in
 * MyCourseTeacherFragment and the same signed cloud resource request. A tap stores the holder's
 * current layout position as the selection and sets layout status 1. It then acts on the
 * fragment's selected tab: the local tab plays the course as a local video, while the cloud and
 * publish tabs each show their own panel and request the resource, whose response starts playback.
 * Courses can also be removed by position or by id, with an item-removal notice so only that tile
 * animates out.
 */
package com.quatenex.nuttywke.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.quatenex.littleapple.http.voghttp.HttpClientRequest;
import com.quatenex.littleapple.utils.DateUtils;
import com.quatenex.littleapple.utils.SecurityUtils;
import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.fragment.mycourse.MyCourseTeacherFragment;
import com.quatenex.nuttywke.android.entity.Course;
import com.quatenex.nuttywke.android.entity.VideoResource;
import com.quatenex.nuttywke.android.entity.WebsiteConfig;
import com.quatenex.nuttywke.android.helper.LocalizationHelper;
import com.quatenex.nuttywke.android.model.WebsiteConfigModel;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCourseRecyclerAdapter extends
        RecyclerView.Adapter<MyCourseRecyclerAdapter.MyCourseHolder> {
    private List<Course> mCourses;
    private Context mContext;
    private VideoResource mVideoResource;
    private MyCourseTeacherFragment mMyCourseTeacherFragment;
    private Handler mHandler = new Handler();

    public MyCourseRecyclerAdapter(Context mContext, List<Course> mCourses,
                                   MyCourseTeacherFragment mMyCourseTeacherFragment) {
        super();
        this.mContext = mContext;
        this.mCourses = mCourses;
        this.mMyCourseTeacherFragment = mMyCourseTeacherFragment;
    }

    @Override
    public MyCourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView attaches the view itself.
        return new MyCourseHolder(LayoutInflater.from(mContext).inflate(
                R.layout.gridview_item_mycourse, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyCourseHolder holder, int position) {
        // This position is valid only for this bind; the click listener reads the holder's live
        // position instead.
        final Course course = mCourses.get(position);
        if (course != null) {
            ImageView iv_face = holder.iv_course;
            ImageView select = holder.select;
            TextView tv_title = holder.tv_title;
            Glide.with((Activity) mContext).load(course.getPicturePath())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.img_default_kclb)
                    .placeholder(R.drawable.img_default_kclb).into(iv_face);
            tv_title.setText(course.getTitle());
            // Both branches set the overlay because a recycled holder keeps its last state.
            if (mMyCourseTeacherFragment.getSelectPosition() == position) {
                select.setVisibility(View.VISIBLE);
            } else {
                select.setVisibility(View.GONE);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getLayoutPosition reflects removals made after binding, so the stored selection
                // follows the tile that was actually tapped.
                mMyCourseTeacherFragment.setSelectPosition(holder.getLayoutPosition());
                mMyCourseTeacherFragment.setLayoutStatus(1);
                // A tab id matching none of the three branches still updates selection and layout
                // status but plays nothing.
                if (mMyCourseTeacherFragment.getSelectId() == R.id.mycourse_teacher_radiobtn_local) {
                    mMyCourseTeacherFragment.showLocalEdit();
                    mMyCourseTeacherFragment.PlayerLocalVideo(course);
                } else if (mMyCourseTeacherFragment.getSelectId() == R.id.mycourse_teacher_radiobtn_yun) {
                    mMyCourseTeacherFragment.showYun();
                    loadResource(course);
                } else if (mMyCourseTeacherFragment.getSelectId() == R.id.mycourse_teacher_radiobtn_publish) {
                    mMyCourseTeacherFragment.showPublish();
                    loadResource(course);
                }
                // Full rebind so both the previously and newly selected tiles redraw their
                // overlay.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCourses == null ? 0 : mCourses.size();
    }

    /**
     * 获取云端的资源
     */
    public void loadResource(final Course course) {
        WebsiteConfig websiteConfig = WebsiteConfigModel.instance(mContext).getWebsiteConfig(LocalizationHelper.getRegionId());
        // Posts to getResource.htm on the web server configured for the current region.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, websiteConfig.getWebServerUrl() + "getResource.htm",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            LogUtils.debug(response.toString());
                            // On true, "message" is an object parsed into VideoResource and
                            // played; on false, it is a string shown as a toast.
                            if (jsonObject.getBoolean("result")) {
                                JSONObject message = jsonObject.getJSONObject("message");
                                mVideoResource = new Gson().fromJson(message.toString(), VideoResource.class);
                                mMyCourseTeacherFragment.PlayerVideo(course, mVideoResource);
                            } else {
                                ToastUtils.displayTextShort(mContext, jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug("获取资源失败" + error.toString());
                ToastUtils.displayTextShort(mContext, "获取资源失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", NuttywkeApplication.getLoginUser(mContext).getId());
                params.put("random", String.valueOf(new Random().nextInt(100)));
                params.put("time", DateUtils.date2StringBySecond(new Date()));
                params.put("resourceId", course.getId());
                // MD5 of resourceId, random and time concatenated in that order, e.g. "12" + "7" +
                // the time string.
                params.put("auth", SecurityUtils.encodeByMD5(params.get("resourceId") + params.get("random") + params.get("time")));
                LogUtils.debug(params.get("resourceId") + params.get("random") + params.get("time"));
                return params;
            }
        };
        HttpClientRequest.getInstance(mContext).addRequest(stringRequest, null);
    }

    class MyCourseHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView iv_course;
        ImageView select;
        TextView tv_title;

        public MyCourseHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The tile width is 310/1920 of the screen, and its height follows the content.
            this.itemView.setLayoutParams(new AbsListView.LayoutParams(
                    NuttywkeApplication.screenWidth * 310 / 1920,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            iv_course = (ImageView) itemView.findViewById(R.id.iv_mycourse);
            select = (ImageView) itemView
                    .findViewById(R.id.iv_mycourse_select_background);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            // The cast requires the image's parent to be a RelativeLayout. Its params are resized
            // in place to 310 by 215 units of a 1920-wide screen, e.g. 206 by 1280*215/1920 = 143
            // pixels at 1280 wide.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_course.getLayoutParams();
            lp.width = NuttywkeApplication.screenWidth * 310 / 1920;
            lp.height = NuttywkeApplication.screenWidth * 215 / 1920;
            iv_course.setLayoutParams(lp);
            // The same params object goes to the overlay and the frame, so all three share one
            // size and one set of rules, and changing it affects all three.
            select.setLayoutParams(lp);
            itemView.findViewById(R.id.iv_mycourse_bitmap_frame).setLayoutParams(lp);

        }

    }

    /**
     * The index must lie inside the list. notifyItemRemoved animates just that tile and shifts
     * later positions down by one.
     */
    public void removeDate(int position) {
        mCourses.remove(position);
        this.notifyItemRemoved(position);
    }

    /**
     * Matches by id, not by identity, and removes only the first match; with no match the list is
     * unchanged. c.getId() must not be null.
     */
    public void removeDate(Course c) {
        for (int i = 0; i < mCourses.size(); i++) {
            if (c.getId().equals(mCourses.get(i).getId())) {
                removeDate(i);
                // Stops at once because the removal shifts the indices of the remaining items.
                break;
            }
        }
    }

}
