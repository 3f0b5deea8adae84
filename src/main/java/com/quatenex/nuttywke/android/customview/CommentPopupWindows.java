/*
 * Shows a side panel over the screen that lists the comments for one video resource, pages through
 * them with pull-to-refresh, and lets the user post a comment or log in through a dialog. The
 * constructor sizes the window, binds the views, installs the list listeners and then loads page
 * 1. Pulling down resets currentPageIndex to 1 and pulling up increments it. Both then call
 * loadCommentData, which replaces or appends into the mComments list the adapter reads, and steps
 * the index back on failure. A successful login swaps the login controls for the input controls
 * and touches views of the hosting PlayerActivity, so the context must be a PlayerActivity or the
 * cast throws.
 */
package com.quatenex.nuttywke.android.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.quatenex.littleapple.http.voghttp.HttpClientRequest;
import com.quatenex.littleapple.utils.DateUtils;
import com.quatenex.littleapple.utils.SecurityUtils;
import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.PlayerActivity;
import com.quatenex.nuttywke.android.adapter.CommentAdapter;
import com.quatenex.nuttywke.android.customview.pulltoreflash.ILoadingLayout;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshBase;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshListView;
import com.quatenex.nuttywke.android.entity.Comment;
import com.quatenex.nuttywke.android.entity.LoginUser;
import com.quatenex.nuttywke.android.entity.VideoResource;
import com.quatenex.nuttywke.android.entity.WebsiteConfig;
import com.quatenex.nuttywke.android.helper.ApplicationConfigHelper;
import com.quatenex.nuttywke.android.helper.LocalizationHelper;
import com.quatenex.nuttywke.android.model.LoginUserModel;
import com.quatenex.nuttywke.android.model.WebsiteConfigModel;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPopupWindows extends PopupWindow {
    private Button mBtnLogin;
    private Button mBtnSumbit;
    private EditText mEtContent;
    public Context mContext;
    private PullToRefreshListView mLvComment;
    /**
     * The adapter is built on this same list instance, so it is only mutated in place and the
     * adapter is notified, never replaced.
     */
    private ArrayList<Comment> mComments = new ArrayList();
    private CommentAdapter mCommentAdapter;
    private View contentView;
    private AlertDialog dialog;
    private VideoResource mVideoResource;
    private PercentRelativeLayout mPercentRelativeLayout;
    private LoginUser user;
    private LinearLayout mLlPop;
    private TextView mTv_login;
    /**
     * Last page index reported by the server; it stays 1 until the first response arrives.
     */
    private int maxPageIndex = 1;
    /**
     * Page size sent as pageNumber, so each request asks for up to 15 comments.
     */
    private int pageNumber = 15;
    /**
     * Page the next request asks for; getParams reads it, so it must be set before loadCommentData
     * is called.
     */
    private int currentPageIndex;
    private WebsiteConfig websiteConfig;

    public CommentPopupWindows(Context context, VideoResource videoResource) {
        super(context);
        this.mContext = context;
        this.mVideoResource = videoResource;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(R.layout.pop_comment, null);
        user = NuttywkeApplication.getLoginUser(mContext);
        websiteConfig= WebsiteConfigModel.instance(mContext).getWebsiteConfig(LocalizationHelper.getRegionId());
        setContentView(contentView);
        // Integer arithmetic, multiplied before dividing to keep precision: a 1920 px wide screen
        // gives 605 px, and 1280 px gives 774400 / 1920 = 403 px.
        setWidth(NuttywkeApplication.screenWidth * 605 / 1920);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // ARGB colour with alpha 0xb0 (176 of 255, about 69% opaque) black behind the panel.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // Because the window fills the screen height and the root view takes the touches, a
        // release to the left of the ll_pop panel works as a tap outside.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // dismiss when the touch is released left of the panel
                int panelLeft = contentView.findViewById(R.id.ll_pop).getLeft();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (x < panelLeft) {
                        dismiss();
                    }
                }
                // Returning true also consumes ACTION_DOWN; without that the later ACTION_UP would
                // not be delivered to this listener and the dismiss check would never run.
                return true;
            }
        });
        // Order matters: initView assigns mLvComment, which initCommentListView and
        // loadCommentData both dereference.
        initView(contentView);
        initCommentListView();
        currentPageIndex = 1;
        loadCommentData();


    }

    private void loadCommentData() {
        // A pull gesture has already put the list into refreshing state, so the indicator is
        // started here only for a programmatic first-page load.
        if (!mLvComment.isRefreshing()) {
            if (currentPageIndex == 1) {
                mLvComment.setRefreshing(true);
            }
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, websiteConfig.getWebServerUrl() + "getComment.htm", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    LogUtils.debug(response.toString());
                    // Read before the mode decision below, so that decision uses this response's
                    // page count.
                    maxPageIndex = jsonObject.getInt("maxPageIndex");
                    JSONArray ja = jsonObject.getJSONArray("message");
                    // Page 1 replaces the list and later pages append: after page 1 with 15 items,
                    // a pull-up that loads page 2 leaves 30.
                    if (currentPageIndex == 1) {
                        mComments.clear();
                    }
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject obj = ja.getJSONObject(i);
                        mComments.add(new Gson().fromJson(obj.toString(), Comment.class));
                    }
                    mCommentAdapter.notifyDataSetChanged();
                    mLvComment.onRefreshComplete();
                    // With maxPageIndex 3, pages 1 and 2 allow both gestures and page 3 allows
                    // only pull-down, which turns off loading further pages. An empty result with
                    // maxPageIndex 0 also gives pull-down only, since 1 >= 0.
                    if (currentPageIndex >= maxPageIndex) {
                        mLvComment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mLvComment.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Undoes the increment made by upGetDataTask, so the next pull-up asks for the
                    // same page again; page 1 is never decremented.
                    if (currentPageIndex > 1) {
                        currentPageIndex--;
                    }
                    mLvComment.onRefreshComplete();
                    ToastUtils.displayTextShort(mContext, "JSON异常");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.debug("获取评论失败" + volleyError.toString());
                // Same rollback as for a parse failure, so a failed page is requested again on the
                // next pull-up.
                if (currentPageIndex > 1) {
                    currentPageIndex--;
                }
                mLvComment.onRefreshComplete();
                ToastUtils.displayTextShort(mContext, "获取评论失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> map = new HashMap<>();

                map.put("resourceId", mVideoResource.getId());
                // A value from 0 to 99 that, together with the second-resolution time, is
                // concatenated directly after the resource id without separators to form the auth
                // input.
                map.put("random", String.valueOf(new Random().nextInt(100)));
                map.put("time", DateUtils.date2StringBySecond(new Date()));
                // request signature: MD5 of the parameters plus random and time
                map.put("auth", SecurityUtils.encodeByMD5(mVideoResource.getId() + map.get("random") + map.get("time")));
                // The paging fields are sent but are not part of the auth string.
                map.put("pageIndex", String.valueOf(currentPageIndex));
                map.put("pageNumber", String.valueOf(pageNumber));


                return map;
            }
        };
        HttpClientRequest.getInstance(mContext).addRequest(stringRequest, null);

    }

    private void initCommentListView() {
        // Binding happens here rather than at field init because mLvComment only exists after
        // initView.
        mCommentAdapter = new CommentAdapter(mContext, mComments);
        mLvComment.setAdapter(mCommentAdapter);
        // 设置下拉刷新文本
        ILoadingLayout startLabels = mLvComment.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新数据");
        startLabels.setReleaseLabel("松开立即刷新");

        // 设置上拉刷新文本
        ILoadingLayout endLabels = mLvComment.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多数据");
        endLabels.setRefreshingLabel("正在加载更多数据");
        endLabels.setReleaseLabel("松开加载更多数据");

        mLvComment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The current date and time, abbreviated, becomes the header's last-updated label
                // before the reload starts.
                String label = android.text.format.DateUtils.formatDateTime(
                        mContext, System.currentTimeMillis(),
                        android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_SHOW_DATE
                                | android.text.format.DateUtils.FORMAT_ABBREV_ALL);

                // 更新刷新时间文本
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // A pull-down always reloads from the first page and replaces the whole list.
                downGetDataTask();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reachable only while the mode is BOTH, that is, while the current page is below
                // maxPageIndex.
                upGetDataTask();
            }
        });

    }

    private void initView(View v) {
        mBtnLogin = (Button) v.findViewById(R.id.btn_comment_login);
        mTv_login = (TextView) v.findViewById(R.id.tv_login);
        mBtnSumbit = (Button) v.findViewById(R.id.btn_sumbit);
        mEtContent = (EditText) v.findViewById(R.id.et_content);
        mLvComment = (PullToRefreshListView) v.findViewById(R.id.lv_comment);
        mPercentRelativeLayout = (PercentRelativeLayout) v.findViewById(R.id.rl_person);
        PercentLinearLayout.LayoutParams layoutParams = (PercentLinearLayout.LayoutParams) mPercentRelativeLayout.getLayoutParams();
        // Height is 26% and top margin 2.3% of the screen height: on a 1080 px screen, 1080 * 26 /
        // 100 = 280 px and (int) 24.84 = 24 px.
        layoutParams.height = NuttywkeApplication.screenHeight * 26 / 100;
        layoutParams.topMargin = (int) (NuttywkeApplication.screenHeight * 2.3 / 100);
        mPercentRelativeLayout.setLayoutParams(layoutParams);
        // Only the logged-out case changes visibility here; when the user is logged in, the views
        // keep their layout visibility.
        if (!NuttywkeApplication.isLogin(mContext)) {
            mEtContent.setVisibility(View.GONE);
            mBtnSumbit.setVisibility(View.GONE);
            mBtnLogin.setVisibility(View.VISIBLE);
            mTv_login.setVisibility(View.VISIBLE);
        }

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_login, null);
                // Each click builds a new dialog and stores it in the field. The callbacks in
                // login dismiss whichever dialog the field holds at that moment.
                dialog = new AlertDialog.Builder(mContext).setView(view).create();
                ImageButton ib_del = (ImageButton) view.findViewById(R.id.iv_del);
                ib_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                final EditText et_account = (EditText) view.findViewById(R.id.et_account);
                final EditText et_psw = (EditText) view.findViewById(R.id.et_psw);
                Button btn_login = (Button) view.findViewById(R.id.btn_login);
                btn_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // TextUtils.isEmpty checks only for zero length, so spaces count as a
                        // value and are sent to login.
                        if (TextUtils.isEmpty(et_account.getText())) {
                            ToastUtils.displayTextShort(mContext, "账号不能为空");
                        } else if (TextUtils.isEmpty(et_psw.getText())) {
                            ToastUtils.displayTextShort(mContext, "密码不能为空");
                        } else {
                            login(et_account.getText().toString(), et_psw.getText().toString());
                        }
                    }
                });

                dialog.show();
            }
        });
        mEtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The hint is cleared the first time the field gains focus and is not restored
                // when it loses focus.
                if (hasFocus == true) {
                    mEtContent.setHint("");
                }
            }
        });

        mBtnSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is checked again at click time. The userId comes from the user
                // field, which is set in the constructor and refreshed after a successful login.
                if (NuttywkeApplication.isLogin(mContext) == true) {
                    if (TextUtils.isEmpty(mEtContent.getText().toString()) == true) {
                        ToastUtils.displayTextShort(mContext, "内容不能为空");
                    } else {
                        // Whitespace-only text passes the emptiness check and is submitted.
                        submitContent(user.getId(), mEtContent.getText().toString());
                    }
                } else {
                    ToastUtils.displayTextShort(mContext, "用户未登录");
                }
            }
        });
    }

    /**
     * Posts one comment for this video. On success it shows the server's message, reloads from
     * page 1 and clears the input. A network error only shows a toast, and a parse error is only
     * printed, with the typed text kept in both cases.
     */
    private void submitContent(final String userId, final String content) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, websiteConfig.getWebServerUrl() + "addComment.htm", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    LogUtils.debug(response.toString());
                    String message = jsonObject.getString("message");
                    ToastUtils.displayTextShort(mContext, message.toString());
                    // Reset before reloading so the response replaces the list and the new comment
                    // appears in the first page.
                    currentPageIndex = 1;
                    loadCommentData();
                    mEtContent.setText("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.debug("发送评论失败" + volleyError.toString());
                ToastUtils.displayTextShort(mContext, "发送评论失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> map = new HashMap<>();
                map.put("resourceId", mVideoResource.getId());
                map.put("content", content);
                map.put("userId", userId);
                map.put("random", String.valueOf(new Random().nextInt(100)));
                map.put("time", DateUtils.date2StringBySecond(new Date()));
                // The auth string covers resource id, userId, random and time; the comment content
                // is not part of it.
                map.put("auth", SecurityUtils.encodeByMD5(mVideoResource.getId() + userId + map.get("random") + map.get("time")));
                return map;
            }

        };
        HttpClientRequest.getInstance(mContext).addRequest(stringRequest, null);

    }

    private void upGetDataTask() {
        // Incremented before the request so getParams sends the next page; loadCommentData steps
        // it back if that page fails.
        currentPageIndex++;
        loadCommentData();
    }

    private void downGetDataTask() {
        // Resetting to 1 makes the response clear mComments before adding the fresh first page.
        currentPageIndex = 1;
        loadCommentData();
    }

    /**
     * Posts the entered credentials to checkLogin.htm. When iserror is false, the message object
     * is parsed into a LoginUser, saved and the panel switches to the comment input; otherwise the
     * server's message is shown.
     */
    public void login(final String username, final String password) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, websiteConfig.getWebServerUrl() + "checkLogin.htm", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    LogUtils.debug(response.toString());
                    boolean iserror = jsonObject.getBoolean("iserror");
                    if (iserror == false) {
                        JSONObject obj = jsonObject.getJSONObject("message");
                        LoginUser loginUser = new Gson().fromJson(obj.toString(), LoginUser.class);


                        //保存登录信息
                        loginUser.setPassword(password);
                        // The entered password is set on the parsed user before it is saved as
                        // last login info and account id and added to LoginUserModel.
                        ApplicationConfigHelper.setLastLoginUserInfo(mContext, loginUser);
                        ApplicationConfigHelper.setLastLoginAccountId(mContext, loginUser.getId());
                        LoginUserModel.instance(mContext).addLoginUser(loginUser);
                        dialog.dismiss();
                        // The user field is read again after saving so that later submissions use
                        // the new account's id.
                        user = NuttywkeApplication.getLoginUser(mContext);
                        // Swaps the login prompt for the comment input inside this panel without
                        // rebuilding the window.
                        mEtContent.setVisibility(View.VISIBLE);
                        mBtnSumbit.setVisibility(View.VISIBLE);
                        mBtnLogin.setVisibility(View.GONE);
                        mTv_login.setVisibility(View.GONE);
                        ((PlayerActivity) mContext).findViewById(R.id.ib_collect).setVisibility(View.VISIBLE);
                        ((PlayerActivity) mContext).findViewById(R.id.ib_share).setVisibility(View.VISIBLE);

                    } else {
                        // On a server-side login error, the dialog stays open so the user can
                        // correct the input and retry.
                        ToastUtils.displayTextShort(mContext, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // A response that fails to parse leaves the dialog open and shows nothing to
                    // the user.
                    e.printStackTrace();


                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.debug("登录失败" + volleyError.toString());
                // A network failure, unlike a server-side login error, closes the dialog.
                dialog.dismiss();
                ToastUtils.displayTextShort(mContext, "登录失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> map = new HashMap<>();

                map.put("username", username);
                map.put("password", password);
                map.put("random", String.valueOf(new Random().nextInt(100)));
                map.put("time", DateUtils.date2StringBySecond(new Date()));
                // The auth string is username, password, random and time concatenated without
                // separators.
                map.put("auth", SecurityUtils.encodeByMD5(username + password + map.get("random") + map.get("time")));
                return map;
            }
        };
        HttpClientRequest.getInstance(mContext).addRequest(stringRequest, null);
    }


}
