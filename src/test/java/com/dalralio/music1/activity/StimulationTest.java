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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.database.UsageLogger;
import com.dalralio.music1.service.CountDownService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

import constants.Constants;
import stubs.bluetoothkit.StandInStimulator;
import stubs.server.Accounts;
import stubs.server.PlayLogApi;

/** J21: the stimulation tab (second tab of MainActivity) with the stand-in stimulator. */
public class StimulationTest extends AppTestBase {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private IndExelecStimFragment tab;

    @Before
    public void freshProcessAndDevice() throws Exception {
        // 先前测试留下的电刺激页 (其 MainActivity 从不销毁) 的轮询线程仍经最新的 MainActivity 读设备, 并改写静态的
        // mRunning: 像 onDestroy 那样停掉它们, 并等它们结束 (新进程里没有这些线程)
        Field stop = IndExelecStimFragment.class.getDeclaredField("isStopThread");
        stop.setAccessible(true);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof IndExelecStimFragment.TimeThread) {
                Field outer = thread.getClass().getDeclaredField("this$0");
                outer.setAccessible(true);
                stop.set(outer.get(thread), true);
                thread.interrupt();
                thread.join(10000);
            }
        }
        // 静态状态如同新启动的进程
        IndExelecStimFragment.mRunning = false;
        IndExelecStimFragment.mServiceIntent = null;
        IndExelecStimFragment.firstSynchronizationTreeatTime = false;
        IndExelecStimFragment.countTimes = 0;
        IndExelecStimFragment.treat_Time_Temp = 0;
        IndExelecStimFragment.currentBlueToothValue = 0;
        Field usageLogger = UsageLogger.class.getDeclaredField("INSTANCE");
        usageLogger.setAccessible(true);
        usageLogger.set(null, null);
        StandInStimulator.reset();
        shadowOf(MyApplication.getInstance()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void closeTab() {
        // MainActivity.onDestroy 会 System.exit: 只断开设备并移除标签页, 让它的轮询线程结束
        StandInStimulator.reset();
        if (tab != null) {
            main.getSupportFragmentManager().beginTransaction().remove(tab).commitNowAllowingStateLoss();
        }
    }

    @Test
    public void sessionOnTheStimulationTab() throws Exception {
        Accounts.Account member = newMember("123456");
        member.vip_status = 1;
        logIn(member);
        openStimulationTab();
        assertEquals("蓝牙未连接", text(R.id.textview_connect_state));
        assertEquals(1, MyApplication.getInstance().getSharedPreferences("esong", Context.MODE_PRIVATE)
                .getInt("total_times_used", 0));

        // 状态行 → 设备界面, 选中电刺激仪, 回到标签页
        view(R.id.linearLayout_state_container).performClick();
        Intent opened = lastStartedActivity();
        assertEquals(com.inuker.bluetooth.MainActivity.class.getName(), opened.getComponent().getClassName());
        controller.pause().stop();
        com.inuker.bluetooth.MainActivity screen =
                Robolectric.buildActivity(com.inuker.bluetooth.MainActivity.class, opened).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview_device);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        waitUntil(() -> StandInStimulator.get().isConnected());
        screen.finish();
        controller.restart().resume();
        waitUntil(() -> "80%".equals(text(R.id.textview_battery)));
        assertEquals("蓝牙已连接", text(R.id.textview_connect_state));
        assertEquals(R.drawable.battery_5, shadowOf(((ImageView) view(R.id.battery)).getDrawable()).getCreatedFromResId());

        // 强度: 第 11 格 = 10 级 (0x0A); 时长: 选 10 分钟
        view(R.id.imageview_progress_11).performClick();
        waitUntil(() -> device(FFB8) == 10);
        Thread.sleep(350); // xUtils 的 @Event 忽略 300 ms 内的又一次点击
        pickMinutes(10);
        advance(20);
        assertEquals(10, device(FFB9));
        assertEquals("00:10:00", text(R.id.textview_current_time));

        // 开始: FFBA = 1, 强度与时长同步到设备, 倒计时开始
        view(R.id.relativelayout_lanya).performClick();
        advance(600);
        assertEquals(1, device(FFBA));
        assertEquals(10, device(FFB8));
        assertEquals(10, device(FFB9));
        assertEquals("暂停", text(R.id.textview_lanya));
        ServiceController<CountDownService> countDown = runStartedCountDown();
        advance(3000);
        assertNotEquals("00:10:00", text(R.id.textview_current_time));

        // 每 40 秒上传一次刺激时长 (playType 2)
        advance(37000);
        waitUntil(() -> server.playLog.seconds(member.vipId, PlayLogApi.today(), 2)[0] == 40);

        // 暂停: FFBA = 0, 倒计时服务停止
        shadowOf(Looper.getMainLooper()).idle();
        view(R.id.relativelayout_lanya).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, device(FFBA));
        assertFalse(IndExelecStimFragment.mRunning);
        assertEquals("开始", text(R.id.textview_lanya));
        assertTrue(countDownStopped());
        countDown.destroy();
    }

    @Test
    public void tabEntryConnectsTheSavedDeviceAndMirrorsItsState() {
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
    public void sessionStopsWhenTheCountdownReachesZero() {
        Accounts.Account member = newMember("123456");
        member.vip_status = 1;
        logIn(member);
        Constants.SET_SPU_BLUETOOTH(MyApplication.getInstance(), StandInStimulator.ADDRESS);
        openStimulationTab();
        waitUntil(() -> StandInStimulator.get().isConnected());
        pickMinutes(1);

        view(R.id.relativelayout_lanya).performClick();
        advance(600);
        assertEquals(1, device(FFBA));
        ServiceController<CountDownService> countDown = runStartedCountDown();
        advance(61000);
        assertFalse(IndExelecStimFragment.mRunning);
        assertEquals(0, device(FFBA));
        assertEquals("00:00:00", text(R.id.textview_current_time));
        assertTrue(shadowOf(countDown.get()).isStoppedBySelf());
    }

    @Test
    public void startIsGatedByLoginMembershipReTestQuestionnaireAndDevice() {
        openStimulationTab();
        View start = view(R.id.relativelayout_lanya);
        start.performClick();
        assertEquals(LoginActivity.class.getName(), lastStartedActivity().getComponent().getClassName());

        Accounts.Account member = newMember("123456");
        logIn(member);
        start.performClick();
        assertEquals("会员已到期，请充值!", ShadowToast.getTextOfLatestToast());
        advance(500);
        assertEquals(RechargeActivity.class.getName(), lastStartedActivity().getComponent().getClassName());

        member.vip_status = 1;
        member.test_time = System.currentTimeMillis() + 24 * 3600 * 1000L;
        refreshMember();
        start.performClick();
        assertEquals("重测时间已到，请认真完成测试!", ShadowToast.getTextOfLatestToast());
        advance(500);
        assertEquals(EarTestPrepare.class.getName(), lastStartedActivity().getComponent().getClassName());

        member.test_time = 0;
        member.need_evaluate = 1;
        refreshMember();
        start.performClick();
        assertEquals("重测时间已到，请认真完成耳鸣评估(4项)!", ShadowToast.getTextOfLatestToast());
        advance(500);
        assertEquals(QuestionWeb2Activity.class.getName(), lastStartedActivity().getComponent().getClassName());

        // 关卡都通过, 但没有设备: 提示连接, 确定 → 设备界面
        member.need_evaluate = 0;
        refreshMember();
        start.performClick();
        assertFalse(IndExelecStimFragment.mRunning);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("设备未连接，是否连接？", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals(com.inuker.bluetooth.MainActivity.class.getName(),
                lastStartedActivity().getComponent().getClassName());
    }

    private void openStimulationTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.view_index_exelecstim).performClick();
        waitUntil(() -> (tab = (IndExelecStimFragment) main.getSupportFragmentManager()
                .findFragmentByTag(IndExelecStimFragment.TAG)) != null && tab.getView() != null);
    }

    /** 点总时长, 在时长选择框里选分钟数并确定 */
    private void pickMinutes(int minutes) {
        view(R.id.linearLayout_totaltime).performClick();
        waitUntil(() -> pickerDialog() != null && pickerDialog().getDialog() != null);
        AlertDialog picker = (AlertDialog) pickerDialog().getDialog();
        numberPicker(picker.getWindow().getDecorView()).setValue(minutes);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String chosen = String.format("00:%02d:00", minutes);
        waitUntil(() -> chosen.equals(text(R.id.textview_totaltime)));
    }

    private DialogFragment pickerDialog() {
        return (DialogFragment) tab.getFragmentManager().findFragmentByTag("PickerDialog");
    }

    /** Robolectric 不运行 startService 启动的服务: 像系统那样运行应用最后启动的倒计时服务 */
    private static ServiceController<CountDownService> runStartedCountDown() {
        Intent started = null;
        for (Intent next; (next = shadowOf(MyApplication.getInstance()).getNextStartedService()) != null; ) {
            if (CountDownService.class.getName().equals(next.getComponent().getClassName())) {
                started = next;
            }
        }
        assertEquals("start", started.getAction());
        return Robolectric.buildService(CountDownService.class, started).create().startCommand(0, 1);
    }

    private static boolean countDownStopped() {
        for (Intent next; (next = shadowOf(MyApplication.getInstance()).getNextStoppedService()) != null; ) {
            if (CountDownService.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private Intent lastStartedActivity() {
        Intent last = null;
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /** 让主线程的时钟走过这些毫秒 (每步 500 ms, 途中的任务依次运行) */
    private static void advance(long millis) {
        for (long done = 0; done < millis; done += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(500, millis - done)));
        }
    }

    private static int device(UUID character) {
        return StandInStimulator.get().value(character)[0];
    }

    private View view(int id) {
        return tab.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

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
