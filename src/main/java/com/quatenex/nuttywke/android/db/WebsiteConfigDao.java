/*
 * Persists website_config rows keyed by region id, each with a region name, web server url and
 * credit server url. Adds go in as one batch of ContentValues, and updates run one per config,
 * matched on region_id. Reads go through the inherited query helper with a private row mapper.
 * getAllWebsiteConfigsMap builds on getAllWebsiteConfigs to index the configs by region id.
 */
package com.quatenex.nuttywke.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quatenex.littleapple.db.BasicDao;
import com.quatenex.littleapple.db.callback.MultiRowMapper;
import com.quatenex.nuttywke.android.entity.WebsiteConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebsiteConfigDao extends BasicDao {
	
	public WebsiteConfigDao(Context context){
	}
	
	public void removeAllWebsiteConfigs(){
		delete("website_config", null, null);
	}
	
	public void addWebsiteConfigs(WebsiteConfig... websiteConfigs){
		// Null or empty input returns early, so insertBatch is not called with an empty list.
		if(websiteConfigs == null || websiteConfigs.length == 0){
			return;
		}
		List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
		for(WebsiteConfig websiteConfig : websiteConfigs){
			contentValuesList.add(websiteConfig.toContentValues());
		}
		insertBatch("website_config", null, contentValuesList);
	}
	
	public void modifyWebsiteConfigs(WebsiteConfig... websiteConfigs){
		if(websiteConfigs == null || websiteConfigs.length == 0){
			return;
		}
		for(WebsiteConfig websiteConfig : websiteConfigs){
			ContentValues values = websiteConfig.toContentValues();
			// region_id 不能修改
			values.remove("region_id");
			// region_id serves as the where key; a config whose region id is not in the table
			// updates nothing.
			update("website_config", values, "region_id" 
					+ "=?", new String[]{websiteConfig.getRegionId()});
		}
	}
	
	/**
	 * Copies region_id, region_name, web_server_url and credit_server_url from the current cursor
	 * row into a new WebsiteConfig.
	 */
	private class WebsiteConfigRowMapper implements MultiRowMapper<WebsiteConfig>{

		@Override
		public WebsiteConfig mapRow(Cursor cursor, int rowNum)
				throws SQLException {
			WebsiteConfig websiteConfig = new WebsiteConfig();
			String regionId = cursor.getString(cursor.getColumnIndex("region_id"));
			websiteConfig.setRegionId(regionId);
			websiteConfig.setRegionName(cursor.getString(cursor.getColumnIndex("region_name")));
			websiteConfig.setWebServerUrl(cursor.getString(cursor.getColumnIndex("web_server_url")));
			websiteConfig.setCreditServerUrl(cursor.getString(cursor.getColumnIndex("credit_server_url")));
			return websiteConfig;
		}
	}
	
	public List<WebsiteConfig> getAllWebsiteConfigs(){
		return query("website_config", WebsiteConfig.getAllColumns(), 
				null, null, null, null, null, new WebsiteConfigRowMapper());
	}
	
	public Map<String, WebsiteConfig> getAllWebsiteConfigsMap(){
		Map<String, WebsiteConfig> regionId2WebsiteConfigMap = new HashMap<String, WebsiteConfig>();
		List<WebsiteConfig> websiteConfigList = getAllWebsiteConfigs();
		// Null entries are skipped; if two configs share a region id, the later one in the list
		// replaces the earlier.
		for(WebsiteConfig websiteConfig : websiteConfigList){
			if(websiteConfig != null){
				regionId2WebsiteConfigMap.put(websiteConfig.getRegionId(), websiteConfig);
			}
		}
		return regionId2WebsiteConfigMap;
	}
}
