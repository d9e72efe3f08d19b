/*
 * Robolectric tests cover the template preview screen: what it plays, the premium lock, the
 * download into the cache, a cancelled download and offline use. template() builds TemplateDetails
 * from the same JSON file the backend serves, with the relative links made absolute against the
 * running backend, so the expected values match what the screen receives. templateDir names the
 * cache folder a downloaded template is unpacked into. Each test opens the screen with the
 * "template" and position 0 extras, clicks createRL and then inspects the dialog it shows.
 */
package com.torvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.torvolin.TestBackend;
import com.torvolin.TestUtil;
import com.torvolin.model.TemplateDetails;
import com.torvolin.videostatusmaker.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TemplatePreviewActivityTest {
    static final String FREE = "3", PREMIUM = "2"; // birthday03, birthday02 in the backend's data
    private Application app;

    /** A template as the backend lists it (stubs/backend/templates.json), its links resolved against the backend. */
    static TemplateDetails template(String id) throws Exception {
        // Also makes sure the backend is set up, and its address is prefixed to both links.
        String url = TestBackend.url();
        JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/templates.json")),
                StandardCharsets.UTF_8)).getJSONArray("templates");
        // The loop has no end condition: an id missing from the file ends in a JSONException once
        // getJSONObject passes the last index.
        for (int i = 0; ; i++) {
            JSONObject t = all.getJSONObject(i);
            if (t.getString("id").equals(id)) {
                t.put("video_url", url + "/" + t.getString("video_url")).put("zip_url", url + "/" + t.getString("zip_url"));
                return new TemplateDetails().fromJson(t);
            }
        }
    }

    static File templateDir(Context context, TemplateDetails template) {
        // Must be the same cache path the download writes to, as the file checks below rely on it.
        return new File(context.getCacheDir(), "Torvolin/Template/" + template.getZipName());
    }

    @Before
    public void setUp() {
        TestBackend.url();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private TemplatePreviewActivity open(TemplateDetails template) {
        Intent intent = new Intent(app, TemplatePreviewActivity.class).putExtra("template", template).putExtra("position", 0);
        return Robolectric.buildActivity(TemplatePreviewActivity.class, intent).setup().get();
    }

    /**
     * Asserts that playback has been asked to start and returns the uri of the current item.
     */
    private static String source(TemplatePreviewActivity activity) {
        Player player = ((PlayerView) activity.findViewById(R.id.pv_video_player)).getPlayer();
        assertTrue(player.getPlayWhenReady());
        return player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void previewPlaysTheTemplateVideo() throws Exception {
        TemplateDetails template = template(FREE);
        TemplatePreviewActivity activity = open(template);

        // A template that has not been downloaded plays straight from its remote video_url.
        assertEquals(template.getVideoUrl(), source(activity));
        assertEquals(template.getTitle(), ((TextView) activity.findViewById(R.id.videoNameTxt)).getText().toString());
    }

    @Test
    public void premiumTemplateStaysLockedWithoutARewardedAd() throws Exception {
        TemplatePreviewActivity activity = open(template(PREMIUM));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgPremium).getVisibility());

        activity.findViewById(R.id.createRL).performClick();
        Dialog premium = ShadowDialog.getLatestDialog();
        premium.findViewById(R.id.cv_yes).performClick();
        // Ten seconds of looper time pass with no rewarded ad, so the offer must still be showing
        // its loader and no editor may start.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertTrue(premium.isShowing());
        assertEquals(View.VISIBLE, premium.findViewById(R.id.pbLoadVideoAd).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void freeTemplateDownloadsThenOpensTheEditorAndLaterOpensAtOnce() throws Exception {
        TemplateDetails template = template(FREE);
        TemplatePreviewActivity activity = open(template);

        activity.findViewById(R.id.createRL).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download.isShowing());
        TextView button = download.findViewById(R.id.bt_cancel);
        // The button's text becoming " NEXT ", spaces included, marks the end of the download; the
        // wait holds up to twenty seconds.
        TestUtil.waitUntil("download", 20000, () -> " NEXT ".equals(button.getText().toString()));

        assertEquals(100, ((ProgressBar) download.findViewById(R.id.progress_download_video)).getProgress());
        File dir = templateDir(app, template);
        assertTrue(new File(dir, "config.json").isFile());
        assertTrue(new File(dir, "output.mp4").isFile());
        // The zip is unpacked, giving config.json and output.mp4, and then removed.
        assertFalse(new File(dir.getParent(), template.getZipName() + ".zip").exists());
        // The editor opens only when NEXT is pressed, not when the download ends.
        assertNull(shadowOf(activity).getNextStartedActivity());
        button.performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateVideoActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(template.getZipName(), ((TemplateDetails) editor.getSerializableExtra("template")).getZipName());

        // Downloaded: the preview plays the local video and create opens the editor without a download.
        TemplatePreviewActivity again = open(template);
        // Once downloaded, the player is given the local output.mp4 path instead of the remote
        // url.
        assertEquals(new File(dir, "output.mp4"), new File(source(again)));
        again.findViewById(R.id.createRL).performClick();
        assertEquals(CreateVideoActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelDuringTheDownloadLeavesNoTemplate() throws Exception {
        TemplateDetails template = template(FREE);
        TemplatePreviewActivity activity = open(template);

        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The pool's completed count is taken before the click, so a rise means the download task
        // has ended after the cancel.
        long done = tasks.getCompletedTaskCount();
        activity.findViewById(R.id.createRL).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        download.findViewById(R.id.bt_cancel).performClick();
        TestUtil.waitUntil("download task", 20000, () -> tasks.getCompletedTaskCount() > done);
        // Runs whatever the finished task posted back to the main thread before the dialog and
        // folder are checked.
        ShadowLooper.idleMainLooper();

        assertFalse(download.isShowing());
        assertFalse(templateDir(app, template).exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineShowsTheNoInternetViewUntilTryAgainWhenOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so the test can go back online later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the screen treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TemplateDetails template = template(PREMIUM);
        TemplatePreviewActivity activity = open(template);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.llyNoInternet).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.clmainvideo).getVisibility());
        activity.findViewById(R.id.createRL).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the premium offer, with no player to pause
        activity.findViewById(R.id.txtTryAgain).performClick();
        // Try again while still offline keeps the no-internet view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llyNoInternet).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.findViewById(R.id.txtTryAgain).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.llyNoInternet).getVisibility());
        // Back online, try again hides the view and the player loads the remote video.
        assertEquals(template.getVideoUrl(), source(activity));
    }
}
