package com.torvolin;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Waits for work that runs on other threads (Volley, AsyncTask, ffmpeg) while the main looper keeps running. */
public final class TestUtil {
    private TestUtil() {
    }

    public static void waitUntil(String what, long timeoutMs, BooleanSupplier done) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Runs callbacks posted back from worker threads before each check.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            // done is checked before the deadline, so work finishing on the last pass still
            // counts.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt, keeps the flag and returns without failing, even if done is false.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

}
