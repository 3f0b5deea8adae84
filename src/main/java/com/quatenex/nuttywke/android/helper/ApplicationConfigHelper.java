/*
 * Exposes app-wide settings from two sources. Build-time values are read once from the
 * applicationConfig.properties classpath resource in the static block. The last-login account ID
 * and user profile are kept in preferences through PreferenceModel, opened for the given Context
 * on each call. The set methods write these login values, the get methods read them and the delete
 * methods remove them, with the profile stored as one JSON string. Region lookup goes to
 * LocalizationHelper, which in turn reads the custom edition from here.
 */
package com.quatenex.nuttywke.android.helper;

import android.content.Context;

import com.quatenex.littleapple.utils.SecurityUtils;
import com.quatenex.littleapple.utils.sharepreference.PreferenceModel;
import com.quatenex.littleapple.utils.sharepreference.helper.Types;
import com.quatenex.nuttywke.android.entity.LoginUser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApplicationConfigHelper {

    // 最后一次登录的账号ID
    private static final String LAST_LOGIN_ACCOUNT_ID = "last.login.account.id";
    // 最后一次登录的用户信息
    private static final String LAST_LOGIN_USER_INFO = "last.login.user.info"; 
    
    /**
     * Keys looked up in applicationConfig.properties by the static block.
     */
    private static final String KEY_UPGRADE_CHECK_URL = "upgrade.check.url";
    private static final String KEY_CUSTOM_EDITION = "app.custom.edition";
    private static final String KEY_IS_DEV_MODE = "app.devMode";

    /**
     * Set once by the static block. The default "Common" makes LocalizationHelper load the base
     * localization class.
     */
    private static String customEdition = null;
    private static boolean isDevMode;
    // 升级地址
    private static String upgradeCheckUrl;

    static {
        // 读取应用配置
        Properties p = new Properties();
        // On IOException the properties stay empty, so the defaults below apply: edition Common,
        // dev mode off and no upgrade URL.
        try (InputStream in = ApplicationConfigHelper.class.getResourceAsStream("/applicationConfig.properties")) {
            p.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        customEdition  = p.getProperty(KEY_CUSTOM_EDITION, "Common");
        String devMode = p.getProperty(KEY_IS_DEV_MODE, "false");
        // Only the exact strings "1" and "true" turn dev mode on. "TRUE", "yes" or a missing key
        // leave it off.
        isDevMode = "1".equals(devMode) || "true".equals(devMode);
        upgradeCheckUrl = p.getProperty(KEY_UPGRADE_CHECK_URL);
    }

    private ApplicationConfigHelper() {

    }
    
    /**
     * 获取客户定制版
     * 
     * @return
     */
    public static String getCustomEdition() {
        return customEdition;
    }

    /**
     * 获取最后一次登录的账号ID
     * 
     * @param context
     * @return
     */
    public static String getLastLoginAccountId(Context context) {
        // Returns an empty string, not null, when no ID has been saved or it was deleted.
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        return (String) preferenceModel.getSystemProperties(LAST_LOGIN_ACCOUNT_ID, "",
                Types.STRING);
    }

    /**
     * 设置最后一次登录的账号ID
     * 
     * @param context
     * @param accountId
     */
    public static void setLastLoginAccountId(Context context, String accountId) {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        preferenceModel.saveSystemProperties(LAST_LOGIN_ACCOUNT_ID, accountId, Types.STRING);
    }

    public static void deleteLastLoginAccountId(Context context) {
        PreferenceModel.instance(context).removeSystemProperties(LAST_LOGIN_ACCOUNT_ID);
    }

    /**
     * Rebuilds a LoginUser from the JSON written by setLastLoginUserInfo. Every field is optional
     * except ownerType.
     */
    public static LoginUser getLastLoginUserInfo(Context context) {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        // The default "{}" parses and gives a LoginUser without values. A key that was saved
        // without a value (org.json drops null values) reads back as null.
        String userInfo = (String) preferenceModel.getSystemProperties(LAST_LOGIN_USER_INFO, "{}",
                Types.STRING);
        LoginUser loginUser = new LoginUser();
        try {
            JSONObject userJson = new JSONObject(userInfo);
            loginUser.setId(userJson.optString("id", null));
            loginUser.setUserName(userJson.optString("userName", null));
            // Reads back the stored encoded form unchanged, with no decoding here.
            loginUser.setPassword(userJson.optString("password", null));
            loginUser.setUnitId(userJson.optString("unitId", null));
            loginUser.setUnitName(userJson.optString("unitName", null));
            loginUser.setRealName(userJson.optString("realName", null));
            loginUser.setOwnerType(userJson.getInt("ownerType"));
            loginUser.setAvatarUrl(userJson.optString("avatarUrl", null));
        } catch (JSONException e) {
            // A missing or non-integer ownerType discards the fields already set. The caller gets
            // an empty LoginUser, never a partly filled one.
            loginUser = new LoginUser();
        }
        return loginUser;
    }

    public static void setLastLoginUserInfo(Context context, LoginUser loginUser) {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
    	JSONObject userJson = new JSONObject();
        try {
        	// org.json drops a key whose value is null; such a value reads back as null.
        	userJson.put("id", loginUser.getId());
        	userJson.put("unitId", loginUser.getUnitId());
        	userJson.put("userName", loginUser.getUserName());
        	// Stores the value returned by SecurityUtils.encodeBySelf rather than the raw
        	// password, so getLastLoginUserInfo hands back that encoded value.
        	userJson.put("password", SecurityUtils.encodeBySelf(loginUser.getPassword()));
        	userJson.put("unitName", loginUser.getUnitName());
        	userJson.put("realName", loginUser.getRealName());
        	// Must be written, because the reader's getInt fails without it and then returns an
        	// empty LoginUser.
        	userJson.put("ownerType", loginUser.getOwnerType());
        	userJson.put("avatarUrl", loginUser.getAvatarUrl());
        	// Saving sits inside the try, so a JSONException from any put leaves the previously
        	// saved profile in place.
        	preferenceModel.saveSystemProperties(LAST_LOGIN_USER_INFO, userJson.toString(), 
                    Types.STRING);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void deleteLastLoginUserInfo(Context context) {
        PreferenceModel.instance(context).removeSystemProperties(LAST_LOGIN_USER_INFO);
    }
    /**
     * 获取最后一次登录的地区ID
     * 
     * @return
     */
    public static String getLastLoginRegionId() {
        // Comes from the edition class chosen by LocalizationHelper, not from preferences, so it
        // does not change with the last login.
        return LocalizationHelper.getRegionId();
    }

    /**
     * 判断是否开发模式
     * @return
     */
    public static boolean isDevMode() {
        return isDevMode;
    }

    /**
     * Null when the properties file has no upgrade.check.url entry.
     */
    public static String getUpgradeCheckUrl() {
        return upgradeCheckUrl;
    }
}
