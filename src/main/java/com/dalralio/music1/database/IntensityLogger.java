/*
 * Counts how often each intensity level is used. It keeps a running total and one counter per
 * level in the private "esong" preferences, and turns them into shares for each level. Only the
 * first getInstance call creates the instance; later calls reuse it and ignore their context.
 */
package com.dalralio.music1.database;

import android.content.Context;
import android.content.SharedPreferences;

public class IntensityLogger {
    private static final String TAG = IntensityLogger.class.getSimpleName();

    private static IntensityLogger INSTANCE;
    private final SharedPreferences mPref;

    private IntensityLogger(Context ctx) {
        mPref = ctx.getSharedPreferences("esong", Context.MODE_PRIVATE);
    }

    public static IntensityLogger getInstance(Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new IntensityLogger(ctx);
        }
        return INSTANCE;
    }

    public void increaseUsage(int intensity) {
        String intensity_key = "intensity_usage_" + intensity;
        long total_intensity = mPref.getLong("intensity_total", 0);
        long intensity_usage = mPref.getLong(intensity_key, 0);

        // Both counters rise by one in the same edit, and apply() writes them asynchronously.
        mPref.edit()
                .putLong("intensity_total", total_intensity + 1)
                .putLong(intensity_key, intensity_usage + 1)
                .apply();

    }

    public double[] getIntensityRatio() {
        // Only levels 0 to 9 are read, but any level adds to the total, so the shares can sum to
        // less than 1.
        double[] output = new double[10]; // number of intensity levels

        double total = mPref.getLong("intensity_total", 0);
        for (int i = 0; i < output.length; i++) {
            double count = mPref.getLong("intensity_usage_" + i, 0);
            // With total 4 and level 2 counted once, output[2] is 0.25. Before any use is logged,
            // total is 0 and every entry is NaN.
            output[i] = count / total;
        }
        return output;
    }
}
