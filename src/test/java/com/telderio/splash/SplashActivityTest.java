/*
 * Builds SplashActivity under Robolectric and checks which screen it opens. On first use, a
 * three-page guide is shown, and a tap or a left swipe on its last page opens login. On later
 * launches, login opens without an app token and MainPage with one. Each check pops the started
 * Intent and requires that no second one follows.
 */
package com.telderio.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.telderio.sdk.common.AppSettings;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.splash.activity.SplashActivity;
import com.telderio.splash.view.GuideLastView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private GuideLastView lastPage(SplashActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.splash_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // instantiateItem(pager, 2) asks the adapter for the third, last page. The cast fails the
        // test if that page is not a GuideLastView.
        return (GuideLastView) pager.getAdapter().instantiateItem(pager, 2);
    }

    private static void assertStarted(ShadowActivity shadow, String className) {
        Intent next = shadow.getNextStartedActivity();
        assertEquals(className, next.getComponent().getClassName());
        // getNextStartedActivity pops the queue, so null on the second call proves exactly one
        // activity was started.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void firstLaunchShowsGuideAndTapOnLastPageOpensLogin() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        lastPage(activity).performClick();
        assertStarted(shadowOf(activity), "com.telderio.account.activity.LoginActivity");
        // Leaving the guide must clear the first-use flag and finish the splash screen.
        assertFalse(AppSettings.isFirstTimeUse(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leftSwipeOnLastPageOpensLoginOnce() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View page = lastPage(activity);
        long t = SystemClock.uptimeMillis();
        // The finger lands at x=100 and moves left to 80, 60, 40 and 20, all at one time stamp,
        // with no ACTION_UP. So login must start during the moves, and only once even though
        // several moves pass the distance.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int x = 80; x > 0; x -= 20) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        assertStarted(shadowOf(activity), "com.telderio.account.activity.LoginActivity");
    }

    @Test
    public void laterLaunchOpensLoginWithoutTokenAndMainPageWithOne() {
        // Clearing the first-use flag skips the guide. With no app token saved, the splash must go
        // to login.
        AppSettings.setFirstTimeUse(RuntimeEnvironment.getApplication(), false);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertStarted(shadowOf(activity), "com.telderio.account.activity.LoginActivity");

        // The token is set on the shared SharedPrefManager before a second SplashActivity is
        // built, which must then open MainPage.
        SharedPrefManager.getInstance().setAppToken("abc");
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertStarted(shadowOf(activity), "com.telderio.baseui.MainPage");
    }
}
