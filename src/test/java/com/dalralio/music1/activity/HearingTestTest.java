/*
 * Drives the hearing test end to end under Robolectric, and also covers the headset check and the
 * manual entry of a result. Each test screen is built from the intent that EarTestPrepare starts.
 * The helpers touch, toneTest and tinnitusMatch answer that screen and return its result intent,
 * which is handed back through receiveResult so prepare starts the next screen. The order is
 * left-ear tones, right-ear tones, left-ear match, right-ear match, then the results screen. The
 * tests then check the chart, the result texts, and the test log that the stub server stored for
 * the logged-in member.
 */
package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.widget.TopBarView;
import com.db.chart.model.ChartSet;
import com.db.chart.view.LineChartView;
import com.tamsiree.rxkit.RxSPTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.server.Accounts;
import stubs.server.TestLogApi;

/** 听力测试（纯音测听 + 耳鸣匹配 + 结果上传），手动添加测试结果 */
public class HearingTestTest extends AppTestBase {

    /**
     * Sends a raw down/up pair at (0,0) through dispatchTouchEvent, so the view's touch handling
     * runs; performClick would only reach its click listener.
     */
    private static void touch(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Runs the tone test of one ear, hearing each of the seven tones (125 Hz .. 8 kHz) down to the given dB. */
    private static Intent toneTest(Intent open, int ear, int... thresholds) {
        // The started intent must target the tone screen for the expected ear, where 0 is left and
        // 1 is right, so a change in the order prepare starts screens fails here.
        assertEquals(EarTestingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ear, open.getIntExtra("currentEar", -1));
        ActivityController<EarTestingActivity> controller = Robolectric.buildActivity(EarTestingActivity.class, open).setup();
        EarTestingActivity test = controller.get();
        test.findViewById(R.id.btn_start).performClick();
        // Trace for 55: level 50 is below 55, so no "heard" touches; one "not heard" raises it to
        // 55, then the final "heard". For 20: seven "heard" touches take 50 down to 15, one "not
        // heard" brings it to 20, then "heard". Thresholds must be multiples of 5 for level to
        // land on them.
        for (int db : thresholds) {
            int level = 50;                  // each tone starts at 50 dB
            for (; level >= db; level -= 5) {
                touch(test.findViewById(R.id.btn_hear));     // heard: 5 dB softer
            }
            for (; level < db; level += 5) {
                touch(test.findViewById(R.id.btn_no_hear));  // not heard: 5 dB louder
            }
            touch(test.findViewById(R.id.btn_hear));         // heard again: the threshold
        }
        // After the seventh tone the screen finishes with result code 100, the same code the
        // caller passes back to prepare.
        assertTrue(test.isFinishing());
        assertEquals(100, shadowOf(test).getResultCode());
        Intent result = shadowOf(test).getResultIntent();
        controller.destroy();
        return result;
    }

    /** The tinnitus match of one ear: picks the seek bars' steps and confirms, or says there is none (hzStep < 0). */
    private static Intent tinnitusMatch(Intent open, int ear, int hzStep, int dbStep) {
        assertEquals(TinnitusTestActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ear, open.getIntExtra("currentEar", -1));
        ActivityController<TinnitusTestActivity> controller = Robolectric.buildActivity(TinnitusTestActivity.class, open).setup();
        TinnitusTestActivity match = controller.get();
        // A negative hzStep skips the seek bars entirely, and dbStep is then ignored.
        if (hzStep < 0) {
            match.findViewById(R.id.btn_none).performClick();
        } else {
            ((SeekBar) match.findViewById(R.id.seekbar_hz)).setProgress(hzStep);
            ((SeekBar) match.findViewById(R.id.seekbar_db)).setProgress(dbStep);
            // These expected texts are fixed, so they only hold for hzStep 9 with dbStep 7; other
            // steps make this helper fail.
            assertEquals("频率：6000Hz", ((TextView) match.findViewById(R.id.tv_tinnitus_hz)).getText().toString());
            assertEquals("响度：40dB", ((TextView) match.findViewById(R.id.tv_tinnitus_db)).getText().toString());
            // Play is clicked before OK, so the match is confirmed after the tone has been played.
            match.findViewById(R.id.btn_play).performClick();
            match.findViewById(R.id.btn_ok).performClick();
        }
        assertEquals(100, shadowOf(match).getResultCode());
        Intent result = shadowOf(match).getResultIntent();
        controller.destroy();
        return result;
    }

    /**
     * Linear search of one line of the chart by its x label. Set 0 is the left ear and set 1 the
     * right. A label that is not on the chart, such as "125Hz", throws an AssertionError instead
     * of returning a value.
     */
    private static float chartValue(LineChartView chart, int set, String label) {
        ChartSet line = chart.getData().get(set);
        for (int i = 0; i < line.size(); i++) {
            if (line.getLabel(i).equals(label)) {
                return line.getValue(i);
            }
        }
        throw new AssertionError("no label " + label);
    }

    @Test
    public void hearingTestOfBothEarsAndTinnitusMatchShowsResultsAndUploadsThem() {
        // A fresh member is logged in, so the test log read back later belongs to this run alone.
        Accounts.Account member = newMember("pw1234");
        logIn(member);
        ((AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        EarTestPrepare prepare = Robolectric.buildActivity(EarTestPrepare.class).setup().get();
        prepare.findViewById(R.id.view_begin).performClick();

        Intent open = shadowOf(prepare).getNextStartedActivity();
        // Each receiveResult lets prepare start the next screen, so every getNextStartedActivity
        // call must follow the previous result.
        shadowOf(prepare).receiveResult(open, 100, toneTest(open, 0, 55, 60, 65, 70, 75, 80, 85));
        open = shadowOf(prepare).getNextStartedActivity();
        shadowOf(prepare).receiveResult(open, 100, toneTest(open, 1, 20, 25, 30, 35, 40, 45, 50));
        open = shadowOf(prepare).getNextStartedActivity();
        shadowOf(prepare).receiveResult(open, 100, tinnitusMatch(open, 0, 9, 7));   // 6000 Hz, 40 dB
        open = shadowOf(prepare).getNextStartedActivity();
        shadowOf(prepare).receiveResult(open, 100, tinnitusMatch(open, 1, -1, 0));  // 右耳没有耳鸣

        open = shadowOf(prepare).getNextStartedActivity();
        assertEquals(TestResultsActivity.class.getName(), open.getComponent().getClassName());
        // Prepare finishes once it has started the results screen.
        assertTrue(prepare.isFinishing());
        TestResultsActivity results = Robolectric.buildActivity(TestResultsActivity.class, open).setup().get();
        // 每个值在它自己的频率下（125 Hz 不在图上）
        LineChartView chart = results.findViewById(R.id.linechart);
        // Each point is the threshold given for that tone. For example, 250 Hz is the second tone,
        // so the left ear's value is 60 and the right ear's is 25.
        assertEquals(60, chartValue(chart, 0, "250Hz"), 0);
        assertEquals(70, chartValue(chart, 0, "1kHz"), 0);
        assertEquals(85, chartValue(chart, 0, "8kHz"), 0);
        assertEquals(25, chartValue(chart, 1, "250Hz"), 0);
        assertEquals(50, chartValue(chart, 1, "8kHz"), 0);
        // 500/1k/2k/4k 的平均值及其等级
        assertEquals("左耳：72dB  重度听力损伤\n右耳：37dB  轻度听力损伤",
                ((TextView) results.findViewById(R.id.tv_results_ear)).getText().toString());
        assertEquals("左耳：40dB  6000Hz\n右耳：正常",
                ((TextView) results.findViewById(R.id.tv_results_tinnitus)).getText().toString());

        // The upload is asynchronous, so the test waits for the success toast before it reads the
        // server's log.
        waitUntil(() -> "上传测试结果成功!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertLastCallHttps("/api/testLog/add");
        TestLogApi.TestLog log = server.testLogs.logsOf(member.vipId).get(0);
        // All seven tones are stored as frequency=dB pairs, 125 Hz included, even though the chart
        // leaves 125 Hz out.
        assertEquals("125=55,250=60,500=65,1000=70,2000=75,4000=80,8000=85", log.left_ear);
        assertEquals("125=20,250=25,500=30,1000=35,2000=40,4000=45,8000=50", log.right_ear);
        // The average covers 500, 1k, 2k and 4k Hz and is cut to an integer. Left: (65+70+75+80)/4
        // = 72.5, stored as 72. Right: (30+35+40+45)/4 = 37.5, stored as 37.
        assertEquals(72, (int) log.left_ear_avg);
        assertEquals(37, (int) log.right_ear_avg);
        assertEquals(6000, (int) log.left_frequency);
        assertEquals(40, (int) log.left_volume);
        // The right ear was matched with "none", so its frequency is stored as 0.
        assertEquals(0, (int) log.right_frequency);

        // 生成方案: the waiting dialog counts up to 100 % and the screen closes
        ((TopBarView) results.findViewById(R.id.top_view)).getTv_right().performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Ten seconds of main-looper time let the waiting dialog run to its end and the results
        // screen close.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(results.isFinishing());
    }

    @Test
    public void testNeedsAHeadsetUnlessThePlayModeIsSet() {
        // No headset is set here and the play mode is not yet stored, so the begin click is
        // refused with a toast and starts nothing.
        logIn(newMember("pw1234"));
        EarTestPrepare prepare = Robolectric.buildActivity(EarTestPrepare.class).setup().get();
        prepare.findViewById(R.id.view_begin).performClick();
        assertEquals("为保证测试质量，请连接耳机后再测试!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(prepare).getNextStartedActivity());

        // Storing "1" under SPU_PLAY_MODE lets the same click start the tone test without a
        // headset.
        RxSPTool.putString(prepare, "SPU_PLAY_MODE", "1");   // 外放模式
        prepare.findViewById(R.id.view_begin).performClick();
        assertEquals(EarTestingActivity.class.getName(),
                shadowOf(prepare).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * FIELDS, HINTS and the test's values array are matched by index. The last entry of FIELDS is
     * the right-ear average, which the test leaves empty at first.
     */
    private static final int[] FIELDS = {R.id.edittext_left_250hz, R.id.edittext_left_500hz, R.id.edittext_left_1000hz,
            R.id.edittext_left_2000hz, R.id.edittext_left_4000hz, R.id.edittext_left_8000hz,
            R.id.edittext_right_250hz, R.id.edittext_right_500hz, R.id.edittext_right_1000hz,
            R.id.edittext_right_2000hz, R.id.edittext_right_4000hz, R.id.edittext_right_8000hz,
            R.id.edittext_left_erming_hz, R.id.edittext_left_erming_db, R.id.edittext_left_erming_av,
            R.id.edittext_right_erming_hz, R.id.edittext_right_erming_db, R.id.edittext_right_erming_av};
    /** What each of those boxes tells the user it is for */
    private static final String[] HINTS = {"左250Hz", "左500Hz", "左1kHz", "左2kHz", "左4kHz", "左8kHz",
            "右250Hz", "右500Hz", "右1kHz", "右2kHz", "右4kHz", "右8kHz", "左耳鸣Hz", "左耳鸣dB", "左平均", "右耳鸣Hz", "右耳鸣dB", "右平均"};

    @Test
    public void manualEntryRefusesAnEmptyFieldAndStoresTheTest() {
        Accounts.Account member = newMember("pw1234");
        logIn(member);
        EarInputDataActivity input = Robolectric.buildActivity(EarInputDataActivity.class).setup().get();
        String[] values = {"10", "15", "20", "25", "30", "35", "20", "20", "25", "30", "40", "50",
                "6000", "40", "22", "3000", "35", "28"};
        // The loop stops one short of the end, leaving the right-ear average empty so the first
        // save is refused.
        for (int i = 0; i < FIELDS.length - 1; i++) {
            assertEquals(HINTS[i], ((EditText) input.findViewById(FIELDS[i])).getHint().toString());
            ((EditText) input.findViewById(FIELDS[i])).setText(values[i]);
        }
        // The save button is the tv_right view inside the top bar.
        View save = input.findViewById(R.id.top_view).findViewById(R.id.tv_right);
        save.performClick();   // 右耳平均值未填
        assertEquals("请填入正确数值!", ShadowToast.getTextOfLatestToast());

        ((EditText) input.findViewById(FIELDS[FIELDS.length - 1])).setText("28");
        // With all eighteen fields filled, the save goes through and the test waits for the
        // added-test toast.
        save.performClick();
        waitUntil(() -> "添加测试成功!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertLastCallHttps("/api/testLog/add");
        assertEquals(1, server.testLogs.logsOf(member.vipId).size());
        TestLogApi.TestLog log = server.testLogs.logsOf(member.vipId).get(0);
        // Manual entry has no 125 Hz field, so the stored string starts at 250.
        assertEquals("250=10,500=15,1000=20,2000=25,4000=30,8000=35", log.left_ear);
        assertEquals("250=20,500=20,1000=25,2000=30,4000=40,8000=50", log.right_ear);
        // The averages are stored as typed, 22 and 28. They are not computed from the tones here.
        assertEquals(22, (int) log.left_ear_avg);
        assertEquals(28, (int) log.right_ear_avg);
        assertEquals(3000, (int) log.right_frequency);
        assertEquals(35, (int) log.right_volume);
    }
}
