/*
 * Edition whose region ID is "test2", keeping the inherited default app name.
 */
package com.quatenex.nuttywke.android.localization.impl;

import com.quatenex.nuttywke.android.localization.BasicResourse;

public class Test2 extends BasicResourse {

    @Override
    public String getRegionId() {
        return "test2";
    }
}
