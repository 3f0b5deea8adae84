/*
 * Gives each page hosted in MainActivity a typed reference to its host and the site configuration
 * for the current region. Both are filled in when the fragment attaches, so they are null before
 * that.
 */
package com.quatenex.nuttywke.android.activity.fragment;

import android.app.Fragment;
import android.content.Context;

import com.quatenex.nuttywke.android.activity.MainActivity;
import com.quatenex.nuttywke.android.entity.WebsiteConfig;
import com.quatenex.nuttywke.android.helper.LocalizationHelper;
import com.quatenex.nuttywke.android.model.WebsiteConfigModel;

/**
 * MainActivity 中各页面的基类
 */
public class BaseFragment extends Fragment {
    protected MainActivity mMainActivity;
    protected WebsiteConfig websiteConfig;

    public BaseFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast means these fragments may only be attached to a MainActivity; any other host
        // throws ClassCastException here.
        mMainActivity = (MainActivity) context;
        websiteConfig = WebsiteConfigModel.instance(mMainActivity).getWebsiteConfig(LocalizationHelper.getRegionId());
    }

    /**
     * 返回键: 页面自己处理了返回 true
     */
    public boolean onBackPressed() {
        // Returning false by default leaves back handling to the host.
        return false;
    }
}
