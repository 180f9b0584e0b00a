/*
 * Fires a reminder notification when an alarm broadcast arrives, then cancels that reminder's
 * alarm. The reminder comes from the intent extras, or else from the database by the current user
 * id and the current time. sendRemindNotification picks the sound: a recorded URI for voice number
 * 4, a packaged sound for 0 to 3, or the system default. On Android 8.0 and above it builds a
 * channel for that sound, and below that it builds the notification directly; either way it posts
 * under one fixed id. Tapping the notification sends a broadcast to NotificationReceiver.
 */
package com.dalralio.music1.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.model.RemindModel;
import com.dalralio.music1.utils.DateTimeUtil;
import com.dalralio.music1.utils.RemindAlarmUtil;
import com.dalralio.music1.utils.UserDBHelper;

import java.util.Date;

public class LoaclRemindReceiver extends BroadcastReceiver {

	public static final String extra_obj = "remindInfo";
	private RemindAlarmUtil remindAlarmUtil;
	/**
	 * Index i of this array matches voice number i; each entry is put after the package name in an
	 * android.resource URI.
	 */
	private String[] voiceStrs={"2131623938","2131623939","2131623940","2131623941"};
    
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// An intent with no extras is rejected before any lookup.
		if(bundle == null){
			Toast.makeText(context, "nothing", Toast.LENGTH_LONG).show(); 
			return;
		}
		RemindModel info = (RemindModel) bundle.getSerializable(extra_obj);
		if (info==null) {
			// Without a serialized model, the reminder is looked up by the current time as
			// "yyyy-MM-dd HH:mm:ss". Only an exact stored match is found, so a broadcast that
			// arrives a second late finds nothing.
			long currentMilion = System.currentTimeMillis();
			String mcurDateTime = DateTimeUtil.GetDateStr(new Date(
					currentMilion), "yyyy-MM-dd HH:mm:ss");
			info = UserDBHelper.getInstance(context).getRemindModel(
					MyApplication.getInstance().getVipId(), mcurDateTime);
			if (info==null) {
				Toast.makeText(context, "info == null", Toast.LENGTH_LONG).show();
				return;
			}
		} 
		sendRemindNotification(context, info);
		// The alarm is cancelled after the notification is posted, so a repeating alarm for this
		// reminder stops after its first firing.
		remindAlarmUtil = new RemindAlarmUtil(context);
		remindAlarmUtil.cancelAlarm(info.getRemindId());
	}

	public void sendRemindNotification(Context context,RemindModel info){
    	Intent intent = new Intent(NotificationReceiver.actionName);
		intent.putExtra("pushtype", "remind");
		intent.setPackage(context.getPackageName());// 8.0 以上隐式广播到不了清单注册的接收器
		// Request code 0 with FLAG_UPDATE_CURRENT means every reminder reuses one PendingIntent
		// and replaces its extras.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		//start notification
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon=R.drawable.logo;
		//notification voice
		int voice_num = info.getVoice_num();
		Uri uri;
		// Voice number 4 uses the reminder's own recorded URI. Any other number goes through
		// getSaveVoice, and an out-of-range result falls back to the system default sound.
		if (voice_num==4) {
			notification.sound=Uri.parse(info.getRecord_uri());
		} else {
			uri = getSaveVoice(voice_num, context);
			if (uri==null) {
				notification.defaults= Notification.DEFAULT_SOUND;
			}else {
				notification.sound=uri;
			}
		}

		//notification vibrator
		notification.vibrate=new long[]{0,100,200,300};
		notification.tickerText = "来自"+context.getString(R.string.app_name)+"的消息";
		notification.contentIntent = pIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0 以上通知须有渠道, 铃声由渠道决定
			// A channel's sound cannot be changed once it exists, so the sound's string form is
			// part of the channel id. Each distinct sound gets its own channel, and a null sound
			// gives the id "remindnull".
			NotificationChannel channel = new NotificationChannel("remind" + notification.sound, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
			if (notification.sound != null) channel.setSound(notification.sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
			notificationManager.createNotificationChannel(channel);
			// recoverBuilder carries over the icon, sound, vibration, ticker and content intent
			// already set on the bare Notification, then adds the channel, title and text.
			notification = Notification.Builder.recoverBuilder(context, notification).setChannelId(channel.getId())
					.setContentTitle(context.getString(R.string.app_name)).setContentText(info.getRemindContent()).build();
		} else {// 8.0 以下同样经 Builder 写入标题和提醒内容
			notification = new Notification.Builder(context).setSmallIcon(notification.icon).setAutoCancel(true)
					.setSound(notification.sound).setDefaults(notification.defaults).setVibrate(notification.vibrate)
					.setTicker(notification.tickerText).setContentIntent(pIntent)
					.setContentTitle(context.getString(R.string.app_name)).setContentText(info.getRemindContent()).build();
		}
		// The fixed id 0 makes each new reminder replace the previous one rather than stack.
		notificationManager.notify(0, notification);
	}
	
	public Uri getSaveVoice(int voiceNum,Context context){
		Uri uri =null;
		// Accepts 0 to 3 for the four entries; for example 3 yields the last entry, while 4 or -1
		// returns null.
		if (voiceNum<0||voiceNum>voiceStrs.length-1)return null;
		String voiceUri= voiceStrs[voiceNum];
		uri=Uri.parse("android.resource://" + context.getPackageName() + "/" + voiceUri);
		return uri;
	}
}
