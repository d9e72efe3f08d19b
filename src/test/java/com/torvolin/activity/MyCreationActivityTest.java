/*
 * Robolectric tests for the screen listing videos the app saved to its downloads folder. Files are
 * listed newest first, titled by the part of the name before the underscore, or the whole name
 * when there is none; a file whose metadata cannot be read is left out. Tapping opens the share
 * screen in view mode. Delete, from its button or a long press, goes through the media store's
 * delete request and takes effect only when the system consent is granted. MediaProvider holds the
 * media rows and records each delete request.
 */
package com.torvolin.activity;

import static com.torvolin.activity.ShareVideoActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvolin.model.TemplateDetails;
import com.torvolin.utils.*;
import com.torvolin.videostatusmaker.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    /** The device's media store: row 100 + i for the i-th saved video; a delete request answers with the system's consent screen. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Paths of saved videos in save order; a path's index gives its row id. Both lists are
         * static, so setUp clears them before each test.
         */
        static List<String> paths = new ArrayList<>();
        static List<Uri> deleteRequests = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Files.FileColumns._ID});
            if (paths.contains(args[0])) cursor.addRow(new Object[]{String.valueOf(100 + paths.indexOf(args[0]))});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records the first clip item's URI as the delete request and answers with a pending
            // intent for the consent screen under "result".
            deleteRequests.add(((ClipData) extras.getParcelable("clip_data")).getItemAt(0).getUri());
            Bundle result = new Bundle();
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent("android.provider.action.DELETE_REQUEST"), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    MyCreationActivity activity;

    @Before
    public void setUp() throws Exception {
        deviceStorage();
        MediaProvider.paths.clear();
        MediaProvider.deleteRequests.clear();
        // Registered under the media store's authority, so the app's queries and delete calls on
        // the media store reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    private File saved(File video, String name, long ageMs) throws Exception {
        // Copies the sample video into the app's downloads folder and dates it ageMs in the past,
        // which fixes the list order.
        File file = new File(AppHelper.getDownloadsAppDir(RuntimeEnvironment.getApplication()), name);
        Files.copy(video.toPath(), file.toPath());
        file.setLastModified(System.currentTimeMillis() - ageMs);
        // The retriever is given size and rotation for the copy so the screen can read its
        // metadata.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // Save order sets the row id: the first saved file is row 100, the next 101.
        MediaProvider.paths.add(file.getPath());
        return file;
    }

    private View cell(int position, int id) {
        RecyclerView list = activity.findViewById(R.id.rvTemplates);
        // Requires the row at position to be bound; otherwise the holder lookup gives null.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private List<String> titles() {
        // Idles first so list changes posted after a delete are bound before the titles are read.
        ShadowLooper.idleMainLooper();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) activity.findViewById(R.id.rvTemplates)).getAdapter().getItemCount(); i++)
            titles.add(((TextView) cell(i, R.id.tvTitle)).getText().toString());
        return titles;
    }

    /** The user answers the system's delete consent screen; when allowed, the system deletes the file. */
    private void answerDelete(String expectedRow, int result, File file) {
        cell(0, R.id.imgDelete).performClick();
        assertEquals(Uri.parse(expectedRow), MediaProvider.deleteRequests.remove(0));
        assertEquals("android.provider.action.DELETE_REQUEST", shadowOf(activity).getNextStartedActivity().getAction());
        // When allowed, the test deletes the file itself, as the system would, before delivering
        // the result.
        if (result == Activity.RESULT_OK) file.delete();
        // The result goes to the last intent-sender request, since the consent screen was started
        // through the pending intent.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, result, null);
    }

    @Test
    public void listsSavedVideosNewestFirstOpensAndDeletesThem() throws Exception {
        File video = makeVideo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4"));
        // Intro is saved first (row 100) and is 60 s older; Birthday is row 101 and both its age
        // and the number in its name put it first.
        File older = saved(video, "Intro_1700000000000.mp4", 60000);
        File newer = saved(video, "Birthday_1700000099999.mp4", 0);
        activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(Arrays.asList("Birthday", "Intro"), titles());
        assertEquals(View.GONE, activity.findViewById(R.id.llNoData).getVisibility());

        cell(0, R.id.imgThumbnail).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newer.getPath(), ((TemplateDetails) open.getSerializableExtra("template")).getVideoPath());
        // A saved video opens with "export" false, so the share screen does not export it again.
        assertFalse(open.getBooleanExtra("export", true));

        // Delete on API 30+: MediaStore.createDeleteRequest for the video's media row.
        answerDelete("content://media/external/video/media/101", Activity.RESULT_CANCELED, newer);
        // A cancelled consent leaves both files listed.
        assertEquals(Arrays.asList("Birthday", "Intro"), titles());
        // A long press on the thumbnail asks the same, and does not open the video as well.
        View thumbnail = cell(0, R.id.imgThumbnail);
        // Down, 1 s of idle past the long-press delay, then up: one long press.
        thumbnail.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        thumbnail.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse("content://media/external/video/media/101"), MediaProvider.deleteRequests.remove(0));
        assertEquals("android.provider.action.DELETE_REQUEST", shadowOf(activity).getNextStartedActivity().getAction());
        // No second started activity: the long press did not also open the video.
        assertNull(shadowOf(activity).getNextStartedActivity());
        answerDelete("content://media/external/video/media/101", Activity.RESULT_OK, newer);
        assertEquals(Arrays.asList("Intro"), titles());
        answerDelete("content://media/external/video/media/100", Activity.RESULT_OK, older);
        // After the last file is deleted the list hides and the empty view shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvTemplates).getVisibility());
    }

    @Test
    public void aVideoNamedWithoutUnderscoreIsListedAndAnUnreadableOneSkipped() throws Exception {
        File video = makeVideo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4"));
        // A name without an underscore is listed under the whole file name, "Clip.mp4".
        saved(video, "Clip.mp4", 0);
        File broken = saved(video, "Broken_1700000000000.mp4", 60000);
        // As on a device, the retriever cannot read a damaged video.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()), new RuntimeException("setDataSource failed"));
        activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(Arrays.asList("Clip.mp4"), titles());
    }

    @Test
    public void noSavedVideosShowsNoList() {
        // With no saved videos the screen shows only the empty view.
        activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvTemplates).getVisibility());
    }
}
