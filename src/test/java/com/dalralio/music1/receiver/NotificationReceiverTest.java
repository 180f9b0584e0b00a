/*
 * Checks that the broadcast from tapping a notification starts SplashActivity when the system
 * lists no task of the app, and starts MainActivity with FLAG_ACTIVITY_NEW_TASK once a task of
 * MainActivity is listed; both starts carry the pushtype value as what_push.
 */
package com.dalralio.music1.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.activity.MainActivity;
import com.dalralio.music1.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Tapping a notification (its broadcast to NotificationReceiver) opens the app. */
public class NotificationReceiverTest extends AppTestBase {

    @Test
    public void tapOpensSplashWhenNotRunningElseMain() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the broadcast inside the app's package; the same intent object is sent
        // in both steps.
        Intent tap = new Intent(NotificationReceiver.actionName).putExtra("pushtype", "remind")
                .setPackage(app.getPackageName());

        // 应用已退出: 从启动页进入
        app.sendBroadcast(tap);
        // Robolectric delivers the broadcast through the main looper, so it is idled before the
        // started activity is read.
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("remind", started.getStringExtra("what_push"));

        // 应用在运行 (系统的任务列表里有它): 回到 MainActivity
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Top and base are both set, so the task looks like the app's own whichever field the
        // receiver inspects.
        task.topActivity = task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        app.sendBroadcast(tap);
        idle();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("remind", started.getStringExtra("what_push"));
        // The mask checks only that NEW_TASK is set and ignores any other flags on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
