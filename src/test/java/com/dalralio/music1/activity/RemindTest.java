/*
 * Drives the reminder flow end to end: a logged-in member opens the reminder list from the 我的 tab
 * and adds two reminders through AddRemind and its date and time dialogs. One reminder gets a
 * built-in tone and the other a fresh recording. The test then checks the list, the alarms held by
 * ShadowAlarmManager, the notification raised when the first alarm fires, and the deletion of the
 * second reminder. Each next screen is built from the intent its parent started, and returnTo
 * hands the child's result back by hand. Every click that finishes a screen must therefore be
 * followed by returnTo before the parent is checked.
 */
package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.R;
import com.dalralio.music1.model.RemindModel;
import com.dalralio.music1.receiver.LoaclRemindReceiver;
import com.dalralio.music1.receiver.NotificationReceiver;
import com.dalralio.music1.utils.UserDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Reminders from the 我的 tab (list, add with a voice or a recording, alarm, notification, delete). */
public class RemindTest extends AppTestBase {
    /**
     * Application context used for system services, the package name in the tone URI and the
     * reminder database.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system AlarmManager: it records each alarm the app sets or cancels, so the
     * test can count, inspect and fire alarms without waiting for real time.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Runs before the test so that every MediaPlayer the tone screen creates has media info for
     * its data source; the zero second argument is the preparation delay.
     */
    @Before
    public void setUp() {
        // 扬声器/解码器的替身: 试听的铃声都当作 1 秒的音频
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * One long scenario, because each step depends on the rows and alarms the previous step left
     * behind; the order add, list, fire, reopen, delete has to be kept.
     */
    @Test
    public void addListFireAndDeleteReminders() {
        logIn(newMember("123456"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = me(main);
        assertEquals("我的提醒", text(me, R.id.textView_wodetixing));
        me.findViewById(R.id.textView_wodetixing).performClick();
        RepertoryRemind list = next(main, RepertoryRemind.class);
        // With nothing stored the empty-state view is visible; it is checked as GONE after two
        // saves and as VISIBLE again after the deletion.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_nodata).getVisibility());

        // 提醒 1: 一分钟后, 铃声 "竖琴" (SelectVoiceActivity)
        Calendar inAMinute = Calendar.getInstance();
        // Seconds and milliseconds are cleared so the time is one the pickers can express; the
        // alarm trigger time is later compared to this value to the millisecond, e.g. 10:15:42.318
        // becomes 10:16:00.000.
        inAMinute.set(Calendar.SECOND, 0);
        inAMinute.set(Calendar.MILLISECOND, 0);
        inAMinute.add(Calendar.MINUTE, 1);
        AddRemind add = openAddRemind(list, inAMinute, "该做声治疗了");
        add.findViewById(R.id.ll_sing).performClick();
        // Kept as a controller rather than just built, because the screen is later driven through
        // pause, stop and destroy to check that its players are released.
        ActivityController<SelectVoiceActivity> voiceScreen =
                Robolectric.buildActivity(SelectVoiceActivity.class, shadowOf(add).getNextStartedActivity()).setup();
        SelectVoiceActivity voice = voiceScreen.get();
        List<MediaPlayer> tones = new ArrayList<>();
        // From here on every MediaPlayer created, one per previewed tone, is collected so its
        // final state can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> tones.add(player));
        shadowOf((ListView) voice.findViewById(R.id.lv_voice)).performItemClick(2);
        // Item 2 is previewed first and item 1 last; the label and the notification sound both
        // expect the harp tone, so the last click is the one that counts.
        shadowOf((ListView) voice.findViewById(R.id.lv_voice)).performItemClick(1);
        voice.findViewById(R.id.iv_left).performClick();
        // The left arrow has finished the tone screen; returnTo delivers its result to AddRemind,
        // which fills tv_sing from it.
        returnTo(add, voice);
        assertEquals("竖琴", text(add, R.id.tv_sing));
        // 离开后试听过的铃声都已释放
        voiceScreen.pause().stop().destroy();
        // Two clicks created two players, and both must be in END, the state after release, once
        // the screen has been destroyed.
        assertEquals(2, tones.size());
        for (MediaPlayer tone : tones) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(tone).getState());
        }
        save(list, add);

        // 提醒 2: 两分钟后, 用自己的录音 (SelectVoiceActivity -> RecordMusicActivity, 麦克风由 MediaRecorder 的 shadow 代替)
        Calendar later = (Calendar) inAMinute.clone();
        later.add(Calendar.MINUTE, 1);
        add = openAddRemind(list, later, "戴上耳机");
        add.findViewById(R.id.ll_sing).performClick();
        voice = next(add, SelectVoiceActivity.class);
        voice.findViewById(R.id.ll_recording).performClick();
        RecordMusicActivity record = next(voice, RecordMusicActivity.class);
        record.findViewById(R.id.tv_record).performClick(); // 录音
        record.findViewById(R.id.tv_record).performClick(); // 停止
        // 试听: 这段录音是空的 (录音的 shadow 不写数据), 解码器打不开
        File take = new File(Environment.getExternalStorageDirectory(), "MusicTherapy_Record").listFiles()[0];
        // Registering an IOException for this path makes the shadow player fail when the path is
        // set as its data source, so the play button runs the screen's error path instead of
        // playback.
        ShadowMediaPlayer.addException(DataSource.toDataSource(take.getAbsolutePath()), new IOException("empty"));
        record.findViewById(R.id.iv_play).performClick();
        record.findViewById(R.id.iv_save).performClick();
        // Saving adds the take to the screen's own list, which then holds exactly one entry.
        assertEquals(1, ((ListView) record.findViewById(R.id.lv_list)).getAdapter().getCount());
        record.findViewById(R.id.iv_left).performClick();
        String recordUri = shadowOf(record).getResultIntent().getStringExtra("record_uri");
        // The chosen recording comes back as the record_uri extra; it must be a path inside
        // MusicTherapy_Record that names an existing file, and it doubles as the assertion
        // message.
        assertTrue(recordUri, recordUri.contains("/MusicTherapy_Record/") && new File(recordUri).isFile());
        // 录音中按返回: 录音停下, 没保存的这段不留在录音列表里
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A fresh screen, not the one above, starts recording and is left with the back arrow
        // before anything is saved.
        RecordMusicActivity abandoned = Robolectric.buildActivity(RecordMusicActivity.class).setup().get();
        abandoned.findViewById(R.id.tv_record).performClick();
        abandoned.findViewById(R.id.iv_left).performClick();
        // A third instance reloads the stored recordings; the count staying at 1 shows that the
        // abandoned take was not kept.
        ListView recordings = Robolectric.buildActivity(RecordMusicActivity.class).setup().get().findViewById(R.id.lv_list);
        assertEquals(1, recordings.getAdapter().getCount());
        // Results travel back in order: recording screen to tone screen, then tone screen to
        // AddRemind, whose label then shows 音频1.
        returnTo(voice, record);
        returnTo(add, voice);
        assertEquals("音频1", text(add, R.id.tv_sing));
        save(list, add);

        // 两条都列出, 两个闹钟都已设置
        ListView lv = list.findViewById(R.id.lv_remind);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.tv_nodata).getVisibility());
        assertNotNull(shadowOf(lv).findItemContainingText("该做声治疗了"));
        // Two alarms, one per saved reminder.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // peekNextScheduledAlarm returns the earliest alarm, so this is the one-minute reminder;
        // RTC_WAKEUP means a wall-clock time that wakes the device.
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(inAMinute.getTimeInMillis(), first.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, first.type);

        // 到时: 闹钟的广播送到 LoaclRemindReceiver, 弹出带 "竖琴" 铃声的通知, 这条提醒用过即删
        RemindModel fired = (RemindModel) shadowOf(first.operation).getSavedIntent()
                .getSerializableExtra(LoaclRemindReceiver.extra_obj);
        assertEquals("该做声治疗了", fired.getRemindContent());
        // fireAlarm sends the alarm's PendingIntent and drops it from the schedule; the receiver's
        // notification may come later, so the test polls for it.
        alarms.fireAlarm(first);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> remindNotification(nm) != null);
        Notification notification = remindNotification(nm);
        // The expected sound is the android.resource URI of the raw tone internalringtone_1001,
        // built from the package name and the resource id; the notification and its channel must
        // both carry it.
        Uri harp = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.internalringtone_1001);
        assertEquals(harp, notification.sound);
        assertEquals(harp, nm.getNotificationChannel(notification.getChannelId()).getSound());
        assertEquals("易松耳鸣", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("该做声治疗了", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification goes to NotificationReceiver with pushtype remind.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationReceiver.actionName, tap.getAction());
        assertEquals("remind", tap.getStringExtra("pushtype"));
        // Only the second alarm is left, because firing removed the first.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // 重新打开列表: 只剩录音的那条; 点删除: 闹钟取消, 这一行没了
        me.findViewById(R.id.textView_wodetixing).performClick();
        // A new RepertoryRemind reads from the database again, so a count of 1 shows that the
        // fired reminder's row is gone rather than just hidden.
        list = next(main, RepertoryRemind.class);
        lv = list.findViewById(R.id.lv_remind);
        assertEquals(1, lv.getAdapter().getCount());
        // The delete button on the recorded reminder's row removes the row, its alarm and the
        // stored reminder.
        shadowOf(lv).findItemContainingText("戴上耳机").findViewById(R.id.btn_delete).performClick();
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_nodata).getVisibility());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // An empty result from getRemindData called with null shows that no reminder rows remain.
        assertTrue(UserDBHelper.getInstance(app).getRemindData(null).isEmpty());
    }

    /** 列表右上角 "添加提醒", 在对话框里选日期和时间, 填内容 */
    private static AddRemind openAddRemind(RepertoryRemind list, Calendar when, String content) {
        list.findViewById(R.id.tv_right).performClick();
        AddRemind add = next(list, AddRemind.class);
        // The dialog is taken right after the date row is clicked; the time picker is then looked
        // up in this same object after the time row is clicked, so the test expects a single
        // dialog that holds both pickers.
        add.findViewById(R.id.layout_remind_date).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dp_date)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
                when.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        add.findViewById(R.id.layout_remind_time).performClick();
        TimePicker time = dialog.findViewById(R.id.tp_time);
        // setHour takes the 24-hour HOUR_OF_DAY, e.g. 14 for 2 pm.
        time.setHour(when.get(Calendar.HOUR_OF_DAY));
        time.setMinute(when.get(Calendar.MINUTE));
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue(!dialog.isShowing());
        // %tR formats the calendar as 24-hour HH:MM, e.g. 09:05, which the time label must match.
        assertEquals(String.format("%tR", when), text(add, R.id.tv_remind_time));
        ((EditText) add.findViewById(R.id.et_remindStr)).setText(content);
        return add;
    }

    /** 提醒的通知 (另有播放器的通知) */
    private static Notification remindNotification(NotificationManager nm) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Reminder notifications use a channel whose id starts with remind; the first one
            // found is returned, or null while none exists yet, which is what waitUntil polls on.
            if (n.getChannelId().startsWith("remind")) {
                return n;
            }
        }
        return null;
    }

    private static void save(RepertoryRemind list, AddRemind add) {
        add.findViewById(R.id.btn_ok).performClick();
        // Confirming must set result code 100 and finish AddRemind before its result is handed to
        // the list.
        assertEquals(100, shadowOf(add).getResultCode());
        returnTo(list, add);
    }

    private static void returnTo(Activity parent, Activity child) {
        // The child must already be finishing; its starting intent, result code and result intent
        // go to the parent's onActivityResult through the shadow, as the framework would deliver
        // them.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }
}
