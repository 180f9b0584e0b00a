package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Bean.VipVo_Entity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.utils.CalendarUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import constants.MACRO;
import stubs.server.Accounts;
import stubs.server.PlayLogApi;

/** 我的记录：测试结果列表（testLog/list）与治疗日历（playLog/list） */
public class RecordsTest extends AppTestBase {

    /** A hearing test of the member, sent to testLog/add as the app sends it (left 72 dB, tinnitus 6000 Hz 40 dB). */
    private static void addTest(Accounts.Account member) throws Exception {
        // The averages are the six readings' means truncated. Left: (85+80+75+70+65+60)/6 = 72.5,
        // sent as 72. Right: (50+45+40+35+30+25)/6 = 37.5, sent as 37. The list rows later show
        // exactly these 72 and 37.
        String form = "vipId=" + member.vipId + "&vipToken=" + member.token
                + "&left_ear=" + URLEncoder.encode("{\"8000\":85,\"4000\":80,\"2000\":75,\"1000\":70,\"500\":65,\"250\":60}", "UTF-8")
                + "&left_ear_avg=72&left_volume=40&left_frequency=6000"
                + "&right_ear=" + URLEncoder.encode("{\"8000\":50,\"4000\":45,\"2000\":40,\"1000\":35,\"500\":30,\"250\":25}", "UTF-8")
                + "&right_ear_avg=37&right_volume=0&right_frequency=0";
        HttpURLConnection connection = (HttpURLConnection) new URL("http://hearing-api.example/api/testLog/add").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Success is judged only by the reply body containing a statusCode of 200, not by the HTTP
        // status.
        assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"statusCode\":200"));
    }

    private static MyRecordActivity openRecords(VipVo_Entity whose) {
        Intent intent = new Intent(MyApplication.getInstance(), MyRecordActivity.class);
        // The member whose records are shown comes only from this extra, so a doctor can open a
        // patient's records while logged in as themselves.
        intent.putExtra(MACRO.NORMAL_OBJ, whose);
        return Robolectric.buildActivity(MyRecordActivity.class, intent).setup().get();
    }

    /** The test list, once it holds the given number of tests. */
    private static ListView testList(MyRecordActivity records, int tests) {
        waitUntil(() -> rows(list(records)) == tests);
        return list(records);
    }

    /** The treatment calendar page; its text once the selected day (today) shows the given text. */
    private static TextView calendarPage(MyRecordActivity records, String todayText) {
        ((ViewPager) records.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // Page 1's views exist only once the pager has created that page, so the lookup is retried
        // before the text is read.
        waitUntil(() -> records.findViewById(R.id.choose_date) != null);
        TextView chosen = records.findViewById(R.id.choose_date);
        waitUntil(() -> chosen.getText().toString().contains(todayText));
        return chosen;
    }

    /** The calendar's cell of a day of the current month. */
    private static View dayCell(View view, int[] day) {
        // A cell is recognised by its DateBean tag. It matches only for a day of the shown month
        // with the same year, month and day, so a neighbouring month's day with the same number in
        // the grid is skipped.
        if (view.getTag() instanceof DateBean) {
            DateBean date = (DateBean) view.getTag();
            int[] solar = date.getSolar();
            return date.getType() == DateBean.TYPE_THIS_MONTH && solar[0] == day[0] && solar[1] == day[1]
                    && solar[2] == day[2] ? view : null;
        }
        // Depth-first over the children, returning the first match; a leaf view that is not a
        // ViewGroup ends the loop at once and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View cell = dayCell(((ViewGroup) view).getChildAt(i), day);
            if (cell != null) {
                return cell;
            }
        }
        return null;
    }

    @Test
    public void recordsListTheTestAndTheCalendarShowsTheMinutesOfADay() throws Exception {
        Accounts.Account member = newMember("pw1234");
        logIn(member);
        addTest(member);
        int[] today = CalendarUtil.getCurrentDate();
        // Day 1 of this month, or day 2 when today is the 1st, so the other day is always
        // different from today and in the same month as today.
        int[] other = {today[0], today[1], today[2] == 1 ? 2 : 1};
        // Seconds map to the minutes shown: 1800 s is 30 minutes today, and 2700 s on the other
        // day is 45. The date is zero-padded, e.g. month 3 day 7 becomes -03-07.
        server.playLog.add(member.vipId, String.format("%d-%02d-%02d", today[0], today[1], today[2]), 1, 1800);
        server.playLog.add(member.vipId, String.format("%d-%02d-%02d", other[0], other[1], other[2]), 2, 2700);

        MyRecordActivity records = openRecords(MyApplication.getInstance().getVipVo_entity());
        ListView list = testList(records, 1);
        // performItemClick takes the adapter position, which counts header rows, so the first
        // test's position is the header count.
        int row = list.getHeaderViewsCount();
        View item = row(list, 0);
        assertEquals("左耳：72 dB 重度听力损伤", text(item, R.id.textview_tingliceshi_r1));
        assertEquals("右耳：37 dB 轻度听力损伤", text(item, R.id.textview_tingliceshi_r2));
        assertEquals("左耳：40 dB 6000Hz", text(item, R.id.textview_ermingceshi_r1));

        // 点一行：查看结果，不再上传
        list.performItemClick(item, row, row);
        Intent open = shadowOf(records).getNextStartedActivity();
        assertEquals(TestResultsActivity.class.getName(), open.getComponent().getClassName());
        // The default here is true, so the check passes only if the screen sent needUpload
        // explicitly as false.
        assertFalse(open.getBooleanExtra("needUpload", true));
        TestResultsActivity results = Robolectric.buildActivity(TestResultsActivity.class, open).setup().get();
        assertEquals("左耳：72dB  重度听力损伤\n右耳：37dB  轻度听力损伤", text(results, R.id.tv_results_ear));

        // 治疗日历：今天已选中，显示今天的分钟数；点另一天显示那天的
        TextView chosen = calendarPage(records, "您已治疗30分钟!");
        // The other day's cell shows its own 45 minutes from 2700 s before it is clicked; clicking
        // it moves the selected-day text to that day.
        View cell = dayCell(records.findViewById(R.id.calendar), other);
        assertEquals("45分钟", text(cell, R.id.play_minute));
        cell.performClick();
        assertTrue(chosen.getText().toString(), chosen.getText().toString().endsWith("您已治疗45分钟!"));
    }

    @Test
    public void doctorSeesThePatientsTestsAndMinutesNotTheirOwn() throws Exception {
        Accounts.Account patient = patientOfNewDoctor();
        Accounts.Account doctor = server.accounts.byId(patient.doctorId);
        addTest(patient);
        server.playLog.add(patient.vipId, PlayLogApi.today(), 1, 1200);
        // The doctor's own 3000 s would show as 50 minutes, so seeing 20 minutes (1200 s) proves
        // the calendar shows the patient's log.
        server.playLog.add(doctor.vipId, PlayLogApi.today(), 1, 3000);
        logIn(doctor);

        // Only id and nick are filled in, which is all the records screen is given about the
        // patient.
        VipVo_Entity whose = new VipVo_Entity();
        whose.setVipId(patient.vipId);
        whose.setNick(patient.nick);
        MyRecordActivity records = openRecords(whose);
        testList(records, 1);
        calendarPage(records, "您已治疗20分钟!");
    }

    /** A next page the server refuses (the patient left the doctor meanwhile) ends the pull, and is asked for again. */
    @Test
    public void aRefusedNextPageEndsThePullAndIsAskedForAgain() throws Exception {
        Accounts.Account patient = patientOfNewDoctor();
        Accounts.Account doctor = server.accounts.byId(patient.doctorId);
        // 25 tests: the first page holds 20, so pulling up asks for a second page holding the
        // remaining 5.
        for (int i = 0; i < 25; i++) {
            addTest(patient);
        }
        logIn(doctor);
        VipVo_Entity whose = new VipVo_Entity();
        whose.setVipId(patient.vipId);
        MyRecordActivity records = openRecords(whose);
        ListView list = testList(records, 20);
        PullToRefreshListView pull = records.findViewById(R.id.pull_lv);

        // Unbinding the patient on the server makes the next-page request refused. The wait
        // requires both the error tip and the end of the pull.
        patient.doctorId = null;
        pullUp(list);
        waitUntil(() -> text(records, R.id.tv_tip).equals("加载失败! 无权查看该用户的记录!") && !pull.isRefreshing());
        // With the binding restored, the second pull-up must bring the list to 25. This shows the
        // refused page is asked for again rather than skipped.
        patient.doctorId = doctor.vipId;
        pullUp(list);
        testList(records, 25);
    }

    /** A patient bound to a new doctor (type 2, not logged in yet), logged in on the server. */
    private static Accounts.Account patientOfNewDoctor() {
        Accounts.Account doctor = newMember("pw1234");
        // The doctor account is only created and marked as a doctor on the server; it is logged
        // into the app later by the test itself.
        doctor.type = 2;
        Accounts.Account patient = newMember("pw5678");
        patient.doctorId = doctor.vipId;
        // Logging the patient in on the server gives the patient a current token, which addTest
        // sends with each test.
        server.accounts.login(patient.mobile, patient.password);
        return patient;
    }
}
