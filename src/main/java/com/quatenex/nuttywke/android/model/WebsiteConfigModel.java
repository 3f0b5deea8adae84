/*
 * Reads, replaces and searches the stored WebsiteConfig list through WebsiteConfigDao, using the
 * application context set by instance, which must be called first. The region lookup loads the
 * whole list and scans it in memory.
 */
package com.quatenex.nuttywke.android.model;

import android.content.Context;

import com.quatenex.nuttywke.android.db.WebsiteConfigDao;
import com.quatenex.nuttywke.android.entity.WebsiteConfig;

import java.util.List;

public class WebsiteConfigModel
{
  private static final WebsiteConfigModel websiteConfigModel = new WebsiteConfigModel();
  private Context context;

  private WebsiteConfigModel()
  {
  }

  public static WebsiteConfigModel instance(Context context)
  {
    websiteConfigModel.context = context.getApplicationContext();
    return websiteConfigModel;
  }

  public List<WebsiteConfig> getAllWebsiteConfigs()
  {
    WebsiteConfigDao websiteConfigDao = new WebsiteConfigDao(context);
    return websiteConfigDao.getAllWebsiteConfigs();
  }

  /**
   * Returns the first config whose regionId equals the argument, or null when regionId is null or
   * nothing matches. For stored regions A, B, B and the argument B, the element at index 1 is
   * returned.
   */
  public WebsiteConfig getWebsiteConfig(String regionId)
  {
    WebsiteConfig websiteConfig = null;
    if (regionId != null)
    {
      List<WebsiteConfig> websiteConfigList = getAllWebsiteConfigs();

      for (int i = 0, len = websiteConfigList.size(); i < len; i++)
      {
        // Calling equals on the argument rather than on the stored value means a config whose
        // regionId is null is just skipped.
        if (regionId.equals(websiteConfigList.get(i).getRegionId()))
        {
          websiteConfig = websiteConfigList.get(i);
          break;
        }
      }
    }

    return websiteConfig;
  }

  public void removeAllWebsiteConfigs()
  {
    WebsiteConfigDao websiteConfigDao = new WebsiteConfigDao(context);
    websiteConfigDao.removeAllWebsiteConfigs();
  }

  public void addWebsiteConfigs(WebsiteConfig... websiteConfigs)
  {
    WebsiteConfigDao websiteConfigDao = new WebsiteConfigDao(context);
    websiteConfigDao.addWebsiteConfigs(websiteConfigs);
  }
}
