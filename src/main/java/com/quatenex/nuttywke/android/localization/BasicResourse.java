/*
 * Supplies the default region ID 999999 and app name; edition subclasses override getRegionId.
 */
package com.quatenex.nuttywke.android.localization;

/**
 * 基本资源
 */
public class BasicResourse {
    protected String REGION_ID = "999999";
    protected String APP_NAME = "微课学习";

    public String getRegionId() {
        return REGION_ID;
    }

    public String getAppName() {
        return APP_NAME;
    }
}
