/*
 * Reports the app's version code, version name and application icon through VersionUtils. It uses
 * the application context that instance stores on the single shared object, so instance must run
 * before any getter.
 */
package com.quatenex.nuttywke.android.model;

import android.content.Context;

import com.quatenex.littleapple.utils.VersionUtils;

public class SystemConfigModel
{
  private static final SystemConfigModel systemConfig = new SystemConfigModel();
  private Context context;

  private SystemConfigModel()
  {

  }

  public static SystemConfigModel instance(Context context)
  {
    systemConfig.context = context.getApplicationContext();
    return systemConfig;
  }

  public int getVersionCode()
  {
    return VersionUtils.getVersionCode(context);
  }

  public int getApplicationIcon()
  {
    return VersionUtils.getApplicationIcon(context);
  }

  public String getVersionName()
  {
    return VersionUtils.getVersionName(context);
  }
}
