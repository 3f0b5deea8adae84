/*
 * Edition whose region ID is "release", keeping the inherited default app name.
 */
package com.quatenex.nuttywke.android.localization.impl;

import com.quatenex.nuttywke.android.localization.BasicResourse;

public class Release extends BasicResourse {

    @Override
    public String getRegionId() {
        return "release";
    }
}
