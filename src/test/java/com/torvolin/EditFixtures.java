package com.torvolin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

import com.torvolin.model.TemplateDetails;
import com.torvolin.utils.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The host's media store and a downloaded template folder, made by the tests. */
public final class EditFixtures {
    private EditFixtures() {
    }

    /** MediaStore stand-in: one SQLite table per media type, queried with the app's own projection, selection and order. */
    public static class MediaProvider extends ContentProvider {
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, "" + db.insert(uri.getPathSegments().get(1), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** The intent as another activity gets it from the system: a parceled copy, its lists no longer shared. */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    public static void mediaStore() {
        MediaProvider.db = SQLiteDatabase.create(null);
        MediaProvider.db.execSQL("create table images (_id integer primary key, _data text, date_added integer, title text)");
        MediaProvider.db.execSQL("create table audio (_id integer primary key, title text, album text, artist text, _data text, duration integer, album_id integer)");
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** A photo file and its media store row. */
    public static File photo(String folder, String name, int w, int h, long added) throws IOException {
        File f = image(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder + "/" + name), w, h);
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("date_added", added);
        v.put("title", name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    /** An audio file (contents unread: players and retrievers are Robolectric shadows) and its row. */
    public static File track(String title, String album, long albumId, long durationMs) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Music/" + title + ".mp3");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1});
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("album", album);
        v.put("artist", "Band");
        v.put("_data", f.getPath());
        v.put("duration", durationMs);
        v.put("album_id", albumId);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    public static File image(File f, int w, int h) throws IOException {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The template's sample video, output.mp4, of the given length (made with the host's ffmpeg). */
    public static void templateVideo(TemplateDetails t, int seconds) throws Exception {
        File video = new File(AppUtils.getCacheSubdir("Template") + t.getZipName(), "output.mp4");
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "color=c=blue:s=32x64:d=" + seconds,
                "-pix_fmt", "yuv420p", video.getPath()).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("ffmpeg could not make " + video);
        }
    }

    /**
     * A downloaded template: Template/&lt;zip&gt;/ with config.json (two 300x600 slots; each graph
     * draws the texts' keys) and the slot pictures.
     */
    public static TemplateDetails template(String zip, String hasText, String musicChange, String texts) throws IOException {
        File dir = new File(AppUtils.getCacheSubdir("Template") + zip);
        dir.mkdirs();
        String slot = "{\"name\":\"%s\",\"w\":\"300\",\"h\":\"600\",\"prefix\":[\"-i\"],\"postfix\":[]}";
        String graph = "[\"[0:v]drawtext=text='{t1}|{t2}|{t3}|{t4}|{t5}'[v]\"]";
        String config = "{\"images\":[" + String.format(slot, "s1.png") + "," + String.format(slot, "s2.png") + "],"
                + "\"static_inputs\":[],\"u\":[\"-filter_complex\"],\"k\":" + graph + ",\"s\":" + graph + ",\"h\":" + graph
                + ",\"e\":" + graph + ",\"a\":[\"-map\",\"2:a\"],\"a1\":[\"-map\",\"3:a\"],\"d\":[\"-map\",\"[v]\",\"-t\",\"1\"]"
                + (texts == null ? "" : ",\"texts\":" + texts) + "}";
        Files.write(new File(dir, "config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        image(new File(dir, "s1.png"), 30, 60);
        image(new File(dir, "s2.png"), 30, 60);
        TemplateDetails t = new TemplateDetails();
        t.setId("7");
        t.setTitle("Demo");
        t.setZipName(zip);
        t.setWidth(300);
        t.setHeight(600);
        t.setHasText(hasText);
        t.setIsMusicChange(musicChange);
        return t;
    }
}
