/*
 * Binds course cells for a RecyclerView, with a cover, title, author and read time each, and opens
 * PlayerActivity when a bound cell is tapped. onCreateViewHolder inflates a cell, and CourseHolder
 * sizes it and finds its views; onBindViewHolder fills them and attaches a click listener that
 * passes the course id to loadResource. addData, putData and removeData change the shared list and
 * send the matching notification, so only the affected cells rebind. loadResource posts a signed
 * request, parses the reply into mVideoResource and starts the player with it.
 */
package com.quatenex.nuttywke.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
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
import com.quatenex.nuttywke.android.activity.PlayerActivity;
import com.quatenex.nuttywke.android.common.Constants;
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

public class CourseRecyclerAdapter extends RecyclerView.Adapter<CourseRecyclerAdapter.CourseHolder> {
    private Context mContext;
    private List<Course> mCourses;
    private VideoResource mVideoResource;


    public CourseRecyclerAdapter(Context context, List<Course> courses) {
        mContext = context;
        mCourses = courses;
    }

    @Override
    public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_course, parent, false);
        return new CourseHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CourseHolder holder, int position) {
        final Course course = mCourses.get(position);

        // The click listener is attached only when the course is non-null, and it captures the
        // Course object, so later inserts or removals that shift positions still load the tapped
        // course's id.
        if (course != null) {


            ImageView iv_face = holder.iv_course;
            TextView tv_title = holder.tv_title;
            TextView tv_speaker = holder.tv_speker;
            TextView tv_time = holder.tv_time;

            Glide.with((Activity) mContext).load(course.getPicturePath()).diskCacheStrategy(
                    DiskCacheStrategy.SOURCE).error(R.drawable.img_default_kclb).placeholder(R.drawable.img_default_kclb).into(iv_face);
            tv_title.setText(course.getTitle());
            tv_speaker.setText(course.getAuthor());
            tv_time.setText(course.getReadTime());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadResource(course.getId());

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mCourses == null ? 0 : mCourses.size();
    }

    /**
     * Appends to the shared list and notifies only the new last position; with 3 items the new
     * course lands at index 3, and index 3 is what is notified.
     */
    public void addData(Course course) {
        mCourses.add(course);
        notifyItemInserted(mCourses.size() - 1);
    }

    /**
     * Replaces the course at position by removing it and re-adding at the same index, then rebinds
     * just that cell; a position outside the list throws from remove.
     */
    public void putData(Course course, int position) {
        mCourses.remove(position);
        mCourses.add(position, course);
        notifyItemChanged(position);
    }

    /**
     * Removing shifts every later item up by one, which notifyItemRemoved reports so the cells
     * below move instead of all rebinding.
     */
    public void removeData(int position) {
        mCourses.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Fetches the resource at getResource.htm from the region's web server. A true result carries
     * message as a JSON object, read by Gson into mVideoResource and passed to PlayerActivity; a
     * false result carries message as a string shown as a toast. Invalid JSON and network failures
     * both end in the same failure toast.
     */
    public void loadResource(final String resourceId) {
        final WebsiteConfig websiteConfig = WebsiteConfigModel.instance(mContext).getWebsiteConfig(LocalizationHelper.getRegionId());

        final StringRequest request = new StringRequest(Request.Method.POST, websiteConfig.getWebServerUrl() + "getResource.htm", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    LogUtils.debug(response.toString());


                    boolean result = jsonObject.getBoolean("result");
                    if (result) {

                        JSONObject message = jsonObject.getJSONObject("message");
                        mVideoResource = new Gson().fromJson(message.toString(), VideoResource.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("video", mVideoResource);
                        Intent intent = new Intent(mContext, PlayerActivity.class);
                        // The player reads the resource as the Serializable "video" inside a
                        // Bundle under the extra key "resoure".
                        intent.putExtra("resoure", bundle);
                        ((Activity) mContext).startActivityForResult(intent, Constants.REQUEST_CODE);
                    } else {
                        ToastUtils.displayTextShort(mContext, jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.displayTextShort(mContext, "获取资源失败");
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
                // userId comes from the logged-in user on every call and is not part of auth.
                params.put("userId", NuttywkeApplication.getLoginUser(mContext).getId());

                params.put("random", String.valueOf(new Random().nextInt(100)));
                params.put("time", DateUtils.date2StringBySecond(new Date()));
                params.put("resourceId", resourceId);
                // auth is the MD5 of resourceId, random (0 to 99) and time joined in that order;
                // random and time are both regenerated each time Volley calls getParams.
                params.put("auth", SecurityUtils.encodeByMD5(params.get("resourceId") + params.get("random") + params.get("time")));
                LogUtils.debug(params.get("resourceId") + params.get("random") + params.get("time"));
                return params;
            }
        };

        HttpClientRequest.getInstance(mContext).addRequest(request, null);

    }

    class CourseHolder extends RecyclerView.ViewHolder {
        ImageView iv_course;
        TextView tv_title;
        TextView tv_speker;
        TextView tv_time;
        /**
         * Assigned the same view as the base class's itemView, which this field hides inside the
         * class.
         */
        View itemView;

        public CourseHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Sizes each cell in proportion to screen width; at 1920 pixels wide a cell is exactly
            // 310 by 240 pixels.
            itemView.setLayoutParams(new AbsListView.LayoutParams(NuttywkeApplication.screenWidth * 310 / 1920, NuttywkeApplication.screenWidth * 240 / 1920));
            iv_course = (ImageView) itemView.findViewById(R.id.iv_course);
            tv_speker = (TextView) itemView.findViewById(R.id.tv_speaker);
            tv_time = (TextView) itemView.findViewById(R.id.tv_readtime);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
