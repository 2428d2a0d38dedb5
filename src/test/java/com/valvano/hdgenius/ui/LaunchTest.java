/*
 * Checks launching: the launcher intent should end on HomeActivity, and the splash screen should
 * start home and finish only after its delay of about two seconds.
 */
package com.valvano.hdgenius.ui;

import android.app.Activity;
import android.os.Looper;

import com.valvano.hdgenius.AppStart;
import com.valvano.hdgenius.Stubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Stubs.reset();
    }

    @Test
    public void launcherEndsOnHome() {
        assertEquals(HomeActivity.class, AppStart.launch().getClass());
    }

    /**
     * Idling 1900 ms then 200 more brackets the splash delay: nothing is started by 1900 ms, home
     * is started and the splash is finishing by 2100 ms.
     */
    @Test
    public void splashWaitsTwoSecondsThenFinishes() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
