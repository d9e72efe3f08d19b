/*
 * Queries MediaStore's external audio table for tracks at least a given length, sorted by title,
 * and turns each row into a Music. Rows are bucketed by ALBUM_ID in an insertion-ordered map,
 * creating a MusicAlbum the first time an id appears, and the map's albums are copied into the
 * Vector returned.
 */
package com.torvolin.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.torvolin.model.Music;
import com.torvolin.model.MusicAlbum;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Reads the device's audio tracks from MediaStore and groups them by album.
 */
public class AlbumLoader {

    /**
     * Tracks shorter than minDurationSeconds are left out. Albums keep the order in which their
     * first track comes (by title). Never returns null; an empty Vector when nothing is found or
     * the query fails.
     */
    public static Vector<MusicAlbum> load(Context context, long minDurationSeconds) {
        // Keyed by album id, not name, so two albums sharing a name but with different ids stay
        // separate; LinkedHashMap keeps first-seen order.
        LinkedHashMap<Long, MusicAlbum> albums = new LinkedHashMap<>();
        String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM_ID
        };
        String selection = MediaStore.Audio.Media.DURATION + " >= ?";
        // MediaStore keeps DURATION in milliseconds, so 30 seconds becomes the argument "30000".
        String[] selectionArgs = {String.valueOf(minDurationSeconds * 1000)};

        // try-with-resources closes the cursor on every path, including exceptions; query may
        // return null, which the next check handles.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, MediaStore.Audio.Media.TITLE + " ASC")) {
            if (cursor != null) {
                // getColumnIndexOrThrow throws if a column is missing; the catch below then leaves
                // the result empty.
                int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                int albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
                int artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                int albumIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                while (cursor.moveToNext()) {
                    String album = cursor.getString(albumColumn);
                    long albumId = cursor.getLong(albumIdColumn);
                    Music music = new Music(cursor.getString(titleColumn), album,
                            cursor.getString(artistColumn), cursor.getString(dataColumn), null,
                            cursor.getLong(durationColumn));
                    MusicAlbum musicAlbum = albums.get(albumId);
                    if (musicAlbum == null) {
                        // The album name comes from the first track seen with this id.
                        musicAlbum = new MusicAlbum(album, new Vector<Music>());
                        albums.put(albumId, musicAlbum);
                    }
                    musicAlbum.getMusics().add(music);
                }
            }
        } catch (Exception e) {
            // On a failure mid-way, the albums gathered before it are still returned.
            e.printStackTrace();
        }
        return new Vector<>(albums.values());
    }
}
