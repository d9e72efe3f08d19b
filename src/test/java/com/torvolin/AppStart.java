/*
 * Runs the Home test through JUnitCore from a plain main method, prints any failure traces and
 * exits with 0 or 1. Under Robolectric, Home builds SplashActivity, lets the main looper run,
 * starts HomeActivity with the intent the splash launched, and waits until both recyclers have
 * children. It then prints each shown non-empty text, recursing through view groups, including a
 * dialog over the screen, and draws the decor view into a PNG.
 */
package com.torvolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvolin.activity.HomeActivity;
import com.torvolin.activity.SplashActivity;
import com.torvolin.videostatusmaker.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app on its host (Robolectric) against the backend stand-in: the splash, then the home screen once its
 * categories have loaded. Prints the texts on screen and saves target/screens/home.png.
 * Run with: mvn -B test-compile exec:exec@start
 */
public class AppStart {

    public static void main(String[] args) {
        // JUnitCore lets the test run from exec without a test runner plugin.
        Result result = new JUnitCore().run(Home.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit code is what the build sees: 0 only when every test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public static class Home {
        @Test
        public void start() throws Exception {
            System.out.println("Backend: " + TestBackend.url());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Advances the main looper by 3 seconds so work the splash posted within that time
            // runs and starts its next activity.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            RecyclerView categories = home.findViewById(R.id.rvcCategory);
            RecyclerView rows = home.findViewById(R.id.rvcTemplatesName);
            // Waits up to 30 seconds for both recyclers to lay out at least one child.
            TestUtil.waitUntil("the categories", 30000,
                    () -> categories.getChildCount() > 0 && rows.getChildCount() > 0);
            // Glide's thumbnail loads from the backend: a few seconds' grace.
            long end = System.currentTimeMillis() + 3000;
            // The condition only turns true once end has passed, so this is a fixed wait of about
            // 3 seconds within the 10 second limit.
            TestUtil.waitUntil("the thumbnails", 10000, () -> System.currentTimeMillis() > end);

            View screen = home.getWindow().getDecorView();
            System.out.println("Texts on the home screen:");
            printTexts(screen);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Texts of the dialog over it:");
                printTexts(dialog.getWindow().getDecorView());
            }
            // The bitmap takes the decor view's laid-out size; a zero width or height would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/screens/home.png");
            // The path is relative to the working directory, so the folder is created under
            // wherever the run starts.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        }

        private static void printTexts(View view) {
            // isShown is false when the view or any ancestor is not visible, so hidden subtrees
            // are skipped whole.
            if (!view.isShown()) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
