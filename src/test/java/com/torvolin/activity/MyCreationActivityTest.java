package com.torvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvolin.model.TemplateDetails;
import com.torvolin.utils.AppHelper;
import com.torvolin.videostatusmaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    /** The device's media store: one row per saved video; a delete request answers with the system's consent screen. */
    public static class MediaProvider extends ContentProvider {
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
            ClipData clip = extras.getParcelable("clip_data");
            deleteRequests.add(clip.getItemAt(0).getUri());
            Bundle result = new Bundle();
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent("android.provider.action.DELETE_REQUEST"), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    File folder;

    @Before
    public void setUp() throws Exception {
        ShareVideoActivityTest.deviceStorage();
        folder = new File(AppHelper.getDownloadsAppDir(RuntimeEnvironment.getApplication()));
        MediaProvider.paths.clear();
        MediaProvider.deleteRequests.clear();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    private File saved(File video, String name, long ageMs) throws Exception {
        File file = new File(folder, name);
        Files.copy(video.toPath(), file.toPath());
        file.setLastModified(System.currentTimeMillis() - ageMs);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), 18, "320");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), 19, "240");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), 24, "0");
        MediaProvider.paths.add(file.getPath());
        return file;
    }

    private View cell(MyCreationActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.rvTemplates);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listsSavedVideosNewestFirstOpensAndDeletesThem() throws Exception {
        File video = ShareVideoActivityTest.makeVideo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4"));
        File older = saved(video, "Intro_1700000000000.mp4", 60000);
        File newer = saved(video, "Birthday_1700000099999.mp4", 0);
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, activity.findViewById(R.id.llNoData).getVisibility());
        assertEquals("Birthday", ((TextView) cell(activity, 0, R.id.tvTitle)).getText().toString());
        assertEquals("Intro", ((TextView) cell(activity, 1, R.id.tvTitle)).getText().toString());

        cell(activity, 0, R.id.imgThumbnail).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newer.getPath(), ((TemplateDetails) open.getSerializableExtra("template")).getVideoPath());
        assertFalse(open.getBooleanExtra("export", true));

        // Delete (API 30+): the system asks through the media store's consent screen for this video's row.
        cell(activity, 0, R.id.imgDelete).performClick();
        assertEquals(Uri.parse("content://media/external/video/media/101"), MediaProvider.deleteRequests.get(0));
        assertEquals("android.provider.action.DELETE_REQUEST", shadowOf(activity).getNextStartedActivity().getAction());
        int request = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        shadowOf(activity).callOnActivityResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rvTemplates)).getAdapter().getItemCount());
        // The user allows it: the system deletes the file, the row goes.
        assertTrue(newer.delete());
        shadowOf(activity).callOnActivityResult(request, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals("Intro", ((TextView) cell(activity, 0, R.id.tvTitle)).getText().toString());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvTemplates)).getAdapter().getItemCount());

        cell(activity, 0, R.id.imgDelete).performClick();
        assertEquals(Uri.parse("content://media/external/video/media/100"), MediaProvider.deleteRequests.get(1));
        assertTrue(older.delete());
        shadowOf(activity).callOnActivityResult(request, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvTemplates).getVisibility());
    }

    @Test
    public void noSavedVideosShowsNoList() {
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvTemplates).getVisibility());
    }
}
