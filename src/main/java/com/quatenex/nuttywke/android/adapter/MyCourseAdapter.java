/*
 * Fills an AdapterView grid with the teacher's courses and plays the tapped one through
 * MyCourseTeacherFragment. The fragment owns the selection: getView reads its selected position to
 * show or hide each tile's highlight, and a tap writes the new position and layout status back
 * before notifyDataSetChanged redraws. In the local tab the course plays at once as a local video.
 * Otherwise loadResource posts a signed request for the course's cloud resource, and the response
 * listener hands the parsed VideoResource to the fragment to play.
 */
package com.quatenex.nuttywke.android.adapter;

import android.app.Activity;
import android.content.Context;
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

public class MyCourseAdapter extends BaseAdapter {
    private List<Course> mCourses;
    private Context mContext;
    /**
     * Last VideoResource parsed from a successful response, replaced on each success.
     */
    private VideoResource mVideoResource;
    private MyCourseTeacherFragment mMyCourseTeacherFragment;

    public MyCourseAdapter(Context mContext, List<Course> mCourses,
                           MyCourseTeacherFragment mMyCourseTeacherFragment) {
        super();
        this.mContext = mContext;
        this.mCourses = mCourses;
        this.mMyCourseTeacherFragment = mMyCourseTeacherFragment;
    }

    @Override
    public int getCount() {
        return mCourses == null ? 0 : mCourses.size();
    }

    /**
     * Returns null for every position, so AdapterView callers get no course object from the
     * adapter.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewTag viewTag;
        // A row is inflated and its child views cached in an ItemViewTag only when no old view is
        // offered; otherwise the cached tag is reused.
        if (convertView == null) {
            viewTag = new ItemViewTag();
            // Inflated with a null parent, so the root gets no layout params from the XML. The
            // next line sets fixed ones, 310 by 240 units of a 1920-wide screen, e.g. 206 by 160
            // pixels at 1280 wide.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_mycourse, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(NuttywkeApplication.screenWidth * 310 / 1920,
                    NuttywkeApplication.screenWidth * 240 / 1920));
            viewTag.iv_course = (ImageView) convertView.findViewById(R.id.iv_mycourse);
            viewTag.select = (ImageView) convertView.findViewById(R.id.iv_mycourse_select_background);
            viewTag.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }
        final Course course = mCourses.get(position);
        if (course != null) {
            ImageView iv_face = viewTag.iv_course;
            ImageView select = viewTag.select;
            TextView tv_title = viewTag.tv_title;
            Glide.with((Activity) mContext).load(course.getPicturePath()).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.img_default_kclb).placeholder(R.drawable.img_default_kclb).into(iv_face);
            tv_title.setText(course.getTitle());
            // Visibility is set in both branches because a recycled view may still show the
            // previous row's overlay state.
            if (mMyCourseTeacherFragment.getSelectPosition() == position) {
                select.setVisibility(View.VISIBLE);
            } else {
                select.setVisibility(View.GONE);
            }
        }
        // A new listener is set on every call so the captured position and course match the row
        // now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local tab plays the file directly; any other tab needs the cloud resource
                // first.
                if (mMyCourseTeacherFragment.getSelectId() == R.id.mycourse_teacher_radiobtn_local) {
                    mMyCourseTeacherFragment.setSelectPosition(position);
                    mMyCourseTeacherFragment.setLayoutStatus(1);
                    mMyCourseTeacherFragment.updatePlayerLayout();
                    mMyCourseTeacherFragment.PlayerLocalVideo(course);
                    notifyDataSetChanged();
                } else {
                    // The request is only queued here, so the selection and layout updates below
                    // run without waiting for it, and playback starts later from the response
                    // listener.
                    loadResource(course);
                    mMyCourseTeacherFragment.setSelectPosition(position);
                    mMyCourseTeacherFragment.setLayoutStatus(1);
                    mMyCourseTeacherFragment.updatePlayerLayout();
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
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
                            // The response is expected as an object whose boolean "result" decides
                            // the branch. On true, "message" is an object parsed by Gson into
                            // VideoResource. On false, "message" is a string shown as a toast.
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
                // A value from 0 to 99.
                params.put("random", String.valueOf(new Random().nextInt(100)));
                params.put("time", DateUtils.date2StringBySecond(new Date()));
                params.put("resourceId", course.getId());
                // auth is the MD5 of resourceId, random and time joined with no separator, e.g.
                // resourceId "12" and random "7" hash "127" followed by the time string.
                params.put("auth", SecurityUtils.encodeByMD5(params.get("resourceId") + params.get("random") + params.get("time")));
                LogUtils.debug(params.get("resourceId") + params.get("random") + params.get("time"));
                return params;
            }
        };
        HttpClientRequest.getInstance(mContext).addRequest(stringRequest, null);
    }

    /**
     * Cached as the row view's tag so findViewById runs only once per inflated row.
     */
    public static class ItemViewTag {
        ImageView iv_course;
        ImageView select;
        TextView tv_title;
    }
}
