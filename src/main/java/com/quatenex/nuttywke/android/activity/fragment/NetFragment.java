/*
 * Placeholder page shown instead of another page while there is no network. It remembers that
 * page's tag and, when tapped, shows that page again if a network has come back.
 */
package com.quatenex.nuttywke.android.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatenex.littleapple.utils.ContextUtils;
import com.quatenex.nuttywke.R;

/**
 * 无网络页面: 点击后网络可用时显示原来要打开的页面
 */
public class NetFragment extends BaseFragment {
    private String oldFragmentTag;

    public NetFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_net, container, false);
        // The listener sits on the root view, so a tap anywhere on the page retries. With no
        // network the tap does nothing and the page stays.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextUtils.hasNetwork(mMainActivity)) {
                    mMainActivity.showFragment(oldFragmentTag);
                }
            }
        });
        return view;
    }

    /**
     * Must be set before the user taps, because the click handler passes on whatever tag is
     * stored.
     */
    public void setOldFragmentTag(String oldFragmentTag) {
        this.oldFragmentTag = oldFragmentTag;
    }
}
