/*
 * Splash screen that fades in and then routes to MainActivity. With no network it goes straight
 * there. With a network it loads the cached login user, decodes its stored password and asks
 * Upgrade whether a new version exists. A new version opens an update dialog through ApkUpdater.
 * No new version leads to an automatic login with the saved credentials when both are present. A
 * version-check error shows a toast and moves on. The login POST to checkLogin.htm saves the
 * returned user on success, and every outcome ends in MainActivity.
 */
package com.quatenex.nuttywke.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.quatenex.littleapple.http.voghttp.HttpClientRequest;
import com.quatenex.littleapple.utils.ContextUtils;
import com.quatenex.littleapple.utils.DateUtils;
import com.quatenex.littleapple.utils.SecurityUtils;
import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.littleapple.utils.Validators;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.BaseActivity;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.common.VersionConfig;
import com.quatenex.nuttywke.android.entity.LoginUser;
import com.quatenex.nuttywke.android.entity.WebsiteConfig;
import com.quatenex.nuttywke.android.helper.ApplicationConfigHelper;
import com.quatenex.nuttywke.android.helper.LocalizationHelper;
import com.quatenex.nuttywke.android.model.LoginUserModel;
import com.quatenex.nuttywke.android.model.WebsiteConfigModel;
import com.quatenex.nuttywke.android.updater.ApkUpdateConfig;
import com.quatenex.nuttywke.android.updater.ApkUpdater;
import com.quatenex.nuttywke.android.updater.Upgrade;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideActivity extends BaseActivity {
    public static final String TAG = "GuideActivity";
    /**
     * Set in onCreate with the password already decoded, then read later by the unUpgrade
     * callback, so the value must be assigned before upgrade() is called.
     */
    private LoginUser loginUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this,R.layout.guide,null);
        setContentView(view);
        // Fades the whole layout from 30% to full opacity over 2000 ms.
        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(2000);
        view.startAnimation(aa);


        // Without a network, both the version check and the automatic login are skipped.
        if (!ContextUtils.hasNetwork(this)){
            gotoActivity(MainActivity.class);
        }else{
            loginUser= NuttywkeApplication.getLoginUser(this);
            // Replaces the stored password form with the result of decodeBySelf, so the empty
            // check in unUpgrade and the login request both use the decoded value.
            String password=SecurityUtils.decodeBySelf(loginUser.getPassword());
            loginUser.setPassword(password);
            //检查更新
            Upgrade upgrade = new Upgrade(this);
            upgrade.upgrade(new Upgrade.UpgradeListener() {
                @Override
                public void upgradeApplication(VersionConfig versionConfig) {

                    upgradeApp(versionConfig);
                }

                @Override
                public void unUpgrade(VersionConfig versionConfig) {
                   // A missing user name or password skips automatic login and opens the main
                   // screen unauthenticated.
                   if (Validators.isEmpty(loginUser.getUserName())||Validators.isEmpty(loginUser.getPassword())){
                       gotoActivity(MainActivity.class);
                   }else{
                       login(loginUser.getUserName(),loginUser.getPassword());
                   }

                }

                @Override
                public void onError(VolleyError volleyError) {
                    ToastUtils.displayTextShort(GuideActivity.this,"获取版本信息失败");
                    gotoActivity(MainActivity.class);
                }
            });
        }
    }

    /**
     * Builds the dialog and download settings for ApkUpdater; the cancel button wording depends on
     * whether the update is forced.
     */
    private void upgradeApp(final VersionConfig versionConfig){
        LogUtils.debug("GuideActivity = 检查到新版本，提示升级");
        ApkUpdateConfig config = new ApkUpdateConfig();

        config.alertDialogTitle="升级提示";
        if(versionConfig.isNeedForceUpdate()){
            config.alertDialogCancelBtnText="取消退出";
        }else{
            config.alertDialogCancelBtnText="暂不升级";
        }
        // The message is replaced only when the server sent update text; otherwise ApkUpdateConfig
        // keeps its own message.
        if(!Validators.isEmpty(versionConfig.getUpdateText())){
            config.alertDialogMessage=versionConfig.getUpdateText();
        }
        config.setAlertDialogListener(new ApkUpdateConfig.AlertDialogListener() {
            @Override
            public boolean onChoiceOk() {
             return false;
            }
            @Override
            public boolean onChoiceCancel() {
                // With a forced update, cancelling closes this screen without ever opening
                // MainActivity; with an optional update the user continues into the app.
                if(versionConfig.isNeedForceUpdate()){
                    finish();
                }else{
                    gotoActivity(MainActivity.class);
                }
                return false;
            }
        });
        // Cancelling the download progress also continues into MainActivity.
        config.setProgressListener(new ApkUpdateConfig.ProgressListener() {
            @Override
            public boolean cancel(DialogInterface dialogInterface) {
                LogUtils.debug("GuideActivity = 你已取消更新~");
                gotoActivity(MainActivity.class);
                return false;
            }
        });

        // Downloads from the URL in the version config to a fixed file name under UPDATE_APK_PATH.
        ApkUpdater.update(this, versionConfig.getApkUrl(), StorageDirectory.UPDATE_APK_PATH +"nuttywke-android.apk", null, config);
    }
    /**
     * Only starts the target; it does not call finish, so this activity stays beneath it in the
     * back stack.
     */
    private void gotoActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
    }

    public void login(final String userName,final String password){
        // The server base URL is chosen by the current region id, and "checkLogin.htm" is appended
        // to it.
        WebsiteConfig websiteConfig= WebsiteConfigModel.instance(this).getWebsiteConfig(LocalizationHelper.getRegionId());


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                websiteConfig.getWebServerUrl() + "checkLogin.htm",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            LogUtils.debug(response.toString());
                            // On success, "message" holds the user as a JSON object; on failure it
                            // holds a text that is shown as a toast, so the two branches read the
                            // same key as different types.
                            if (!jsonObject.getBoolean("iserror")) {
                                JSONObject message= jsonObject.getJSONObject("message");

                               LoginUser loginUser= new Gson().fromJson(message.toString(),LoginUser.class);
                                // The parsed user's password is overwritten with the one sent, so
                                // the saved record and LoginUserModel hold that value.
                                loginUser.setPassword(password);
                                ApplicationConfigHelper.setLastLoginUserInfo(GuideActivity.this,  loginUser);
                                ApplicationConfigHelper.setLastLoginAccountId(GuideActivity.this,  loginUser.getId());
                                LoginUserModel.instance(GuideActivity.this).addLoginUser(loginUser);


                            } else {
                                ToastUtils.displayTextShort(GuideActivity.this,jsonObject.getString("message"));
                            }
                            // Reached after either branch, so a rejected login still opens
                            // MainActivity.
                            gotoActivity(MainActivity.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed or unexpected response also continues to MainActivity
                            // instead of leaving the user on the splash screen.
                            gotoActivity(MainActivity.class);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or server errors are logged, then the app continues to MainActivity and
                // shows a failure toast.
                LogUtils.debug("登录失败"+volleyError.toString())   ;
                gotoActivity(MainActivity.class);
                ToastUtils.displayTextShort(GuideActivity.this,"登录失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("username", userName);
                parameters.put("password", password);

                //随机数参数
                parameters.put("random", String.valueOf(new SecureRandom().nextInt(100)));
                //当前时间参数
                parameters.put("time", DateUtils.date2StringBySecond(new Date()));

                // auth is the MD5 of username, password, random and time joined in that order; for
                // example, user "a", password "b", random "7" and time T give MD5("ab7" + T).
                parameters.put("auth", SecurityUtils.encodeByMD5(userName + password
                        + parameters.get("random") + parameters.get("time")));

                return parameters;
            }
        };

        // Queued under this activity's TAG through the shared HttpClientRequest instance.
        HttpClientRequest.getInstance(this).addRequest(stringRequest, GuideActivity.TAG);

    }
}
