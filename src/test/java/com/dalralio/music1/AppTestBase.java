package com.dalralio.music1;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.music1.activity.IndexMyFragment;
import com.dalralio.music1.activity.MainActivity;
import com.dalralio.music1.service.MusicService;
import com.dalralio.music1.utils.player.AudioPlayer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import eventbus.Event;
import eventbus.MainEvent_ExitApp;
import stubs.bluetoothkit.StandInStimulator;
import stubs.server.Accounts;
import stubs.server.StandInServer;

/**
 * Base of the app's tests: runs them on Robolectric with the stand-in server started, and waits for the
 * app's network answers by idling the main looper.
 *
 * All tests share one JVM, while the app expects one process per run: each test starts as a fresh process would
 * (an event bus without the screens of earlier tests, the stand-in stimulator disconnected) and ends as the process
 * ends (its music service, the process-wide player and the stimulation tab's polling threads stopped). The app's
 * exit event (MainEvent_ExitApp, on which screens call System.exit) is caught in `exits` before any screen gets it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so phone numbers stay unique across every test in the JVM.
     */
    private static final AtomicInteger phones = new AtomicInteger();
    protected static StandInServer server;
    protected ExitCatch exits;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per test class; tests reach the server through this field.
        server = StandInServer.start();
        // Clears any player left in the JVM before the class's first test.
        forgetPlayer();
    }

    @Before
    public void freshProcess() throws Exception {
        // Clearing EventBus's cached default makes getDefault build a new bus, so screens of
        // earlier tests receive nothing. This must happen before exits registers.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        StandInStimulator.reset();
        exits = new ExitCatch();
        EventBus.getDefault().register(exits);
    }

    @After
    public void processEnds() throws Exception {
        // Unregistered from this test's bus; the next test starts with a new one.
        exits.close();
        MusicService service = MyApplication.getInstance().getplayService();
        if (service != null) {
            // No process ends between tests, so the service is stopped by hand.
            service.myOnDestroy();
        }
        forgetPlayer();
        // 电刺激页的轮询线程 (其 MainActivity 从不销毁): 像 onDestroy 那样停掉, 并等它们结束
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("IndExelecStimFragment$TimeThread")) {
                // this$0 holds the enclosing fragment; its isStopThread flag is set as onDestroy
                // would set it.
                Field outer = thread.getClass().getDeclaredField("this$0");
                Field stop = outer.getType().getDeclaredField("isStopThread");
                outer.setAccessible(true);
                stop.setAccessible(true);
                stop.set(outer.get(thread), true);
                // The interrupt wakes the thread if it is sleeping or waiting, so it sees the flag
                // at once.
                thread.interrupt();
                // Waits at most 10 s; a thread still running after that is left running.
                thread.join(10000);
            }
        }
    }

    /** AudioPlayer.getInstance() keeps one player per process; the next test's music service makes its own. */
    private static void forgetPlayer() throws Exception {
        Field instance = AudioPlayer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A leftover player is released before the reference is dropped.
        if (instance.get(null) != null) {
            ((AudioPlayer) instance.get(null)).release();
        }
        instance.set(null, null);
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Idling before each check lets the main-thread callbacks of finished requests run; the 20
        // ms sleep gives background threads time.
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails the test instead of returning, so callers may assume the condition held.
        fail("condition not reached in 10 s");
    }

    /** Idles the main looper once: runs what is due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the member in through the app's own login call (as LoginActivity does) and waits for it. */
    protected static void logIn(Accounts.Account member) {
        // The call returns before the login answer arrives, hence the wait on vipId.
        MyApplication.getInstance().RequestVipLogin(null, member.mobile, member.password, null);
        waitUntil(() -> member.vipId.equals(MyApplication.getInstance().getVipId()));
    }

    /** The app's own refresh of the member (vip/info), after the member changed on the server; waited for. */
    protected static void refreshMember() {
        // One-element arrays let the callbacks store results that the lambda below can read.
        boolean[] done = {false};
        String[] failure = {null};
        MyApplication.getInstance().RequestVipInfo(new MyApplication.VipInfoCallBack() {
            @Override
            public void Success() {
                done[0] = true;
            }

            @Override
            public void Fail(String msg) {
                failure[0] = "vip/info failed: " + msg;
                // Fail also sets done, so the wait ends and the message is reported.
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
        if (failure[0] != null) {
            fail(failure[0]);
        }
    }

    /** The stand-in server's last request to that path (e.g. "/api/vip/reg"), as it logged it. */
    protected static String lastCall(String path) {
        List<String> log = server.log();
        // Searched newest first.
        for (int i = log.size() - 1; i >= 0; i--) {
            // The space after the path keeps "/api/vip/reg" from matching a longer path such as
            // "/api/vip/register".
            if (log.get(i).contains(".example" + path + " ")) {
                return log.get(i);
            }
        }
        throw new AssertionError("no request to " + path);
    }

    /** The stand-in server's last request to that path came over https. */
    protected static void assertLastCallHttps(String path) {
        String call = lastCall(path);
        assertTrue(call, call.contains(" https://"));
    }

    /** A phone number no account has yet (one per call). */
    protected static String newPhone() {
        // For example, the first call gives "13900000001", 11 digits.
        return String.format("139%08d", phones.incrementAndGet());
    }

    /** A member registered on the stand-in server (a new phone number per call). */
    protected static Accounts.Account newMember(String password) {
        String mobile = newPhone();
        // The name uses the last four digits, for example "用户0001".
        return server.accounts.create(mobile, password, "用户" + mobile.substring(7));
    }

    /** A member with a valid membership and the re-test not due yet (not logged in yet). */
    protected static Accounts.Account vip() {
        Accounts.Account member = newMember("123456");
        member.vip_status = 1;
        // 30L keeps the product a long: 30 days is 2,592,000,000 ms, which is over
        // Integer.MAX_VALUE.
        member.vip_time = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        // The re-test becomes due at the same moment the membership ends.
        member.test_time = member.vip_time;
        return member;
    }

    /** The screen of that class that `from` started (skipping the ones it started before), opened. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent;
        do {
            // Intents before the match are consumed and lost.
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !cls.getName().equals(intent.getComponent().getClassName()));
        // Fails when from started no screen of that class.
        assertTrue(from.getClass().getSimpleName() + " started " + cls.getSimpleName(), intent != null);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The class of the screen the activity started last (null if none), forgetting the ones before it. */
    public static Class<?> lastStarted(Activity from) {
        Intent last = null;
        // Drains the queue, so later calls see only newer starts.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            last = next;
        }
        try {
            return last == null ? null : Class.forName(last.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The main screen's "我的" tab, opened; its view. */
    public static View me(MainActivity main) {
        main.findViewById(R.id.view_index_user).performClick();
        // The fragment is added under its tag after the click, so the code waits for it.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(IndexMyFragment.TAG) != null);
        return main.getSupportFragmentManager().findFragmentByTag(IndexMyFragment.TAG).getView();
    }

    /** A click on an xUtils @Event handler, which ignores a click within 300 ms of the one before. */
    public static void click(View view) throws InterruptedException {
        // 350 ms clears the 300 ms window after any earlier click.
        Thread.sleep(350);
        view.performClick();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The pull-to-refresh list of the screen. */
    public static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_lv)).getRefreshableView();
    }

    /** The rows the list shows, without its pull-to-refresh header and footer. */
    public static int rows(ListView list) {
        // A list with no adapter yet has no rows.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A row of the list (counted without the header), as its adapter makes it. */
    public static View row(ListView list, int row) {
        // convertView is null, so each call makes a fresh row view instead of reusing one.
        return list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
    }

    /** Scrolls the pull-to-refresh list to its end and drags it up past the end, as a finger loads the next page. */
    public static void pullUp(ListView list) {
        // The pull-to-refresh container two levels above the list, which handles the drag.
        View pull = (View) list.getParent().getParent();
        // Pull-up only starts once the list is at its end.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(list.getHeight());
        }
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        // Starts 10 px above the bottom; ten moves of 60 px take the finger 600 px up over 100 ms,
        // and it lifts at 200 ms.
        float y = pull.getHeight() - 10;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** A finger swipe from right to left across the view. */
    public static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        int w = view.getWidth();
        // Moves from 90% to 10% of the width at y = 100, in 100 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.5f, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, 100, 0));
        idle();
    }

    /** Catches the app's exit event before any screen gets it, and stops it there. */
    public static class ExitCatch implements AutoCloseable {
        /** The exit events caught so far. */
        public final List<MainEvent_ExitApp> events = new ArrayList<>();

        /**
         * Higher priority gets events first, so this sees the exit event before any screen does.
         */
        @Subscribe(priority = 100)
        public void onEvent(Event event) {
            // Subscribing to Event also catches its subclasses, since EventBus delivers to
            // supertype subscribers by default.
            if (event instanceof MainEvent_ExitApp) {
                events.add((MainEvent_ExitApp) event);
                // Cancelling requires the default POSTING thread mode, which this subscriber uses.
                // Screens then never see the exit event and never call System.exit.
                EventBus.getDefault().cancelEventDelivery(event);
            }
        }

        @Override
        public void close() {
            EventBus.getDefault().unregister(this);
        }
    }
}
