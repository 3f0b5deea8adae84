/*
 * Edition reporting region ID "release_handan" while keeping the inherited default app name.
 */
package com.quatenex.nuttywke.android.localization.impl;

import com.quatenex.nuttywke.android.localization.BasicResourse;

public class ReleaseHandan extends BasicResourse {

    @Override
    public String getRegionId() {
        return "release_handan";
    }
}
