/*
 * Runs one countdown at a time and reports it by broadcast. A "start" intent reads a duration in
 * seconds and replaces any running timer; the timer broadcasts the remaining milliseconds on each
 * tick and 0 at the end, then stops the service. The timer is the only state, and onDestroy
 * cancels it so no broadcasts follow a stop.
 */
package com.dalralio.music1.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;

/**
 * 电刺激疗程倒计时服务
 * 以 action "start" 启动, "duration" 为剩余秒数 (int 或 long);
 * 每秒广播一次 "your_package_name.countdown_br", "countdown" 为剩余毫秒, 到 0 时停止
 */
public class CountDownService extends Service {

    public static final String COUNTDOWN_BR = "your_package_name.countdown_br";

    private CountDownTimer mTimer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "start".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // Any Number extra is accepted, so Integer 90 and Long 90L both become 90 s; a missing
            // or non-numeric extra gives 0, which finishes at once with a single 0 broadcast.
            Object duration = extras == null ? null : extras.get("duration");
            long seconds = duration instanceof Number ? ((Number) duration).longValue() : 0;

            // Cancelling first keeps a second start from leaving two timers broadcasting at once.
            if (mTimer != null) {
                mTimer.cancel();
            }
            // Ticks use a 1000 ms interval but carry the actual remaining milliseconds, which need
            // not be exact multiples of 1000.
            mTimer = new CountDownTimer(seconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    sendCountDown(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    sendCountDown(0);
                    stopSelf();
                }
            }.start();
        }
        // NOT_STICKY means the system does not recreate the service after killing the process, so
        // a countdown is not resumed.
        return START_NOT_STICKY;
    }

    private void sendCountDown(long millis) {
        Intent intent = new Intent(COUNTDOWN_BR);
        intent.putExtra("countdown", millis);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
