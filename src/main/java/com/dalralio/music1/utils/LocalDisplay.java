/*
 * Caches screen height and density in static fields after init(), and converts dp to px either
 * from those fields or from a given Context.
 */
package com.dalralio.music1.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp/px 换算, 在 MyApplication 中 init
 */
public class LocalDisplay {
    public static int SCREEN_HEIGHT_PIXELS;
    /**
     * Defaults to 1, so dp2px called before init() returns the dp value rounded.
     */
    public static float SCREEN_DENSITY = 1;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SCREEN_HEIGHT_PIXELS = dm.heightPixels;
        SCREEN_DENSITY = dm.density;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return (int) (dp * SCREEN_DENSITY + 0.5f);
    }
}
