/*
 * Checks a server for the newest app version and tells the caller whether to upgrade. upgrade
 * queues a Volley JSON request. On success, the reply's versionCode, updateText and apkUrl fill a
 * VersionConfig, whose code is compared with the locally stored one to call upgradeApplication or
 * unUpgrade. A network failure calls onError. A JSONException is only printed, so in that case the
 * listener gets no callback.
 */
package com.quatenex.nuttywke.android.updater;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quatenex.littleapple.http.voghttp.HttpClientRequest;
import com.quatenex.nuttywke.android.common.VersionConfig;
import com.quatenex.nuttywke.android.helper.ApplicationConfigHelper;
import com.quatenex.nuttywke.android.model.SystemConfigModel;
import com.quatenex.nuttywke.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Upgrade {
    private static final String TAG = "Upgrade";
    private Context mContext;
    private SystemConfigModel systemConfig = null;

    public Upgrade(Context context) {
        this.mContext = context;
        // The local version source is fetched once here and read again each time a response
        // arrives.
        this.systemConfig = SystemConfigModel.instance(mContext);
    }

    public void upgrade(final UpgradeListener upgradeListener) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApplicationConfigHelper.getUpgradeCheckUrl(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.debug(response.toString());
                try {
                    VersionConfig versionConfig = new VersionConfig();
                    // versionCode arrives as a string and is parsed to an int; needForceUpdate is
                    // always false on this path.
                    versionConfig.setVersionCode(Integer.valueOf(response.getString("versionCode")));
                    versionConfig.setUpdateText(response.getString("updateText"));
                    versionConfig.setApkUrl(response.getString("apkUrl"));
                    versionConfig.setNeedForceUpdate(false);
                    LogUtils.debug("Upgrade = 服务器上取得主版本号：" + versionConfig.getVersionCode());
                    LogUtils.debug("Upgrade = 本地主版号：" + String.valueOf(systemConfig.getVersionCode()));
                    // Only a strictly higher server code means an upgrade: server 12 against local
                    // 11 calls upgradeApplication, while 11 against 11 calls unUpgrade.
                    if (versionConfig.getVersionCode() > systemConfig.getVersionCode()) {
                        upgradeListener.upgradeApplication(versionConfig);
                    } else {
                        upgradeListener.unUpgrade(versionConfig);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug("Upgrade = 获取版本更新信息失败");
                upgradeListener.onError(error);
            }
        });
        // The request is handed to the HttpClientRequest instance under TAG; the listener is only
        // called from the Volley callbacks above.
        HttpClientRequest.getInstance(mContext).addRequest(jsonObjectRequest, TAG);
    }


    public interface UpgradeListener {
        void upgradeApplication(VersionConfig versionConfig);

        void unUpgrade(VersionConfig versionConfig);

        void onError(VolleyError error);
    }

}
