/*
 * Robolectric tests for the screen that crops a saved video to a square for Instagram, opened from
 * the share screen's Instagram button. OK renders the square in the background, ignores back while
 * rendering, then shares the result to the Instagram package. A damaged source makes the render
 * fail; the screen then restores its buttons and lets back close it. An existing square is shared
 * at once, and Skip returns to the share screen, which sends the original. The shared setup
 * helpers and assertSendsVideo come from ShareVideoActivityTest.
 */
package com.torvolin.activity;

import static com.torvolin.activity.ShareVideoActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.view.View;

import com.torvolin.*;
import com.torvolin.model.TemplateDetails;
import com.torvolin.videostatusmaker.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InstaSquareVideoActivityTest {
    /**
     * Share screen opened in setUp; the crop screen is launched from it and Skip sends through it.
     */
    ShareVideoActivity share;
    TemplateDetails template;

    @Before
    public void setUp() throws Exception {
        TestBackend.url();
        deviceStorage();
        // Template with a saved video on device storage; its video name also names the square in
        // the external cache.
        template = savedTemplate("1");
        // The device's media player knows the saved video's length (2 s).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(template.getVideoPath()))),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        share = open(template, null);
    }

    /**
     * The Instagram button starts the crop screen for a result; building it from that intent gives
     * it the share screen's extras.
     */
    private InstaSquareVideoActivity openInstagram() {
        share.findViewById(R.id.llInstagram).performClick();
        Intent crop = shadowOf(share).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(InstaSquareVideoActivity.class, crop).setup().get();
    }

    /**
     * Runs the host's ffprobe, which must be on the PATH, and returns the first video stream's
     * size as "width,height", for example "720,720".
     */
    private static String ffprobeSize(File video) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=p=0", video.getPath()).start();
        return new String(p.getInputStream().readAllBytes()).trim();
    }

    @Test
    public void okRendersASquareAndSharesItToInstagram() throws Exception {
        InstaSquareVideoActivity insta = openInstagram();
        insta.findViewById(R.id.tvOk).performClick();
        // Back during the render is ignored, so the screen must not be finishing yet.
        insta.onBackPressed();
        assertFalse(insta.isFinishing());
        // The render runs off the main thread; the screen finishes itself when done, so the test
        // waits up to 60 s for that.
        TestUtil.waitUntil("the square video", 60000, insta::isFinishing);

        File square = new File(insta.getExternalCacheDir(), template.getVideoName());
        assertEquals("720,720", ffprobeSize(square));
        assertSendsVideo(insta, shadowOf(insta).getNextStartedActivity(), true, "com.instagram.android", square);
    }

    @Test
    public void aFailedRenderGivesTheScreenBack() throws Exception {
        File video = new File(template.getVideoPath());
        // Cutting the saved video to half its length damages it, so the render fails.
        try (RandomAccessFile cut = new RandomAccessFile(video, "rw")) {
            cut.setLength(video.length() / 2);
        }
        InstaSquareVideoActivity insta = openInstagram();
        insta.findViewById(R.id.tvOk).performClick();
        TestUtil.waitUntil("the failure", 60000, () -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
        // Lets main-thread work still pending after the toast run before the views are checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, insta.findViewById(R.id.progress_make_video).getVisibility());
        assertEquals(View.VISIBLE, insta.findViewById(R.id.tvOk).getVisibility());
        assertEquals(View.VISIBLE, insta.findViewById(R.id.tvSkip).getVisibility());
        insta.onBackPressed();
        // Once the render has failed, back closes the screen again.
        assertTrue(insta.isFinishing());
    }

    @Test
    public void anExistingSquareIsSharedAtOnce() throws Exception {
        InstaSquareVideoActivity insta = openInstagram();
        // A square with the output's name already in the external cache makes OK share it without
        // rendering, so the screen finishes at once.
        File square = makeVideo(new File(insta.getExternalCacheDir(), template.getVideoName()));
        insta.findViewById(R.id.tvOk).performClick();
        assertTrue(insta.isFinishing());
        assertSendsVideo(insta, shadowOf(insta).getNextStartedActivity(), true, "com.instagram.android", square);
    }

    @Test
    public void skipReturnsAndSharesTheOriginalToInstagram() throws Exception {
        InstaSquareVideoActivity insta = openInstagram();
        insta.findViewById(R.id.tvSkip).performClick();
        // Skip finishes the crop screen; the share screen, not the crop screen, then sends the
        // original video.
        ShadowLooper.idleMainLooper();
        assertTrue(insta.isFinishing());
        assertSendsVideo(share, shadowOf(share).getNextStartedActivity(), true, "com.instagram.android", new File(template.getVideoPath()));
    }
}
