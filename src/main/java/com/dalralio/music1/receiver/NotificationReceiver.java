/*
 * Handles broadcasts by reading the "pushtype" extra, checking whether any running task belongs to
 * this app's package, and then starting SplashActivity if none does or MainActivity if one does.
 * Both paths pass the push type on as the "what_push" extra. The type_* constants are the push
 * type values, and type_download is the only one compared here.
 */
package com.dalralio.music1.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalralio.music1.activity.MainActivity;
import com.dalralio.music1.activity.SplashActivity;
import com.tamsiree.rxkit.RxAppTool;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

	public final static String actionName = "com.dalralio.music1.getnotification";
	public static final String type_music = "music";// 音乐
	public static final String type_download = "download";// 下载
	public static final String type_remind = "remind";
	public static final String type_push_common = "push_common";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The value is trimmed so surrounding whitespace does not break the equals comparison.
		String pushtype = intent.getStringExtra("pushtype").trim();
		if (pushtype.equals(NotificationReceiver.type_download)) {

		}
		boolean falg = appIsRun(context);
		if (!falg) {// 应用已退出
			Intent i = new Intent(context, SplashActivity.class);
			i.putExtra("what_push", pushtype);
			// NEW_TASK is required to start an activity from a receiver's non-Activity context,
			// and CLEAR_TOP with SINGLE_TOP reuses an existing instance by clearing the activities
			// above it.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else {// 应用已启动
			Intent i = new Intent(context, MainActivity.class);
			i.putExtra("what_push", pushtype);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
	
	private boolean appIsRun(Context context){
		boolean falg=false;
		/*------------验证程序是否在后台运行------------------*/
		ActivityManager am = (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);  
		// Inspects at most 100 running tasks.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		String mPackageName = RxAppTool.getAppPackageName(context);
		for (ActivityManager.RunningTaskInfo info : list) {
			// A task counts as this app's if either its top or its base activity comes from this
			// package.
			if (info.topActivity.getPackageName().equals(mPackageName) || info.baseActivity.getPackageName().equals(mPackageName)) {
            	falg = true;
                break;
            }
        }
		/*------------end 验证程序是否在后台运行------------------*/
		return falg;
	}
}
