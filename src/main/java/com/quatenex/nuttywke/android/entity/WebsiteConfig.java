/*
 * Describes one region's server settings as a row of the website_config table. The four column
 * constants are used by toContentValues, which writes the fields under them, and by getAllColumns.
 * getAllColumns lists them in the order the String[] constructor reads, so a row fetched with that
 * projection can be copied into an array and passed straight in. toString yields only the region
 * name.
 */
package com.quatenex.nuttywke.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class WebsiteConfig implements Serializable {
    public static final String TABLE_NAME = "website_config";
    public static final String REGION_ID = "region_id";
    public static final String REGION_NAME = "region_name";
    public static final String WEB_SERVER_URL = "web_server_url";
    public static final String CREDIT_SERVER_URL = "credit_server_url";

    private static final long serialVersionUID = -7408017994895858166L;
    // 地域ID
    private String regionId;
    // 地域名称
    private String regionName;
    // WEB SERVER URL
    private String webServerUrl;
    // CREDIT SERVER URL
    private String creditServerUrl;

    public WebsiteConfig() {
        super();
    }

    /**
     * Reads positions 0 to 3 as region ID, region name, web server URL and credit server URL. An
     * array shorter than four throws ArrayIndexOutOfBoundsException, and extra elements are
     * ignored.
     */
    public WebsiteConfig(String[] args) {
        this.regionId = args[0];
        this.regionName = args[1];
        this.webServerUrl = args[2];
        this.creditServerUrl = args[3];
    }

    public ContentValues toContentValues() {
        ContentValues cvs = new ContentValues();
        cvs.put(REGION_ID, regionId);
        cvs.put(REGION_NAME, regionName);
        cvs.put(WEB_SERVER_URL, webServerUrl);
        cvs.put(CREDIT_SERVER_URL, creditServerUrl);
        return cvs;
    }

    public static String[] getAllColumns() {
        return new String[] { REGION_ID, REGION_NAME, WEB_SERVER_URL, CREDIT_SERVER_URL };
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getWebServerUrl() {
        return webServerUrl;
    }

    public void setWebServerUrl(String webServerUrl) {
        this.webServerUrl = webServerUrl;
    }

    public String getCreditServerUrl() {
        return creditServerUrl;
    }

    public void setCreditServerUrl(String creditServerUrl) {
        this.creditServerUrl = creditServerUrl;
    }

    /**
     * Returns the region name alone, which is null for a no-arg instance until setRegionName is
     * called.
     */
    @Override
    public String toString() {
        return this.regionName;
    }
}
