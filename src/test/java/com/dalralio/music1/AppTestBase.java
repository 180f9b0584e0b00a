package com.dalralio.music1;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalralio.music1.service.MusicService;
import com.dalralio.music1.utils.player.AudioPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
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
 * (an event bus without the screens of earlier tests, the stand-in stimulator disconnected) and ends as the process ends (its music service and the process-wide player stopped). The app's
 * exit event (MainEvent_ExitApp, on which screens call System.exit) is caught in `exits` before any screen gets it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;
    protected ExitCatch exits;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        forgetPlayer();
    }

    @Before
    public void freshProcess() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        StandInStimulator.reset();
        exits = new ExitCatch();
        EventBus.getDefault().register(exits);
    }

    @After
    public void processEnds() throws Exception {
        exits.close();
        MusicService service = MyApplication.getInstance().getplayService();
        if (service != null) {
            service.myOnDestroy();
        }
        forgetPlayer();
    }

    /** AudioPlayer.getInstance() keeps one player per process; the next test's music service makes its own. */
    private static void forgetPlayer() throws Exception {
        Field instance = AudioPlayer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((AudioPlayer) instance.get(null)).release();
        }
        instance.set(null, null);
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /** Logs the member in through the app's own login call (as LoginActivity does) and waits for it. */
    protected static void logIn(Accounts.Account member) {
        MyApplication.getInstance().RequestVipLogin(null, member.mobile, member.password, null);
        waitUntil(() -> MyApplication.getInstance().getVipVo_entity() != null);
    }

    /** The app's own refresh of the member (vip/info), after the member changed on the server; waited for. */
    protected static void refreshMember() {
        boolean[] done = {false};
        MyApplication.getInstance().RequestVipInfo(new MyApplication.VipInfoCallBack() {
            @Override
            public void Success() {
                done[0] = true;
            }

            @Override
            public void Fail(String msg) {
            }
        });
        waitUntil(() -> done[0]);
    }

    /** A member registered on the stand-in server (a new phone number per call). */
    protected static Accounts.Account newMember(String password) {
        String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        return server.accounts.create(mobile, password, "用户" + mobile.substring(7));
    }

    /** Catches the app's exit event before any screen gets it, and stops it there. */
    public static class ExitCatch implements AutoCloseable {
        /** The exit events caught so far. */
        public final List<MainEvent_ExitApp> events = new ArrayList<>();

        @Subscribe(priority = 100)
        public void onEvent(Event event) {
            if (event instanceof MainEvent_ExitApp) {
                events.add((MainEvent_ExitApp) event);
                EventBus.getDefault().cancelEventDelivery(event);
            }
        }

        @Override
        public void close() {
            EventBus.getDefault().unregister(this);
        }
    }
}
