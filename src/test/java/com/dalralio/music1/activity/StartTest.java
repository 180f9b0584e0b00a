/*
 * Covers the first launch, from the splash screen through privacy consent and the intro pages to
 * the main screen. It then covers the main screen's four tab buttons and the toasts shown when the
 * network drops and comes back. Each screen is built from the intent its predecessor started.
 * Every tab check goes through assertShown, which idles the looper before it inspects the
 * fragments.
 */
package com.dalralio.music1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.R;
import com.dalralio.music1.widget.MyScrollLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The start (privacy consent, intro, main) and the four tabs of the main screen, the network toast. */
public class StartTest extends AppTestBase {

    @Test
    public void consentIntroThenMain() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen finishes at once and hands over to the privacy screen.
        assertTrue(splash.isFinishing());
        Activity privacy = next(splash, PrivilegePrivacyActivity.class);

        // Refusing only shows a toast: the privacy screen stays open and no activity is started.
        privacy.findViewById(R.id.textview_butongyi).performClick();
        assertEquals("拒绝将无法使用程序!", ShadowToast.getTextOfLatestToast());
        assertFalse(privacy.isFinishing());
        assertNull(shadowOf(privacy).getNextStartedActivity());

        privacy.findViewById(R.id.textview_tongyi).performClick();
        assertTrue(privacy.isFinishing());
        Activity intro = next(privacy, IntroduceActivity.class);

        MyScrollLayout pager = intro.findViewById(R.id.ScrollLayout);
        // The pager must have a measured width for swipes to move it; two left swipes reach the
        // third page, whose dot then shows page_sign_1.
        assertTrue(pager.getWidth() > 0);
        swipeLeft(pager);
        swipeLeft(pager);
        ImageView dot3 = intro.findViewById(R.id.iv_point3);
        assertEquals(R.drawable.page_sign_1, shadowOf(dot3.getDrawable()).getCreatedFromResId());

        intro.findViewById(R.id.iv_to_mainac).performClick();
        assertTrue(intro.isFinishing());
        FragmentActivity main = next(intro, MainActivity.class);
        assertShown(main, IndexFirstFragment.TAG);
    }

    @Test
    public void fourTabsAndNetworkToast() {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted before MainActivity is built, so any permission check
        // during its startup already sees them held.
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION");
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertShown(main, IndexFirstFragment.TAG);

        main.findViewById(R.id.view_index_exelecstim).performClick();
        assertShown(main, IndExelecStimFragment.TAG);
        main.findViewById(R.id.view_index_cbt).performClick();
        assertShown(main, IndexCBTFragment.TAG);
        main.findViewById(R.id.view_index_user).performClick();
        assertShown(main, IndexMyFragment.TAG);
        // The round trip ends on the first tab again, which checks returning to a fragment that
        // was already created.
        main.findViewById(R.id.view_index_first).performClick();
        assertShown(main, IndexFirstFragment.TAG);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network is made the active one and the connectivity broadcast is
        // sent; the toast may come after the broadcast, so the test polls for the text.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> "连接丢失,请检测网络!".equals(ShadowToast.getTextOfLatestToast()));

        // Reconnecting follows the same path and must replace the toast text.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> "已接入网络!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The tab's fragment is the one shown in the main screen's container; the others are hidden. */
    private static void assertShown(FragmentActivity main, String tag) {
        // Idling first applies pending fragment transactions; every other fragment must be hidden,
        // not removed, for the loop below to pass.
        idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag, shown != null && shown.isVisible() && shown.getView().isShown());
        for (Fragment other : main.getSupportFragmentManager().getFragments()) {
            assertTrue(other == shown || other.isHidden());
        }
    }
}
