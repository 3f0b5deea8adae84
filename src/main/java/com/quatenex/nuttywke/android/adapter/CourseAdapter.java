/*
 * Fills a grid of course cells, each with a cover image, title, author and read time, and opens
 * the player when a cell is tapped. getView reuses cells through ItemViewTag and attaches a click
 * listener that passes the course id to loadResource. loadResource posts a signed request for that
 * resource, parses the returned object into a VideoResource kept in mVideoResource, and starts
 * PlayerActivity for a result unless the resource needs a login the user lacks. The context must
 * be an Activity, since Glide and startActivityForResult both cast it.
 */
package com.quatenex.nuttywke.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

public class CourseAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds the last resource parsed by loadResource and is overwritten on each successful
     * response.
     */
    private VideoResource mVideoResource;

    /**
     * The caller's list itself, not a copy; a null list is shown as zero cells.
     */
    private List<Course> mCourses;

    public CourseAdapter(Context context, List<Course> courses) {
        mContext = context;
        mCourses = courses;
    }

    @Override
    public int getCount() {
        return mCourses == null ? 0 : mCourses.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemViewTag holder;

        // Only a null convertView inflates a new cell, so a recycled view is expected to carry the
        // ItemViewTag set here.
        if (convertView == null) {
            holder = new ItemViewTag();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_course, null);
            // Cells are sized in proportion to screen width; at 1280 pixels wide a cell is
            // 1280*310/1920 = 206 by 1280*240/1920 = 160 pixels, with integer division.
            convertView.setLayoutParams(new AbsListView.LayoutParams(NuttywkeApplication.screenWidth * 310 / 1920, NuttywkeApplication.screenWidth * 240 / 1920));
            holder.iv_course = (ImageView) convertView.findViewById(R.id.iv_course);
            holder.tv_speker = (TextView) convertView.findViewById(R.id.tv_speaker);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_readtime);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewTag) convertView.getTag();
        }

        final Course course = mCourses.get(position);
        // When the course is null the cell's views are left as they were.
        if (course != null) {


            ImageView iv_face = holder.iv_course;
            TextView tv_title = holder.tv_title;
            TextView tv_speaker = holder.tv_speker;
            TextView tv_time = holder.tv_time;

            // Shows img_default_kclb while the cover loads and when it fails, caching the source
            // image on disk.
            Glide.with((Activity) mContext).load(course.getPicturePath()).diskCacheStrategy(
                    DiskCacheStrategy.SOURCE).placeholder(R.drawable.img_default_kclb).error(R.drawable.img_default_kclb).into(iv_face);
            tv_title.setText(course.getTitle());
            tv_speaker.setText(course.getAuthor());
            tv_time.setText(course.getReadTime());
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadResource(course.getId());

            }
        });

        return convertView;
    }

    /**
     * Fetches the resource with the given id from the region's web server at getResource.htm. A
     * true result means message is a JSON object, read by Gson into a VideoResource; a false
     * result means message is a string, shown as a toast. A response that is not valid JSON is
     * only printed, and a network failure shows a fixed toast.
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
                        // type "1" resources require a logged-in user
                        if ("1".equals(mVideoResource.getType()) && !NuttywkeApplication.isLogin(mContext)) {
                            ToastUtils.displayTextShort(mContext, "该微课需要登录账号后才能学习。");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("video", mVideoResource);
                            // PlayerActivity receives the resource as the Serializable "video"
                            // inside a Bundle under the extra key "resoure", and the reply comes
                            // back with Constants.REQUEST_CODE.
                            Intent intent = new Intent(mContext, PlayerActivity.class);
                            intent.putExtra("resoure", bundle);
                            ((Activity) mContext).startActivityForResult(intent, Constants.REQUEST_CODE);

                        }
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
                // userId is sent only when a user is logged in, and it is not part of auth.
                if (NuttywkeApplication.isLogin(mContext)) {
                    params.put("userId", NuttywkeApplication.getLoginUser(mContext).getId());
                }
                params.put("random", String.valueOf(new Random().nextInt(100)));
                params.put("time", DateUtils.date2StringBySecond(new Date()));
                params.put("resourceId", resourceId);
                // auth is the MD5 of resourceId, random and time joined in that order; with
                // resourceId r7 and random 5 the hashed text is "r75" followed by the time, which
                // is also the string logged below.
                params.put("auth", SecurityUtils.encodeByMD5(params.get("resourceId") + params.get("random") + params.get("time")));
                LogUtils.debug(params.get("resourceId") + params.get("random") + params.get("time"));
                return params;
            }
        };

        HttpClientRequest.getInstance(mContext).addRequest(request, null);

    }

    public static class ItemViewTag {
        ImageView iv_course;
        TextView tv_title;
        TextView tv_speker;
        TextView tv_time;
    }
}
