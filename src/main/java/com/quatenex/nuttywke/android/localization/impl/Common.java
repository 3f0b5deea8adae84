/*
 * Keeps all BasicResourse defaults and is also the fallback edition class.
 */
package com.quatenex.nuttywke.android.localization.impl;

import com.quatenex.nuttywke.android.localization.BasicResourse;

public class Common extends BasicResourse {
}
