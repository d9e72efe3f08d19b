/*
 * Builds the data the editing tests run on: an in-memory SQLite database answered through a
 * ContentProvider under the MediaStore authority, real image and audio files under the app's
 * external files folder with matching rows, and a template folder copied from the backend's data
 * with its templates.json entry parsed. mediaStore() creates the database and registers the
 * provider, so it has to run before photo() or track(), which insert into that same static
 * database.
 */
package com.torvolin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

import com.torvolin.model.TemplateDetails;
import com.torvolin.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The host's media store (with files the tests make) and a downloaded template folder (the backend's data). */
public final class EditFixtures {
    private EditFixtures() {
    }

    /** MediaStore stand-in: one SQLite table per media type, queried with the app's own projection, selection and order. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Shared by the provider and the fixture methods; null until mediaStore() runs, and
         * replaced by each later call to it.
         */
        static SQLiteDatabase db;

        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
        }

        /**
         * Writes are not stored: insert gives no URI, and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }

        public String getType(Uri uri) { return null; }

        public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    public static void mediaStore() {
        // A null path gives a database that lives only in memory, so each call starts with empty
        // tables.
        MediaProvider.db = SQLiteDatabase.create(null);
        MediaProvider.db.execSQL("create table images (_id integer primary key, _data text, date_added integer, title text)");
        MediaProvider.db.execSQL("create table audio (_id integer primary key, title text, album text, artist text, _data text, duration integer, album_id integer)");
        // Registers the provider under the media authority, so content resolver queries on
        // MediaStore URIs reach the tables above.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** The intent as another activity gets it from the system: a parceled copy, its lists no longer shared. */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the first written byte; without it reading would start at the end of the
        // data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    public static File image(File f, int w, int h) throws IOException {
        f.getParentFile().mkdirs();
        // A solid red w by h frame, saved as a JPEG at quality 90 once the parent folder exists.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** A photo file (in a folder of the device's storage) and its media store row. */
    public static File photo(String folder, String name, int w, int h, long added) throws IOException {
        File f = image(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder + "/" + name), w, h);
        // _id is left to SQLite, so rows number 1, 2, 3 in insert order; the title is the file
        // name and date_added the given value.
        MediaProvider.db.execSQL("insert into images (_data, date_added, title) values (?, ?, ?)", new Object[]{f.getPath(), added, name});
        return f;
    }

    /** A track: its file, its media store row, and its length for the player and metadata retriever shadows. */
    public static File track(String title, String album, long albumId, int ms) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Music/" + title + ".mp3");
        f.getParentFile().mkdirs();
        // A single byte is enough: the length the app sees comes from the shadows below, not from
        // the file.
        Files.write(f.toPath(), new byte[]{1});
        MediaProvider.db.execSQL("insert into audio (title, album, artist, _data, duration, album_id) values (?, ?, 'Band', ?, ?, ?)",
                new Object[]{title, album, f.getPath(), ms, albumId});
        // The player shadow reports ms as the length of this path, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        // The retriever is keyed by a context and the file's Uri, so only a data source set that
        // way gets the duration, as a string: 3000 ms becomes "3000".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(f)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        return f;
    }

    /** A downloaded template: the backend's folder copied into Template/ (config texts added if given), and its templates.json entry. */
    public static TemplateDetails template(String zip, String... texts) throws Exception {
        File from = new File("stubs/backend/templates/" + zip);
        File to = new File(AppUtils.getCacheSubdir("Template") + zip);
        to.mkdirs();
        // REPLACE_EXISTING lets the same template be copied again without failing on files already
        // there.
        for (File f : from.listFiles()) {
            Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        JSONObject config = new JSONObject(new String(Files.readAllBytes(new File(to, "config.json").toPath())));
        for (String t : texts) {
            // Each text is a JSON object string, appended after the texts the config already has.
            config.getJSONArray("texts").put(new JSONObject(t));
        }
        Files.write(new File(to, "config.json").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        JSONArray all = new JSONObject(new String(Files.readAllBytes(new File("stubs/backend/templates.json").toPath()))).getJSONArray("templates");
        // The search stops only at a match: zip "x" looks for the entry whose zip is "x.zip", and
        // an unknown name ends with a JSONException once the index passes the array's end.
        for (int i = 0; ; i++) {
            if (all.getJSONObject(i).getString("zip").equals(zip + ".zip")) {
                return new TemplateDetails().fromJson(all.getJSONObject(i));
            }
        }
    }
}
