/*
 * Covers the doctor link from both sides. A patient finds a doctor through DoctorSearchActivity
 * and binds to them; the doctor, logged in as a separate account, then finds that patient through
 * PatientsSearchActivity and opens their record. A second test checks that paging a filtered
 * doctor list sends the keyword along with the next page. Server calls are asynchronous, so each
 * step waits on row counts, a tip text, a toast or finishing before asserting. Search fields are
 * typed twice in a row so the later keyword must win over a search still loading.
 */
package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.R;
import com.dalralio.music1.widget.TopBarView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import Bean.VipVo_Entity;
import java.util.List;

import constants.MACRO;
import stubs.server.Accounts;

/** My doctors, doctor search and bind; a doctor's patients. */
public class DoctorTest extends AppTestBase {

    @Test
    public void patientBindsDoctorFoundBySearchAndDoctorFindsThePatient() {
        Accounts.Account patient = newMember("abc123");
        logIn(patient);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        me(main).findViewById(R.id.textView_wodeyisheng).performClick();
        Intent toMyDoctors = shadowOf(main).getNextStartedActivity();
        assertEquals(MyDoctorListActivity.class.getName(), toMyDoctors.getComponent().getClassName());
        ActivityController<MyDoctorListActivity> myDoctors = Robolectric.buildActivity(MyDoctorListActivity.class, toMyDoctors).setup();
        waitUntil(() -> "暂无信息!".equals(tip(myDoctors.get())));   // none bound yet
        assertLastCallHttps("/api/vip/my_doctor");
        PullToRefreshListView pull = myDoctors.get().findViewById(R.id.pull_lv);
        pullDown(pull);   // a pull that gets the same empty answer still ends
        // Checking isRefreshing right after the drag shows the gesture really started a refresh;
        // without it the following wait would pass without one.
        assertTrue(pull.isRefreshing());
        waitUntil(() -> !pull.isRefreshing());

        ((TopBarView) myDoctors.get().findViewById(R.id.top_view)).getTv_right().performClick();
        DoctorSearchActivity search = next(myDoctors.get(), DoctorSearchActivity.class);
        // The unfiltered list must hold at least three doctors before any keyword is typed.
        waitUntil(() -> rows(list(search)) >= 3);
        assertLastCallHttps("/api/vip/doctor_list");
        type(search, R.id.edittext_search, "医院");   // changed again while that search is loading
        type(search, R.id.edittext_search, "上海");
        // Only the keyword typed last counts: 上海 must leave exactly one doctor.
        waitUntil(() -> rows(list(search)) == 1);
        View row = row(list(search), 0);
        assertEquals("李医生", text(row, R.id.textview_des1));
        assertEquals("上海市第六人民医院", text(row, R.id.textview_des2));
        row.findViewById(R.id.textview_select).performClick();
        waitUntil(search::isFinishing);
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
        assertLastCallHttps("/api/vip/bind_doctor");
        Accounts.Account doctor = server.accounts.byMobile("13800000002");
        // Binding is checked on the server as the patient's doctorId equalling the vipId of the
        // doctor account found by phone.
        assertEquals(doctor.vipId, patient.doctorId);

        myDoctors.pause().resume();   // back on My doctors, it reloads
        waitUntil(() -> rows(list(myDoctors.get())) == 1);
        View mine = row(list(myDoctors.get()), 0);
        assertEquals("李医生", text(mine, R.id.textview_des1));
        assertEquals("上海市第六人民医院", text(mine, R.id.textview_des2));
        assertEquals("副主任医师", text(mine, R.id.textview_des3));

        // The doctor logs in and finds that patient under 我的患者
        logIn(doctor);
        // A new MainActivity is built so its Me view follows the doctor's login, not the
        // patient's.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        me(main).findViewById(R.id.textView_wodehuanzhe).performClick();
        PatientsSearchActivity patients = next(main, PatientsSearchActivity.class);
        waitUntil(() -> rows(list(patients)) >= 1);
        assertLastCallHttps("/api/vip/children");
        type(patients, R.id.edittext_search, "无此患者");   // changed again while that search is loading
        // The search uses the patient's phone from its sixth character on, so a partial number
        // must still match.
        type(patients, R.id.edittext_search, patient.mobile.substring(5));
        waitUntil(() -> rows(list(patients)) == 1);
        assertEquals(patient.nick, text(row(list(patients), 0), R.id.textview_des1));
        ListView list = list(patients);
        // The click position skips the list's header views, so it lands on the first data row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent toRecord = shadowOf(patients).getNextStartedActivity();
        assertEquals(MyRecordActivity.class.getName(), toRecord.getComponent().getClassName());
        // The record screen must receive the patient as a VipVo_Entity extra under
        // MACRO.NORMAL_OBJ.
        assertEquals(patient.vipId, ((VipVo_Entity) toRecord.getSerializableExtra(MACRO.NORMAL_OBJ)).getVipId());
    }

    @Test
    public void pagingAfterASearchKeepsTheSearchText() {
        logIn(newMember("abc123"));
        DoctorSearchActivity search = Robolectric.buildActivity(DoctorSearchActivity.class).setup().get();
        waitUntil(() -> rows(list(search)) >= 3);
        type(search, R.id.edittext_search, "协和");
        waitUntil(() -> rows(list(search)) == 1);
        // The log size is noted so that only requests made after the pull-up are searched.
        int before = server.log().size();
        pullUp(list(search));
        waitUntil(() -> "没有更多数据了!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(list(search)));
        List<String> log = server.log();
        // The page-2 request must carry keyword=协和, and the row count staying at 1 shows no
        // unfiltered doctors were appended.
        assertTrue(log.subList(before, log.size()).stream().anyMatch(l -> l.contains("/api/vip/doctor_list")
                && l.contains("page=2") && l.contains("keyword=协和")));
    }

    /** Drags the pull-to-refresh list down from its top, as a finger refreshes it. */
    private static void pullDown(View pull) {
        // Ten moves of 60 pixels take the finger from y=10 to y=610 over 100 ms, and it lifts at
        // 200 ms; x stays at the view's horizontal centre.
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 610, 0));
    }

    /**
     * Reads the loading view's tip text, which is 暂无信息! when the list came back empty.
     */
    private static String tip(Activity activity) {
        return text(activity.findViewById(R.id.loadView), R.id.tv_tip);
    }
}
