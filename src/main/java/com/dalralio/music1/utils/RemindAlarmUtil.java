/*
 * Keeps stored reminders and exact wake-up alarms in step. Adding, altering and cancelling each
 * write or remove the database row and then set or clear the alarm. Every alarm is a broadcast
 * PendingIntent keyed by the reminder id, so one id always addresses the same alarm.
 * updateAllAlarm re-registers each future reminder from the stored rows, and getAllRemind returns
 * rows in firing order.
 */
package com.dalralio.music1.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.dalralio.music1.MyApplication;
import com.dalralio.music1.model.RemindModel;
import com.dalralio.music1.receiver.LoaclRemindReceiver;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地提醒: 数据存于 UserDBHelper 的 remindAlarm 表, 到时由 AlarmManager 广播给 LoaclRemindReceiver
 */
public class RemindAlarmUtil {

    private Context context;
    private AlarmManager alarmManager;
    private UserDBHelper dbHelper;

    public RemindAlarmUtil(Context context) {
        // The application context is kept, so this helper holds no reference to an Activity.
        this.context = context.getApplicationContext();
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        dbHelper = UserDBHelper.getInstance(this.context);
    }

    /** 添加提醒并设置闹钟 */
    public void addAlarm(RemindModel info, boolean recording, String record_uri) {
        if (recording) {
            info.setRecord_uri(record_uri);
        }
        String uid = MyApplication.getInstance().getVipId();
        // Reminders created with no signed-in id are stored under the literal uid "none".
        info.setUid(StringUtils.isBlank(uid) ? "none" : uid);
        long id = dbHelper.addRemindInfo(getContentValues(info));
        // The row id becomes both the reminder id and the PendingIntent request code, so it must
        // be set before setAlarm.
        info.setRemindId((int) id);
        setAlarm(info);
    }

    /** 修改提醒: 更新数据库, 取消旧闹钟, 按新时间设置 */
    public void alterAlarm(RemindModel info, boolean recording, String record_uri) {
        if (recording) {
            info.setRecord_uri(record_uri);
        }
        // Keyed by the model's existing remindId, which has to come from an earlier addAlarm.
        dbHelper.updateRemindInfo(String.valueOf(info.getRemindId()), getContentValues(info));
        // Matching ignores extras and uses the request code and target, so an intent built without
        // the model still finds the old alarm.
        alarmManager.cancel(getPendingIntent(info.getRemindId(), null));
        setAlarm(info);
    }

    /** 取消闹钟并删除该提醒 */
    public void cancelAlarm(int remindId) {
        alarmManager.cancel(getPendingIntent(remindId, null));
        dbHelper.deleteRemindInfo(String.valueOf(remindId));
    }

    /** 用户的全部提醒(uid 为空则全部), 按时间排序 */
    public List<RemindModel> getAllRemind(String uid) {
        List<RemindModel> list = dbHelper.getRemindData(uid);
        Collections.sort(list, new Comparator<RemindModel>() {
            @Override
            public int compare(RemindModel a, RemindModel b) {
                // Ascending by trigger time, so the earliest reminder comes first.
                return Long.compare(a.getLongTime(), b.getLongTime());
            }
        });
        return list;
    }

    /** 重新设置所有未到时的闹钟(重启或被杀后闹钟会丢失) */
    public void updateAllAlarm(String uid) {
        for (RemindModel info : getAllRemind(uid)) {
            // Past reminders are skipped, so re-registering does not fire alarms whose time has
            // already gone by.
            if (info.getLongTime() > System.currentTimeMillis()) {
                setAlarm(info);
            }
        }
    }

    private void setAlarm(RemindModel info) {
        // Setting an alarm for an equal PendingIntent replaces the earlier one, so re-setting the
        // same id moves the alarm rather than adding a second.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, info.getLongTime(), getPendingIntent(info.getRemindId(), info));
    }

    private PendingIntent getPendingIntent(int remindId, RemindModel info) {
        Intent intent = new Intent(context, LoaclRemindReceiver.class);
        if (info != null) {
            intent.putExtra(LoaclRemindReceiver.extra_obj, info);
        }
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per id but swaps in the newest extras, so
        // the receiver gets the latest model.
        return PendingIntent.getBroadcast(context, remindId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private ContentValues getContentValues(RemindModel info) {
        // The reminder id is left out because it is the row key, which update and delete pass
        // separately.
        ContentValues cv = new ContentValues();
        cv.put(dbHelper.remind_uid, info.getUid());
        cv.put(dbHelper.remind_fullDateTime, info.getFullDateTime());
        cv.put(dbHelper.remind_longtime, info.getLongTime());
        cv.put(dbHelper.remind_remindContent, info.getRemindContent());
        cv.put(dbHelper.remind_voice, info.getVoice_num());
        cv.put(dbHelper.record_uri, info.getRecord_uri());
        cv.put(dbHelper.record_name, info.getRecord_name());
        return cv;
    }
}
