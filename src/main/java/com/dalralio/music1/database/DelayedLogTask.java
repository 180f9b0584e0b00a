/*
 * Timer task that, when it runs, records one use of its intensity level through the shared
 * IntensityLogger.
 */
package com.dalralio.music1.database;

import android.content.Context;

import java.util.TimerTask;

public class DelayedLogTask extends TimerTask {
    private final int mIntensity;
    private final Context mCtx;

    public DelayedLogTask(int intensity, Context ctx) {
        mIntensity = intensity;
        mCtx = ctx;
    }

    @Override
    public void run() {
        IntensityLogger.getInstance(mCtx).increaseUsage(mIntensity);
    }
}
