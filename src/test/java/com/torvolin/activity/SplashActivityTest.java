/*
 * One Robolectric test checks the splash screen's timed hand-off: nothing starts right after
 * setup, and once the main looper's clock has moved three seconds HomeActivity has started and the
 * splash is finishing.
 */
package com.torvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashOpensHomeAfterThreeSeconds() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // Moves the paused looper's clock three seconds ahead and runs the tasks due by then, so
        // the delayed start runs without real waiting.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
