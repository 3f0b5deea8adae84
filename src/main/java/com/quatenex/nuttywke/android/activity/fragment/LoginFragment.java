/*
 * Shows the not-logged-in screen and a login dialog that sends the account and password to the web
 * server's checkLogin.htm. onCreateView inflates the screen, binds its views and builds the dialog
 * once. Tapping mTvLogin clears the fields and opens the dialog. Its button checks the input and
 * calls login, which posts a Volley request with a signed parameter map. On success the returned
 * user is saved through ApplicationConfigHelper and LoginUserModel. The host is then switched to a
 * fragment chosen by the tab that is currently selected.
 */
package com.quatenex.nuttywke.android.activity.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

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
import com.quatenex.nuttywke.android.entity.LoginUser;
import com.quatenex.nuttywke.android.entity.WebsiteConfig;
import com.quatenex.nuttywke.android.helper.ApplicationConfigHelper;
import com.quatenex.nuttywke.android.helper.LocalizationHelper;
import com.quatenex.nuttywke.android.model.LoginUserModel;
import com.quatenex.nuttywke.android.model.WebsiteConfigModel;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {
    public static final String TAG = "LoginFragment";
    @Bind(R.id.iv_login)
    ImageView mIvLogin;
    @Bind(R.id.tv_infor)
    TextView mTvInfor;
    @Bind(R.id.tv_login)
    TextView mTvLogin;
    /**
     * The dialog is created in onCreateView, so showing it or dismissing it before the view exists
     * would hit a null field.
     */
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.no_login, container, false);
        ButterKnife.bind(this, view);

        // The dialog's layout is inflated with no parent, because AlertDialog gives it its own
        // window.
        View loginDialogView = LayoutInflater.from(mMainActivity).inflate(R.layout.dialog_login, null, false);
        dialog = new AlertDialog.Builder(mMainActivity).setView(loginDialogView).create();
        ImageButton ib_del = (ImageButton) loginDialogView.findViewById(R.id.iv_del);
        ib_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final EditText et_account = (EditText) loginDialogView.findViewById(R.id.et_account);
        final EditText et_psw = (EditText) loginDialogView.findViewById(R.id.et_psw);
        Button btn_login = (Button) loginDialogView.findViewById(R.id.btn_login);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = et_account.getText().toString().trim();
                String password = et_psw.getText().toString().trim();
                // Input is trimmed first, so an entry made only of spaces counts as empty. It
                // shows a toast and sends no request.
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.displayTextShort(mMainActivity, "账号不能为空");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.displayTextShort(mMainActivity, "密码不能为空");
                } else {
                    login(username, password);
                }
            }
        });

        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both fields each time the dialog opens, so input from an earlier attempt
                // is not shown again.
                et_account.setText("");
                et_psw.setText("");
                dialog.show();
            }
        });

        return view;
    }

    public void login(final String username, final String password) {
        // The server URL comes from the website config for the current region id, and
        // checkLogin.htm is appended to it.
        WebsiteConfig websiteConfig = WebsiteConfigModel.instance(mMainActivity).getWebsiteConfig(
                LocalizationHelper.getRegionId());
        StringRequest request = new StringRequest(Request.Method.POST, websiteConfig.getWebServerUrl() + "checkLogin.htm", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    LogUtils.debug(response.toString());
                    // The server's iserror flag decides the outcome. When it is false, message
                    // holds the user JSON. When it is true, message holds a text shown as a toast,
                    // and the dialog stays open so the user can try again.
                    if (!jsonObject.getBoolean("iserror")) {
                        JSONObject message = jsonObject.getJSONObject("message");
                        LoginUser loginUser = new Gson().fromJson(message.toString(), LoginUser.class);
                        // The password typed by the user is copied into the user object before it
                        // is stored.
                        loginUser.setPassword(password);
                        ApplicationConfigHelper.setLastLoginUserInfo(mMainActivity, loginUser);
                        ApplicationConfigHelper.setLastLoginAccountId(mMainActivity, loginUser.getId());
                        LoginUserModel.instance(mMainActivity).addLoginUser(loginUser);
                        // Only the rb_my and rb_person tabs lead to a new fragment. For any other
                        // selected id the dialog just closes.
                        switch (mMainActivity.getSelectID()) {
                            case R.id.rb_my:
                                // The owner type is read back from the application after the user
                                // has been stored above. A value of 2 opens the teacher course
                                // list, and any other value opens the student one.
                                if (NuttywkeApplication.getLoginUser(mMainActivity).getOwnerType() == 2) {
                                    mMainActivity.showFragment("MyCourseTeacherFragment");
                                } else {
                                    mMainActivity.showFragment("MyCourseStudentFragment");
                                }
                                break;
                            case R.id.rb_person:
                                mMainActivity.showFragment("UserCenterFragment");
                                break;

                        }
                        dialog.dismiss();
                    } else {
                        ToastUtils.displayTextShort(mMainActivity, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.displayTextShort(mMainActivity, "登录失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug("登录失败" + error.toString());
                // A network or HTTP error closes the dialog, so the user must open it again to
                // retry.
                dialog.dismiss();
                ToastUtils.displayTextShort(mMainActivity, "登录失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("username", username);
                map.put("password", password);
                // random is a number from 0 to 99, and time is the current date formatted by
                // DateUtils down to seconds.
                map.put("random", String.valueOf(new SecureRandom().nextInt(100)));
                map.put("time", DateUtils.date2StringBySecond(new Date()));
                // auth is the MD5 of username, password, random and time joined in that order. The
                // values are read back from the map, so the hash uses the same random and time
                // that are sent.
                map.put("auth", SecurityUtils.encodeByMD5(username + password + map.get("random") + map.get("time")));
                return map;
            }
        };
        // The request goes into the shared HttpClientRequest queue under this fragment's TAG.
        HttpClientRequest.getInstance(mMainActivity).addRequest(request, TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with ButterKnife.bind in onCreateView and sets the bound view fields back to null.
        ButterKnife.unbind(this);
    }
}
