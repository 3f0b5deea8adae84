/*
 * Plays one video resource and shows its details, with share, comment and favorite buttons.
 * onCreate reads the VideoResource from the launching intent and starts a CourseGiraffePlayer on
 * its URL. initview then fills and spaces the detail views, and initShareCollect wires the
 * buttons. Toggling a favorite goes through collectResource, which posts a signed Volley request.
 * On a true result it updates the resource's isCollected flag and the button icon, and broadcasts
 * the change. The lifecycle methods forward pause, configuration and destroy events to the player,
 * and onDestroy cancels requests tagged with TAG before unbinding views.
 */
package com.quatenex.nuttywke.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quatenex.littleapple.http.voghttp.HttpClientRequest;
import com.quatenex.littleapple.utils.DateUtils;
import com.quatenex.littleapple.utils.SecurityUtils;
import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.BaseActivity;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.common.Constants;
import com.quatenex.nuttywke.android.customview.CommentPopupWindows;
import com.quatenex.nuttywke.android.entity.VideoResource;
import com.quatenex.nuttywke.android.entity.WebsiteConfig;
import com.quatenex.nuttywke.android.helper.LocalizationHelper;
import com.quatenex.nuttywke.android.model.WebsiteConfigModel;
import com.quatenex.nuttywke.android.player.CourseGiraffePlayer;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActivity extends BaseActivity {

    /**
     * Also used as the request tag, so onDestroy can cancel every favorite request queued by this
     * screen.
     */
    public static final String TAG = "PlayerActivity";
    private AlertDialog dialog;

    /**
     * Stays null when onCreate closes the screen early for a missing resource, which is why the
     * lifecycle methods check it before use.
     */
    private CourseGiraffePlayer player;
    /**
     * Source of everything shown on this screen; its isCollected string is rewritten in place
     * after a successful favorite change.
     */
    private VideoResource mVideoResource;
    @Bind(R.id.tv_information)
    TextView mTvInformation;
    @Bind(R.id.ib_content)
    ImageButton mIbContent;
    @Bind(R.id.ib_collect)
    ImageButton mIbCollect;
    @Bind(R.id.ib_share)
    ImageButton mIbShare;
    @Bind(R.id.ib_weike)
    ImageButton mIbWeike;
    @Bind(R.id.rl_information)
    RelativeLayout mRlInformation;
    @Bind(R.id.v_information)
    View mVInformation;
    @Bind(R.id.tv_dir)
    TextView mTvDir;
    @Bind(R.id.tv_times)
    TextView mTvTimes;
    @Bind(R.id.tv_updater)
    TextView mTvUpdater;
    @Bind(R.id.tv_date)
    TextView mTvDate;
    @Bind(R.id.rl_resoure)
    RelativeLayout mRlResoure;
    @Bind(R.id.tv_description)
    TextView mTvDescription;

    /**
     * Supplies the server base URL that collectResource appends the add or cancel page name to.
     */
    private WebsiteConfig websiteConfig;
    private CommentPopupWindows contentPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Binding has to follow setContentView so the bound views exist; the matching unbind is at
        // the end of onDestroy.
        ButterKnife.bind(this);
        websiteConfig = WebsiteConfigModel.instance(this).getWebsiteConfig(LocalizationHelper.getRegionId());
        // The launching intent must carry a bundle extra "resoure" that holds the resource under
        // the key "video".
        mVideoResource = (VideoResource) getIntent().getBundleExtra("resoure").get("video");
        // Without a resource there is nothing to play, so the screen finishes before the player,
        // views or buttons are set up.
        if (mVideoResource == null) {
            finish();
            ToastUtils.displayTextShort(this, "该资源不存在");
            return;
        }
        player = new CourseGiraffePlayer(this);
        player.setComment();
        // Plain http URL from domain and path; initShareCollect builds the same string again for
        // sharing.
        String url = "http://" + mVideoResource.getDomainName() + mVideoResource.getPath();
        LogUtils.debug(url);
        player.play(url);
        player.setTitle(mVideoResource.getTitle());
        // The player starts out of fullscreen; the back key also calls fullScreenExit before it
        // will leave the screen.
        player.fullScreenExit();

        initview();
        initShareCollect();

        mIbContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused before the comment popup opens, so the video does not keep
                // running behind it.
                player.onPause();
                contentPop = new CommentPopupWindows(PlayerActivity.this, mVideoResource);
                // A new popup is built on every click, shown in the date view's window at the
                // right edge and centered vertically.
                contentPop.showAtLocation(mTvDate, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.onDestroy();
            player = null;
        }
        HttpClientRequest.getInstance(this).cancelAllRequests(TAG);
        ButterKnife.unbind(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPress() {
        super.onBackPress();
        setResult(Constants.RESULT_CODE);
        finish();
    }

    private void initview() {
        mTvDir.setText(mVideoResource.getPathname());
        mTvTimes.setText("播放次数：" + mVideoResource.getReadTimes());
        mTvUpdater.setText("上传者：" + mVideoResource.getUsername());
        // Keeps only the text before the first dot: "12:30:45.0" becomes "12:30:45", and a value
        // without a dot is shown whole.
        mTvDate.setText("时间：" + mVideoResource.getPublishTime().split("\\.")[0]);
        mTvDescription.setText(mVideoResource.getDescription());

        PercentRelativeLayout.LayoutParams rlInformationParams = (PercentRelativeLayout.LayoutParams) mRlInformation.getLayoutParams();
        // Margins scale with screen height against a 1080-pixel reference using integer math: 1920
        // * 20 / 1080 gives 35, while a 1080-pixel screen gives exactly 20. All four views get the
        // same margin.
        rlInformationParams.topMargin = NuttywkeApplication.screenHeight * 20 / 1080;
        mRlInformation.setLayoutParams(rlInformationParams);
        PercentRelativeLayout.LayoutParams vInformationParams = (PercentRelativeLayout.LayoutParams) mVInformation.getLayoutParams();
        vInformationParams.topMargin = NuttywkeApplication.screenHeight * 20 / 1080;
        mVInformation.setLayoutParams(vInformationParams);
        PercentRelativeLayout.LayoutParams rlResoureParams = (PercentRelativeLayout.LayoutParams) mRlResoure.getLayoutParams();
        rlResoureParams.topMargin = NuttywkeApplication.screenHeight * 20 / 1080;
        mRlResoure.setLayoutParams(rlResoureParams);
        PercentRelativeLayout.LayoutParams descriptionParams = (PercentRelativeLayout.LayoutParams) mTvDescription.getLayoutParams();
        descriptionParams.topMargin = NuttywkeApplication.screenHeight * 20 / 1080;
        mTvDescription.setLayoutParams(descriptionParams);
    }

    public void initShareCollect() {
        final String videoUrl = "http://" + mVideoResource.getDomainName() + mVideoResource.getPath();
        // The three buttons are made visible only for a logged-in user; otherwise they keep
        // whatever visibility the layout gives them.
        if (NuttywkeApplication.isLogin(this)) {
            mIbShare.setVisibility(View.VISIBLE);
            mIbCollect.setVisibility(View.VISIBLE);
            mIbWeike.setVisibility(View.VISIBLE);
        }
        // isCollected must be a decimal integer string, since Integer.valueOf throws on anything
        // else; 1 means already a favorite and gets the filled icon.
        if (1 == Integer.valueOf(mVideoResource.getIsCollected())) {
            mIbCollect.setBackground(getResources().getDrawable(R.drawable.icon_wkxq_collect_ysc));
        }

        mIbWeike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mIbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Only the video's URL is shared, as text, through the system chooser titled by
                // the string below.
                shareIntent.putExtra(Intent.EXTRA_TEXT, videoUrl);
                shareIntent.setType("text/plain;image/*");
                startActivity(Intent.createChooser(shareIntent, "分享到"));
            }
        });
        mIbCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked again at click time rather than relying on the button
                // visibility set above.
                if (NuttywkeApplication.isLogin(PlayerActivity.this)) {
                    // Toggles the state: a resource marked "1" is removed from favorites, and any
                    // other value is added.
                    if (1 == Integer.valueOf(mVideoResource.getIsCollected())) {
                        collectResource(NuttywkeApplication.getLoginUser(PlayerActivity.this).getId(), mVideoResource.getId(), false);
                    } else {
                        collectResource(NuttywkeApplication.getLoginUser(PlayerActivity.this).getId(), mVideoResource.getId(), true);
                    }
                } else {
                    ToastUtils.displayTextShort(PlayerActivity.this, "当前未登录");
                }
            }
        });
    }

    /**
     * Posts an add or cancel favorite request for the given user and resource, then applies the
     * outcome. The page name chosen by isCollect is appended to websiteConfig's base URL, and the
     * body comes from getParams. The server's "message" is toasted either way. Only when "result"
     * is true does it change isCollected, swap the icon and send the "ChangeCollect" broadcast.
     */
    private void collectResource(final String userId, final String resourceId, final boolean isCollect) {
        String url = "";
        if (isCollect) {
            url = "addMyFavorite.htm";
        } else {
            url = "canelMyFavorite.htm";
        }
        StringRequest request = new StringRequest(Request.Method.POST,
                websiteConfig.getWebServerUrl() + url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            LogUtils.debug(response.toString());
                            // A body that is not JSON or lacks "result" or "message" throws
                            // JSONException, which is only printed, so the local flag and icon
                            // stay unchanged.
                            boolean result = jsonObject.getBoolean("result");
                            String message = jsonObject.getString("message");
                            ToastUtils.displayTextShort(PlayerActivity.this, message.toString());
                            if (!result) {
                                return;
                            }
                            if (isCollect) {
                                mVideoResource.setIsCollected("1");
                                mIbCollect.setBackground(getResources().getDrawable(R.drawable.icon_wkxq_collect_ysc));
                            } else {
                                mVideoResource.setIsCollected("0");
                                mIbCollect.setBackground(getResources().getDrawable(R.drawable.icon_wkxq_collect));
                            }
                            // Announces the change under the "ChangeCollect" action with the
                            // resource id, so any registered receiver can update its own copy.
                            Intent intent = new Intent("ChangeCollect");
                            intent.putExtra("resourceId", resourceId);
                            PlayerActivity.this.sendBroadcast(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error leaves the flag and icon unchanged and shows a generic
                // failure toast.
                LogUtils.debug("操作失败" + error.toString());
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtils.displayTextShort(PlayerActivity.this, "操作失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // 携带请求的参数

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("resourceId", resourceId);
                map.put("userId", userId);
                // A fresh value from 0 to 99 is drawn each time the parameters are built, and it
                // is read back below for the signature.
                map.put("random", String.valueOf(new Random().nextInt(100)));
                map.put("time", DateUtils.date2StringBySecond(new Date()));
                // auth is the MD5 of resourceId, userId, random and time joined in that order with
                // no separator; for example, resourceId "7", userId "3" and random "42" hash
                // "7342" followed by the time string.
                map.put("auth", SecurityUtils.encodeByMD5(resourceId + userId + map.get("random") + map.get("time")));

                return map;
            }
        };
        // The request is queued under TAG, the tag onDestroy cancels.
        HttpClientRequest.getInstance(PlayerActivity.this).addRequest(request, TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 表示按返回键 时的操作
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 全屏时先退出全屏
            if (player.isFullScreen()) {
                player.fullScreenExit();
            } else {
                onBackPress();
            }
            // The back key is always consumed here: in fullscreen it only leaves fullscreen, and
            // otherwise it closes the screen through onBackPress.
            return true;
        }
        // Every key other than back is reported as not handled by this method.
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
