/*
 * Picks the localization resource once, at class initialization, by loading the class in the
 * localization.impl package named by ApplicationConfigHelper's custom edition. It then serves that
 * class's region ID and app name. For example, edition Test1 loads impl.Test1, so getRegionId
 * returns "test1". An unknown name such as Foo falls back to Common and region 999999.
 */
package com.quatenex.nuttywke.android.helper;

import com.quatenex.nuttywke.android.localization.BasicResourse;
import com.quatenex.nuttywke.android.localization.impl.Common;
import com.quatenex.nuttywke.android.util.LogUtils;

/**
 * 本地化Helper
 */
public abstract class LocalizationHelper {
    private static BasicResourse localResource = null;

    static {
        // Reading this runs ApplicationConfigHelper's static block first if it has not run yet.
        String className = ApplicationConfigHelper.getCustomEdition();
        Class<? extends BasicResourse> localClass;
        try {
            localClass = (Class<? extends BasicResourse>) Class
                    .forName("com.quatenex.nuttywke.android.localization.impl." + className);
            LogUtils.debug(LocalizationHelper.class.getName() + " = 本地资源类为：com.quatenex.nuttywke.android.localization.impl." + className);
        } catch (ClassNotFoundException e) {
            LogUtils.debug("LocalizationHelper = " + className
                    + " not founded, use Jxhl as default");
            localClass = Common.class;
        }

        // If instantiation fails, for example the class has no public no-arg constructor or is not
        // a BasicResourse, localResource stays null. getRegionId and getAppName then throw
        // NullPointerException.
        try {
            localResource = localClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LocalizationHelper() {
    }

    public static String getRegionId() {
        return localResource.getRegionId();
    }

    public static String getAppName() {
        return localResource.getAppName();
    }

}
