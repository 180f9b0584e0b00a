package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.widget.TopBarView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import Bean.VipVo_Entity;
import constants.MACRO;
import stubs.server.Accounts;

/** J27 my doctors, doctor search and bind; J28 a doctor's patients. */
public class DoctorTest extends AppTestBase {

    @Test
    public void patientBindsDoctorFoundBySearchAndDoctorFindsThePatient() {
        Accounts.Account patient = newMember("abc123");
        logIn(patient);
        Intent toMyDoctors = fromMeTab(R.id.textView_wodeyisheng);
        assertEquals(MyDoctorListActivity.class.getName(), toMyDoctors.getComponent().getClassName());
        ActivityController<MyDoctorListActivity> myDoctors = Robolectric.buildActivity(MyDoctorListActivity.class, toMyDoctors).setup();
        waitUntil(() -> "暂无信息!".equals(tip(myDoctors.get())));   // none bound yet

        ((TopBarView) myDoctors.get().findViewById(R.id.top_view)).getTv_right().performClick();
        Intent toSearch = shadowOf(myDoctors.get()).getNextStartedActivity();
        DoctorSearchActivity search = Robolectric.buildActivity(DoctorSearchActivity.class, toSearch).setup().get();
        waitUntil(() -> rows(search).getCount() >= 3);
        ((EditText) search.findViewById(R.id.edittext_search)).setText("上海");
        waitUntil(() -> rows(search).getCount() == 1);
        View row = row(search, 0);
        assertEquals("李医生", text(row, R.id.textview_des1));
        assertEquals("上海市第六人民医院", text(row, R.id.textview_des2));
        row.findViewById(R.id.textview_select).performClick();
        waitUntil(search::isFinishing);
        assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
        Accounts.Account doctor = server.accounts.byMobile("13800000002");
        assertEquals(doctor.vipId, patient.doctorId);

        myDoctors.pause().resume();   // back on My doctors, it reloads
        waitUntil(() -> rows(myDoctors.get()).getCount() == 1);
        View mine = row(myDoctors.get(), 0);
        assertEquals("李医生", text(mine, R.id.textview_des1));
        assertEquals("上海市第六人民医院", text(mine, R.id.textview_des2));
        assertEquals("副主任医师", text(mine, R.id.textview_des3));

        // J28: the doctor logs in and finds that patient under 我的患者
        logIn(doctor);
        waitUntil(() -> doctor.vipId.equals(MyApplication.getInstance().getVipId()));
        Intent toPatients = fromMeTab(R.id.textView_wodehuanzhe);
        PatientsSearchActivity patients = Robolectric.buildActivity(PatientsSearchActivity.class, toPatients).setup().get();
        waitUntil(() -> rows(patients).getCount() >= 1);
        ((EditText) patients.findViewById(R.id.edittext_search)).setText(patient.mobile.substring(5));
        waitUntil(() -> rows(patients).getCount() == 1);
        assertEquals(patient.nick, text(row(patients, 0), R.id.textview_des1));
        ListView list = list(patients);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent toRecord = shadowOf(patients).getNextStartedActivity();
        assertEquals(MyRecordActivity.class.getName(), toRecord.getComponent().getClassName());
        assertEquals(patient.vipId, ((VipVo_Entity) toRecord.getSerializableExtra(MACRO.NORMAL_OBJ)).getVipId());
    }

    @Test
    public void pagingAfterASearchKeepsTheSearchText() {
        logIn(newMember("abc123"));
        DoctorSearchActivity search = Robolectric.buildActivity(DoctorSearchActivity.class).setup().get();
        waitUntil(() -> rows(search).getCount() >= 3);
        ((EditText) search.findViewById(R.id.edittext_search)).setText("协和");
        waitUntil(() -> rows(search).getCount() == 1);
        pullUp((PullToRefreshListView) search.findViewById(R.id.pull_lv));
        waitUntil(() -> "没有更多数据了!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(search).getCount());
        assertTrue(server.log().stream().anyMatch(l -> l.contains("/api/vip/doctor_list") && l.contains("page=2")
                && l.contains("keyword=协和")));
    }

    /** Opens the Me tab of the main screen, taps the given entry and returns the screen it starts. */
    static Intent fromMeTab(int entry) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.view_index_user).performClick();
        waitUntil(() -> main.findViewById(entry) != null && main.findViewById(entry).getVisibility() == View.VISIBLE);
        main.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_lv)).getRefreshableView();
    }

    /** The list's rows without the pull-to-refresh header and footer. */
    static ListAdapter rows(Activity activity) {
        ListAdapter adapter = list(activity).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static View row(Activity activity, int position) {
        return rows(activity).getView(position, null, list(activity));
    }

    static String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.loadView).findViewById(R.id.tv_tip)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Drags the list up past its end and lets go, as a finger does to load the next page. */
    static void pullUp(PullToRefreshListView view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        for (int y = 280; y >= -700; y -= 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, -700, 0));
    }
}
