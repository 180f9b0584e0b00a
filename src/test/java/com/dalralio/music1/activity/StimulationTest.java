/*
 * Exercises the stimulation tab of MainActivity against StandInStimulator, reading its FFB8, FFB9
 * and FFBA characteristics back through device(). The tests cover a full session with a server
 * upload, the tab following changes made on the device, stopping when the countdown reaches zero,
 * a 60-minute display, and the checks that gate the start button. advance moves time by stepping
 * the main looper in 500 ms slices, and runStartedCountDown runs by hand the countdown service
 * that the tab started. Static fields of the tab and UsageLogger's singleton are reset before each
 * test, because they outlive the activity.
 */
package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.bluetoothkit.StandInStimulator.FFB8;
import static stubs.bluetoothkit.StandInStimulator.FFB9;
import static stubs.bluetoothkit.StandInStimulator.FFBA;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.database.UsageLogger;
import com.dalralio.music1.service.CountDownService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimeZone;
import java.util.UUID;

import constants.Constants;
import stubs.bluetoothkit.StandInStimulator;
import stubs.server.Accounts;
import stubs.server.PlayLogApi;

/** The stimulation tab (second tab of MainActivity) with the stand-in stimulator. */
public class StimulationTest extends AppTestBase {
    /**
     * These fields are set by openStimulationTab; view and text read from tab, so they work only
     * after that call.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private IndExelecStimFragment tab;

    @Before
    public void freshProcessAndDevice() throws Exception {
        // 静态状态如同新启动的进程 (先前测试的轮询线程已在 AppTestBase.processEnds 停掉)
        IndExelecStimFragment.mRunning = false;
        IndExelecStimFragment.mServiceIntent = null;
        IndExelecStimFragment.firstSynchronizationTreeatTime = false;
        IndExelecStimFragment.countTimes = 0;
        IndExelecStimFragment.treat_Time_Temp = 0;
        IndExelecStimFragment.currentBlueToothValue = 0;
        // UsageLogger's static INSTANCE is cleared through reflection, so the next access creates
        // a new logger instead of reusing the previous test's.
        Field usageLogger = UsageLogger.class.getDeclaredField("INSTANCE");
        usageLogger.setAccessible(true);
        usageLogger.set(null, null);
        shadowOf(MyApplication.getInstance()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void sessionOnTheStimulationTab() throws Exception {
        Accounts.Account member = vip();
        logIn(member);
        openStimulationTab();
        assertEquals("蓝牙未连接", text(R.id.textview_connect_state));
        // Opening the tab once leaves total_times_used at 1 in the esong preferences.
        assertEquals(1, MyApplication.getInstance().getSharedPreferences("esong", Context.MODE_PRIVATE)
                .getInt("total_times_used", 0));

        // 状态行 → 设备界面 (在那里选中电刺激仪: DeviceScreenTest), 回到标签页, 它连接选中的设备
        view(R.id.linearLayout_state_container).performClick();
        assertEquals(com.inuker.bluetooth.MainActivity.class, lastStarted(main));
        // The activity is paused and stopped while the address is saved, then restarted and
        // resumed, as when the user comes back from the device screen; clicking the tab again
        // makes it connect to the saved address.
        controller.pause().stop();
        Constants.SET_SPU_BLUETOOTH(main, StandInStimulator.ADDRESS);
        controller.restart().resume();
        main.findViewById(R.id.view_index_exelecstim).performClick();
        // Being connected is not enough: the 80% label shows that the tab has also read the
        // battery level, which battery_5 then reflects.
        waitUntil(() -> StandInStimulator.get().isConnected() && "80%".equals(text(R.id.textview_battery)));
        assertEquals("蓝牙已连接", text(R.id.textview_connect_state));
        assertEquals(R.drawable.battery_5, shadowOf(((ImageView) view(R.id.battery)).getDrawable()).getCreatedFromResId());

        // 强度: 第 11 格 = 10 级 (0x0A); 时长: 选 10 分钟
        view(R.id.imageview_progress_11).performClick();
        // The intensity reaches the device asynchronously, so the test waits until FFB8 reads 10.
        waitUntil(() -> device(FFB8) == 10);
        pickMinutes(10);
        // Runs tasks posted after the picker closed, so FFB9 holds the 10 minutes before it is
        // read.
        advance(20);
        assertEquals(10, device(FFB9));
        assertEquals("00:10:00", text(R.id.textview_current_time));

        // 开始: FFBA = 1, 强度与时长同步到设备, 倒计时开始
        view(R.id.relativelayout_lanya).performClick();
        // 600 ms lets the start, intensity and duration writes reach the device.
        advance(600);
        assertEquals(1, device(FFBA));
        assertEquals(10, device(FFB8));
        assertEquals(10, device(FFB9));
        assertEquals("暂停", text(R.id.textview_lanya));
        ServiceController<CountDownService> countDown = runStartedCountDown();
        // After 3 s of countdown the shown time is no longer the full 00:10:00.
        advance(3000);
        assertNotEquals("00:10:00", text(R.id.textview_current_time));

        // 每 40 秒上传一次刺激时长 (playType 2)
        advance(37000);
        waitUntil(() -> server.playLog.seconds(member.vipId, PlayLogApi.today(), 2)[0] == 40);
        assertLastCallHttps("/api/playLog/update");

        // 暂停: FFBA = 0, 倒计时服务停止
        idle();
        view(R.id.relativelayout_lanya).performClick();
        idle();
        assertEquals(0, device(FFBA));
        assertFalse(IndExelecStimFragment.mRunning);
        assertEquals("开始", text(R.id.textview_lanya));
        // The tab must have asked the system to stop CountDownService; destroy then ends the
        // controller's instance.
        assertTrue(countDownStopped());
        countDown.destroy();
    }

    @Test
    public void tabEntryConnectsTheSavedDeviceAndMirrorsItsState() {
        // Saving the address before the tab opens makes the tab connect without any tap.
        Constants.SET_SPU_BLUETOOTH(MyApplication.getInstance(), StandInStimulator.ADDRESS);
        openStimulationTab();
        waitUntil(() -> StandInStimulator.get().isConnected() && "80%".equals(text(R.id.textview_battery)));
        assertEquals("蓝牙已连接", text(R.id.textview_connect_state));

        // 设备上开始 → 标签页随之进入疗程; 强度与停止同样随设备
        StandInStimulator.get().write(StandInStimulator.STIM_SERVICE, FFBA, new byte[]{1});
        waitUntil(() -> IndExelecStimFragment.mRunning && "暂停".equals(text(R.id.textview_lanya)));
        StandInStimulator.get().write(StandInStimulator.STIM_SERVICE, FFB8, new byte[]{3});
        waitUntil(() -> ((ImageView) view(R.id.imageview_progress_4)).getDrawable() != null
                && ((ImageView) view(R.id.imageview_progress_5)).getDrawable() == null);
        StandInStimulator.get().write(StandInStimulator.STIM_SERVICE, FFBA, new byte[]{0});
        waitUntil(() -> !IndExelecStimFragment.mRunning && "开始".equals(text(R.id.textview_lanya)));
    }

    @Test
    public void sessionStopsWhenTheCountdownReachesZero() throws Exception {
        // A one-minute session; 61 s covers the 60 s plus a margin, after which the tab has
        // stopped, written FFBA 0 and shown 00:00:00, and the service has stopped itself.
        ServiceController<CountDownService> countDown = startSession(1);
        advance(61000);
        assertFalse(IndExelecStimFragment.mRunning);
        assertEquals(0, device(FFBA));
        assertEquals("00:00:00", text(R.id.textview_current_time));
        assertTrue(shadowOf(countDown.get()).isStoppedBySelf());

        // 再点开始, 不另选时长: 又是完整的 1 分钟, 到时设备停止
        view(R.id.relativelayout_lanya).performClick();
        advance(600);
        countDown = runStartedCountDown();
        advance(3000);
        assertTrue(IndExelecStimFragment.mRunning);
        assertEquals(1, device(FFBA));
        assertTrue(text(R.id.textview_current_time).startsWith("00:00:5"));
        advance(58000);
        assertFalse(IndExelecStimFragment.mRunning);
        assertEquals(0, device(FFBA));
        assertTrue(shadowOf(countDown.get()).isStoppedBySelf());
    }

    @Test
    public void aSixtyMinuteSessionRunsShowingTheTimeLeft() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is swapped here and restored in finally so other tests keep theirs;
        // formatting the time left as a time of day would shift it by 5:30, so 00:59:57 after 3 s
        // shows it is shown as a plain duration.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));   // UTC+5:30: the time left is no time of day
        try {
            ServiceController<CountDownService> countDown = startSession(60);
            advance(3000);
            assertTrue(IndExelecStimFragment.mRunning);
            assertEquals(1, device(FFBA));
            assertEquals("00:59:57", text(R.id.textview_current_time));
            countDown.destroy();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void startIsGatedByLoginMembershipReTestQuestionnaireAndDevice() {
        openStimulationTab();
        View start = view(R.id.relativelayout_lanya);
        // Without a login the start tap opens LoginActivity.
        start.performClick();
        assertEquals(LoginActivity.class, lastStarted(main));

        Accounts.Account member = newMember("123456");
        logIn(member);
        start.performClick();
        // A new member has no active membership: a toast first, then after 500 ms the recharge
        // screen.
        assertEquals("会员已到期，请充值!", ShadowToast.getTextOfLatestToast());
        advance(500);
        assertEquals(RechargeActivity.class, lastStarted(main));

        member.vip_status = 1;
        // A test_time one day in the past makes the re-test due; refreshMember lets the app see
        // the changed account.
        member.test_time = System.currentTimeMillis() - 24 * 3600 * 1000L;
        refreshMember();
        start.performClick();
        assertEquals("重测时间已到，请认真完成测试!", ShadowToast.getTextOfLatestToast());
        advance(500);
        assertEquals(EarTestPrepare.class, lastStarted(main));

        // A test_time one day ahead passes the re-test check, so the questionnaire flag is the
        // next gate.
        member.test_time = System.currentTimeMillis() + 24 * 3600 * 1000L;
        member.need_evaluate = 1;
        refreshMember();
        start.performClick();
        assertEquals("重测时间已到，请认真完成耳鸣评估(4项)!", ShadowToast.getTextOfLatestToast());
        advance(500);
        assertEquals(QuestionWeb2Activity.class, lastStarted(main));

        // 关卡都通过, 但没有设备: 提示连接, 确定 → 设备界面
        member.need_evaluate = 0;
        refreshMember();
        start.performClick();
        assertFalse(IndExelecStimFragment.mRunning);
        // Once every gate passes without a connected device, no session starts and a confirm
        // dialog appears; its positive button opens the device screen.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("设备未连接，是否连接？", text(dialog, R.id.tv_message));
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals(com.inuker.bluetooth.MainActivity.class, lastStarted(main));
    }

    private void openStimulationTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.view_index_exelecstim).performClick();
        // The fragment exists only after its tab button is clicked; waitUntil polls until it has
        // been added and has a view, and assigns it to tab as a side effect.
        waitUntil(() -> (tab = (IndExelecStimFragment) main.getSupportFragmentManager()
                .findFragmentByTag(IndExelecStimFragment.TAG)) != null && tab.getView() != null);
    }

    /** 点总时长, 在时长选择框里选分钟数并确定 */
    /** A member with the saved device opens the tab, picks the minutes and taps 开始: the device runs (FFBA = 1)
     *  and the countdown service that the tab started is running. */
    private ServiceController<CountDownService> startSession(int minutes) throws InterruptedException {
        logIn(vip());
        Constants.SET_SPU_BLUETOOTH(MyApplication.getInstance(), StandInStimulator.ADDRESS);
        openStimulationTab();
        waitUntil(() -> StandInStimulator.get().isConnected());
        pickMinutes(minutes);
        view(R.id.relativelayout_lanya).performClick();
        advance(600);
        assertEquals(1, device(FFBA));
        return runStartedCountDown();
    }

    private void pickMinutes(int minutes) throws InterruptedException {
        click(view(R.id.linearLayout_totaltime));
        // The PickerDialog fragment and its Dialog appear only after the fragment transaction
        // runs, hence the wait; the value is set on the NumberPicker found in the dialog's views,
        // and confirming makes the total label read 00:MM:00, e.g. 10 gives 00:10:00.
        waitUntil(() -> pickerDialog() != null && pickerDialog().getDialog() != null);
        AlertDialog picker = (AlertDialog) pickerDialog().getDialog();
        numberPicker(picker.getWindow().getDecorView()).setValue(minutes);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String chosen = String.format("00:%02d:00", minutes);
        waitUntil(() -> chosen.equals(text(R.id.textview_totaltime)));
    }

    private DialogFragment pickerDialog() {
        // Looked up by the tag PickerDialog in the tab's fragment manager; null until the dialog
        // has been added.
        return (DialogFragment) tab.getFragmentManager().findFragmentByTag("PickerDialog");
    }

    /** Robolectric 不运行 startService 启动的服务: 像系统那样运行应用最后启动的倒计时服务 */
    private static ServiceController<CountDownService> runStartedCountDown() {
        Intent started = null;
        // Drains every started-service intent and keeps the last one for CountDownService, so the
        // newest start wins; it must carry the action start, and the service is created and given
        // onStartCommand with flags 0 and start id 1.
        for (Intent next; (next = shadowOf(MyApplication.getInstance()).getNextStartedService()) != null; ) {
            if (CountDownService.class.getName().equals(next.getComponent().getClassName())) {
                started = next;
            }
        }
        assertEquals("start", started.getAction());
        return Robolectric.buildService(CountDownService.class, started).create().startCommand(0, 1);
    }

    private static boolean countDownStopped() {
        // Consumes stopped-service intents until one for CountDownService turns up; other
        // services' entries are dropped along the way.
        for (Intent next; (next = shadowOf(MyApplication.getInstance()).getNextStoppedService()) != null; ) {
            if (CountDownService.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** 让主线程的时钟走过这些毫秒 (每步 500 ms, 途中的任务依次运行) */
    private static void advance(long millis) {
        // For example, 1200 ms runs as slices of 500, 500 and 200, so tasks due within each slice
        // run before the next slice starts.
        for (long done = 0; done < millis; done += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(500, millis - done)));
        }
    }

    private static int device(UUID character) {
        // Only the first byte of the characteristic's value is read.
        return StandInStimulator.get().value(character)[0];
    }

    private View view(int id) {
        return tab.getView().findViewById(id);
    }

    private String text(int id) {
        return text(tab.getView(), id);
    }

    /**
     * Depth-first search of the view tree that returns the first NumberPicker, or null; for a view
     * that is not a group the loop ends at once.
     */
    private static NumberPicker numberPicker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = numberPicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
