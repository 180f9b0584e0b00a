/*
 * Keeps usage statistics in the private shared preferences file "esong" through one lazily created
 * instance. increaseUsage raises a total counter and a per-scene counter together, and
 * getUsageRatio turns them into shares for scenes 0 to 5. updatePeriod stores today's date and a
 * day count measured from a fixed start date, which getContinuingPeriod reads back.
 */
package com.dalralio.music1.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UsageLogger {
    private static final String TAG = UsageLogger.class.getSimpleName();

    private static final String PREF_LAST_TIME = "pref_last_time_used";
    private static final String PREF_CONTINUING = "pref_continuing_period";
    private static final String DATE_FORMAT = "%04d-%02d-%02d";
    /**
     * Created by the first getInstance call; later calls reuse it and ignore the context they
     * pass.
     */
    private static UsageLogger INSTANCE;
    private final SharedPreferences mPref;

    private UsageLogger(Context ctx) {
        mPref = ctx.getSharedPreferences("esong", Context.MODE_PRIVATE);
    }

    public static UsageLogger getInstance(Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new UsageLogger(ctx);
        }
        return INSTANCE;
    }

    /**
     * Both counters are written in one editor, so the total always grows with the per-scene count,
     * including for scene numbers outside 0 to 5 that getUsageRatio never reads.
     */
    public void increaseUsage(int scence) {
        String scene_key = "used_times_scene_" + scence;
        int total_used = mPref.getInt("total_times_used", 0);
        int scene_used = mPref.getInt(scene_key, 0);

        mPref.edit()
                .putInt("total_times_used", total_used + 1)
                .putInt(scene_key, scene_used + 1)
                .apply();
    }

    /**
     * Each entry is that scene's count divided by the total, e.g. 3 uses of scene 2 out of 12
     * gives 0.25; with nothing recorded the total is 0 and every entry becomes 0.0/0.0, which is
     * NaN.
     */
    public double[] getUsageRatio() {
        double[] output = new double[6]; // number of scenes

        double total = mPref.getInt("total_times_used", 0);
        for (int i = 0; i < output.length; i++) {
            double count = mPref.getInt("used_times_scene_" + i, 0);
            output[i] = count / total;
        }
        return output;
    }

    private static final String DATE_FORMATNEW = "%04d-%02d-%02d";
    public void updatePeriod() {
        Date today = new Date();
        String today_str = String.format(Locale.ENGLISH, DATE_FORMAT,
                today.getYear() + 1900, today.getMonth() + 1, today.getDate());

        String last_time_str = mPref.getString(PREF_LAST_TIME, null);

        if(last_time_str==null||!last_time_str.equals(today_str)){
            String time=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            mPref.edit()
                    .putString(PREF_LAST_TIME, time)
                    .apply();

        }
        // the period is counted in days from a fixed start date
        String begin_time="2020-04-20";

        int day=1;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date begin = new Date() ;
        try {
            begin = sdf.parse(begin_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Hours and minutes are cleared on both dates so the millisecond difference is close to
        // whole days before the division truncates it.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(begin);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        Date date1= cal1.getTime();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(new Date());
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        Date day_today=cal2.getTime();
        day_today.setHours(0);
        long time = day_today.getTime()-date1.getTime();
        // Three days after the start date the difference is 3 and 4 is stored, so the start date
        // itself counts as day 1.
        day=(int)(time/(1000*60*60*24));
        String day_str=String.format(Locale.ENGLISH, DATE_FORMAT,
                day_today.getYear() + 1900, day_today.getMonth() + 1, day_today.getDate());
        mPref.edit()
                .putString(PREF_LAST_TIME, day_str)
                .putInt(PREF_CONTINUING, day+1)
                .apply();
    }

    /**
     * Returns 1 until updatePeriod has stored a value.
     */
    public int getContinuingPeriod() {
        return mPref.getInt(PREF_CONTINUING, 1);
    }
}
