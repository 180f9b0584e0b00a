package com.dalralio.music1;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubs.server.Accounts;
import stubs.server.StandInServer;

/**
 * Base of the app's tests: runs them on Robolectric with the stand-in server started, and waits for the
 * app's network answers by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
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

    /** A member registered on the stand-in server (a new phone number per call). */
    protected static Accounts.Account newMember(String password) {
        String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        return server.accounts.create(mobile, password, "用户" + mobile.substring(7));
    }
}
