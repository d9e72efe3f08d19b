/*
 * Robolectric tests cover the screen shown after an export: playback of the saved video,
 * FileProvider share intents, the rate button and the backend's created count. Its static helpers
 * are used by other tests too. deviceStorage prepares storage, makeVideo runs an ffmpeg executable
 * on the test machine, savedTemplate writes a video into the downloads folder and describes it,
 * and assertSendsVideo checks a share intent by querying its content uri back through the
 * resolver. open adds the "export" extra only when given one, so null means the extra is absent.
 */
package com.torvolin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.torvolin.*;
import com.torvolin.model.TemplateDetails;
import com.torvolin.utils.*;
import com.torvolin.videostatusmaker.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoActivityTest {
    /**
     * As on a device, the public folders (Downloads) lie in the external storage that FileProvider's external-path is based on;
     * FileProvider keeps its roots in a static cache, which would keep an earlier test's temporary folders.
     */
    static void deviceStorage() throws Exception {
        // The public directories are placed under the external storage root, so the downloads
        // folder falls inside the provider's external-path root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A real 2 s video (320x240, with sound) made by Debian's ffmpeg. */
    static File makeVideo(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Two lavfi test sources give a picture and a tone, and -y overwrites an existing file.
        // Output is merged and discarded so the process never blocks on a full pipe.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-f", "lavfi", "-i", "sine",
                "-t", "2", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", file.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // waitFor blocks until ffmpeg ends, and any exit code but 0 fails the test.
        assertEquals(0, p.waitFor());
        return file;
    }

    /** The template as CreateVideoActivity hands it over after an export: its video saved in Downloads/Torvolin/. */
    static TemplateDetails savedTemplate(String id) throws Exception {
        // The file name is fixed, so each call overwrites the same video.
        File video = makeVideo(new File(AppHelper.getDownloadsAppDir(RuntimeEnvironment.getApplication()), "Intro_1700000000000.mp4"));
        TemplateDetails template = new TemplateDetails();
        template.setId(id);
        template.setTitle("Intro");
        template.setWidth(320);
        template.setHeight(240);
        template.setVideoPath(video.getPath());
        return template;
    }

    /** An ACTION_SEND of the video (in a chooser if asked) through the app's FileProvider: its content:// uri resolves to the file. */
    static void assertSendsVideo(Context context, Intent send, boolean chooser, String app, File video) throws Exception {
        // With a chooser, the SEND intent is wrapped in EXTRA_INTENT of an ACTION_CHOOSER. Both
        // branches then check the same inner intent.
        assertEquals(chooser ? Intent.ACTION_CHOOSER : Intent.ACTION_SEND, send.getAction());
        if (chooser) send = send.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // app is null for the chooser, which means no package may be set.
        assertEquals(app, send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.torvolin.videostatusmaker.provider", stream.getScheme() + "://" + stream.getAuthority());
        // The resolver's query reaches the FileProvider, and a matching display name and size
        // prove the uri maps back to the file; the cursor is closed by try-with-resources.
        try (Cursor file = context.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(video.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(video.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    static ShareVideoActivity open(TemplateDetails template, Boolean export) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShareVideoActivity.class).putExtra("template", template);
        if (export != null) start.putExtra("export", export);
        return Robolectric.buildActivity(ShareVideoActivity.class, start).setup().get();
    }

    private static Intent click(ShareVideoActivity activity, int button) {
        activity.findViewById(button).performClick();
        // Idled before reading, since the click may post work that does the actual start.
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Before
    public void setUp() throws Exception {
        TestBackend.url();
        deviceStorage();
        // The flag is static and the rate test switches it off, so it is set back to true before
        // every test.
        AppController.showInAppReview = true;
    }

    @Test
    public void savedVideoPlaysAndIsSharedThroughTheFileProvider() throws Exception {
        TemplateDetails template = savedTemplate("1");
        File video = new File(template.getVideoPath());
        ShareVideoActivity activity = open(template, null);

        Player player = ((PlayerView) activity.findViewById(R.id.pv_video_player)).getPlayer();
        assertTrue(player.getPlayWhenReady());
        assertNotEquals(Player.STATE_IDLE, player.getPlaybackState());
        // The player is given the plain file path, not a content uri.
        assertEquals(Uri.parse(video.getPath()), player.getCurrentMediaItem().playbackProperties.uri);

        assertSendsVideo(activity, click(activity, R.id.llWhatsapp), false, "com.whatsapp", video);
        assertSendsVideo(activity, click(activity, R.id.llFacebook), false, "com.facebook.katana", video);
        assertSendsVideo(activity, click(activity, R.id.llOther), true, null, video);

        assertEquals(HomeActivity.class.getName(), click(activity, R.id.imgHome).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateWithoutPlayStoreFallsBackToTheStorePageNextTime() throws Exception {
        ShareVideoActivity activity = open(savedTemplate("1"), false);
        // Play's review service is not installed: the request fails, nothing opens, the in-app review is switched off.
        assertNull(click(activity, R.id.llyRateUs));
        assertFalse(AppController.showInAppReview);
        // With the flag off, the second tap opens the store page instead.
        Intent store = click(activity, R.id.llyRateUs);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.torvolin.videostatusmaker", store.getDataString());
    }

    @Test
    public void anExportCountsTheTemplateOnceOpeningFromMyCreationsDoesNot() throws Exception {
        TemplateDetails template = savedTemplate("2");
        // The server's count carries over between tests, so only the increase from this value is
        // checked.
        int before = TestBackend.server().createdCount("2");
        open(template, false);
        // Of the two openings, one with export false and one without the extra, exactly one may
        // add to the count.
        open(template, null);
        TestUtil.waitUntil("the created count", 20000, () -> TestBackend.server().createdCount("2") > before);
        // The extra half second after the first increase gives a second request time to arrive, so
        // a double count would be seen.
        Thread.sleep(500);
        assertEquals(before + 1, TestBackend.server().createdCount("2"));
    }
}
