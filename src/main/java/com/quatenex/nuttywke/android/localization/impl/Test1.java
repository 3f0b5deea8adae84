/*
 * Edition whose region ID is "test1", keeping the inherited default app name.
 */
package com.quatenex.nuttywke.android.localization.impl;

import com.quatenex.nuttywke.android.localization.BasicResourse;

public class Test1 extends BasicResourse {

    @Override
    public String getRegionId() {
        return "test1";
    }
}
