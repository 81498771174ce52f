/*
 * Converts dp to pixels with the system density, rounding: 10 dp at density 2.75 gives 28.
 */
package com.fenvabex.utils;

import android.content.res.Resources;

public final class ConvertUtils {
    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
