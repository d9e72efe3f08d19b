/*
 * Tests CreateVideoActivity with a free template copied from the backend's data into the app's
 * template folder, driving real ffmpeg renders. A render counts as running while the export panel
 * llexport is visible. The tests check which files ffmpeg opened from its log lines, which
 * activity is started to share the result and where that file lies, what the watermark and back
 * dialogs do, and how ffmpeg statistics reach the percent text and bar.
 */
package com.torvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.google.android.exoplayer2.ui.PlayerView;
import com.torvolin.TestUtil;
import com.torvolin.model.ImagesModel;
import com.torvolin.model.TemplateDetails;
import com.torvolin.utils.AppUtils;
import com.torvolin.videostatusmaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CreateVideoActivityTest {
    private Application app;
    private TemplateDetails template;
    private File dir;
    private CreateVideoActivity activity;

    /** The template as downloaded: its folder from the backend's data in cache/Torvolin/Template/. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front so the activity can read and write without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        template = TemplatePreviewActivityTest.template(TemplatePreviewActivityTest.FREE);
        dir = TemplatePreviewActivityTest.templateDir(app, template);
        dir.mkdirs();
        for (File file : new File("stubs/backend/templates/" + template.getZipName()).listFiles()) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        }
        // The template goes in as a serializable extra, the same way shared() reads it back from
        // the share intent.
        Intent intent = new Intent(app, CreateVideoActivity.class).putExtra("template", template);
        activity = Robolectric.buildActivity(CreateVideoActivity.class, intent).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private boolean rendering() {
        return activity.findViewById(R.id.llexport).getVisibility() == View.VISIBLE;
    }

    private void waitForRender() {
        // The panel must already be showing, or waiting for it to hide would pass at once.
        assertTrue(rendering());
        TestUtil.waitUntil("ffmpeg", 120000, () -> !rendering());
        // Runs the main looper 200 ms more so work queued when the render ends is done before the
        // checks.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private static boolean ffmpegRead(String path) {
        // ffmpeg logs each input it opens as from 'path' under this tag, so a match means that
        // file was read.
        return ShadowLog.getLogsForTag("mobile-ffmpeg").stream().anyMatch(log -> log.msg.contains("from '" + path + "'"));
    }

    private static long ffmpegRunning() {
        // Counts this JVM's child processes whose command ends in ffmpeg, so zero means no render
        // process is left.
        return ProcessHandle.current().children().filter(p -> p.info().command().orElse("").endsWith("ffmpeg")).count();
    }

    @Test
    public void previewOfAChangedPhotoRendersPlaysAndIsWhatExportShares() throws Exception {
        RecyclerView slots = activity.findViewById(R.id.rvImages);
        // The template has one photo slot.
        assertEquals(1, slots.getAdapter().getItemCount());
        File photo = new File(app.getCacheDir(), "PictureCrop1.jpg");
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImagesModel slot = new ImagesModel();
        slot.setImagePath(photo.getPath());
        ArrayList<ImagesModel> picked = new ArrayList<>();
        picked.add(slot);
        // What SelectPhotosActivity sends when its photos are done
        activity.sendBroadcast(new Intent("com.torvolin.statusmaker.BR_NEW_IMAGE_CHANGE")
                .putExtra("IsTextPicker", false).putExtra("imagesModels", picked));
        // Delivers the broadcast so the slot takes the new photo before the preview.
        ShadowLooper.idleMainLooper();

        click(R.id.viewall);
        waitForRender();

        // The preview render read the new photo, not the template's own image.
        assertTrue(ffmpegRead(photo.getPath()));
        String played = ((PlayerView) activity.findViewById(R.id.pv_video_player)).getPlayer()
                .getCurrentMediaItem().playbackProperties.uri.toString();
        // The preview plays from the Torvolin folder in the app's internal files.
        assertTrue(played, played.startsWith(new File(app.getFilesDir(), "Torvolin").getPath()));
        long rendered = new File(played).length();
        assertTrue(rendered > 0);

        click(R.id.exportRL);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Export shares a file the same size as the preview, so it copies that render instead of
        // rendering again.
        assertEquals(rendered, shared(downloads()).length());
        // The template's own output.mp4 is left in place.
        assertTrue(new File(dir, "output.mp4").exists());
    }

    private static File downloads() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Torvolin");
    }

    @Test
    public void exportRendersWithTheWatermarkSharesTheDownloadAndAgainCopiesTheLastRender() throws Exception {
        click(R.id.removewatermark);
        Dialog watermark = ShadowDialog.getLatestDialog();
        watermark.findViewById(R.id.rlyRemove).performClick();
        // Ten seconds of looper time pass with the dialog still up and its spinner shown, so the
        // remove choice alone neither closes it nor hides the spinner.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(watermark.isShowing());
        assertEquals(View.VISIBLE, watermark.findViewById(R.id.pbLoadVideoAd).getVisibility());
        watermark.findViewById(R.id.imgClose).performClick();

        click(R.id.exportRL);
        waitForRender();

        // With the dialog closed, the export render reads the watermark file.
        assertTrue(ffmpegRead(AppUtils.getWatermarkPath(app)));
        File downloads = downloads();
        File first = shared(downloads);
        long size = first.length();
        assertTrue(size > 0);

        click(R.id.exportRL);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        File second = shared(downloads);
        // A second export makes a new file in Downloads of the same size, a copy of the last
        // render rather than a new one.
        assertNotEquals(first, second);
        assertEquals(size, second.length());

        // The saved video removed from Downloads: the failed copy is told, not shared
        assertTrue(second.delete());
        click(R.id.exportRL);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // No share screen is started; a toast says the save failed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Unable to save the video!", ShadowToast.getTextOfLatestToast());
    }

    private File shared(File downloads) {
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Each export starts ShareVideoActivity with the template whose video path points into
        // Downloads/Torvolin.
        assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        File video = new File(((TemplateDetails) share.getSerializableExtra("template")).getVideoPath());
        assertEquals(downloads, video.getParentFile());
        return video;
    }

    @Test
    public void backDuringARenderAsksFirstAndCancelsIt() {
        click(R.id.exportRL);
        assertTrue(rendering());

        click(R.id.backImg);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The first back press only opens the confirm dialog.
        assertFalse(activity.isFinishing());
        ask.findViewById(R.id.btnYes).performClick();

        assertTrue(activity.isFinishing());
        // Yes finishes the activity and stops ffmpeg; waiting for its child processes to end shows
        // the render was cancelled.
        TestUtil.waitUntil("ffmpeg to stop", 20000, () -> ffmpegRunning() == 0);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The cancelled render opens no share screen and leaves nothing in the Torvolin folder.
        assertEquals(0, new File(app.getFilesDir(), "Torvolin").list().length);
    }

    /** Percent = ffmpeg's time * 100 / duration of the template's output.mp4, rounded half up; shown only from 6 to 99. */
    @Test
    public void progressFollowsFfmpegTimeAgainstTheTemplateDuration() throws Exception {
        Uri output = Uri.fromFile(new File(dir, "output.mp4"));
        // The template output lasts 4000 ms, the duration the percent is measured against.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, output),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        click(R.id.exportRL);
        // The callback is a private static field of mobile-ffmpeg's Config, read by reflection so
        // statistics can be fed in directly.
        Field field = Config.class.getDeclaredField("statisticsCallback");
        field.setAccessible(true);
        StatisticsCallback statistics = (StatisticsCallback) field.get(null);
        TextView percent = activity.findViewById(R.id.tvPercent);
        ProgressBar bar = activity.findViewById(R.id.pbExportVideo);

        // The main looper is not run here, so only these calls reach the views.
        int[][] timeToShown = {{200, 0}, {1030, 26}, {4100, 26}, {3970, 99}};
        for (int[] step : timeToShown) {
            statistics.apply(new Statistics(1, step[0]));
            assertEquals(step[1] + "%", percent.getText().toString());
            assertEquals(step[1], bar.getProgress());
        }
        waitForRender();
        // Once the render ends the percent text is back to 0%.
        assertEquals("0%", percent.getText().toString());
    }
}
