package com.torvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.torvolin.EditFixtures;
import com.torvolin.TestUtil;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {
    private File sea;

    @Before
    public void setUp() throws Exception {
        EditFixtures.mediaStore();
        track("Beat", "Dance", 1, 60000);
        sea = track("Calm Sea", "Chill", 2, 45000);
        track("Short", "Chill", 2, 3000);
    }

    /** A device track, known to the media store, the player and the metadata retriever. */
    static File track(String title, String album, long albumId, int ms) throws Exception {
        File f = EditFixtures.track(title, album, albumId, ms);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(f)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        return f;
    }

    static String texts(RecyclerView list, int id) {
        ShadowLooper.idleMainLooper();
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return String.join("|", texts);
    }

    /** Drags the range bar's window by a share of its width. */
    static void drag(View bar, float share) {
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + share * bar.getWidth(), 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + share * bar.getWidth(), 5, 0));
        ShadowLooper.idleMainLooper();
    }

    static String command(CreateVideoActivity editor) {
        return editor.configHelper.buildCommand(editor, editor.templateDir, editor.configPath, "out.mp4", editor.imagesModels,
                editor.textsList, false, ReflectionHelpers.getField(editor, "audioPath"), ReflectionHelpers.getField(editor, "audioCutValue"));
    }

    /** Taps the title ("Change Music") and, with a track chosen, one button of the change-sound dialog. */
    static void changeMusic(CreateVideoActivity editor, int button) {
        editor.findViewById(R.id.videoNameTxt).performClick();
        if (button != 0) {
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aTrackAsLongAsTheVideoIsPreviewedCutAndUsedThenRecutReplacedAndRestored() throws Exception {
        TemplateDetails template = EditFixtures.template("music01", "0", "1", null);
        EditFixtures.templateVideo(template, 5);
        CreateVideoActivity editor = Robolectric.buildActivity(CreateVideoActivity.class, new Intent().putExtra("template", template)).setup().get();
        Player player = ReflectionHelpers.getField(editor, "player");
        TestUtil.waitUntil("the template video's length", 10000, () -> player.getDuration() > 0);

        changeMusic(editor, 0);
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(5, open.getLongExtra("audio_gap", 0));
        MusicListActivity music = Robolectric.buildActivity(MusicListActivity.class, EditFixtures.delivered(open)).setup().get();
        RecyclerView songs = music.findViewById(R.id.rv_song_list);
        TestUtil.waitUntil("the device's tracks", 5000, () -> songs.getAdapter().getItemCount() > 0);
        assertEquals("Beat|Calm Sea", texts(songs, R.id.tv_song_title));
        assertEquals("Audio files with duration of minimum 5 seconds are listed!",
                ((TextView) songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvNote)).getText().toString());

        // By album, then searched
        music.findViewById(R.id.btn_album).performClick();
        RecyclerView albums = music.findViewById(R.id.rv_albums);
        assertEquals("ALL|Dance|Chill", texts(albums, R.id.tv_title));
        assertEquals("(2)|(1)|(1)", texts(albums, R.id.tv_count));
        albums.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Beat", texts(songs, R.id.tv_song_title));
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        SearchView search = music.findViewById(R.id.svSongList);
        search.setIconified(false);
        search.setQuery("SEA", false);
        assertEquals("Calm Sea", texts(songs, R.id.tv_song_title));

        // Preview, cut with the range bar, use
        View row = songs.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.layout_parent).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(music.mediaPlayer.isPlaying());
        row = songs.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.lleditmusic).getVisibility());
        drag(row.findViewById(R.id.audio_seeb_bar), 0.25f);
        String start = ((TextView) row.findViewById(R.id.tv_gap_start_dur)).getText().toString();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // one window of 5 s and the loop's 1 s: back at the cut
        int looped = music.mediaPlayer.getCurrentPosition();
        row.findViewById(R.id.lleditmusic).performClick();
        assertTrue(music.isFinishing());
        Intent used = shadowOf(music.getApplication()).getBroadcastIntents().get(0);
        long seek = used.getLongExtra("seek_pos", 0);
        assertTrue(seek > 0);
        assertEquals(start, AppUtils.formatDuration(seek));
        assertEquals(seek, looped, 100);
        assertEquals(seek + 5000, used.getLongExtra("gap_end_value", 0));
        ShadowLooper.idleMainLooper();
        assertEquals("Calm Sea", ((TextView) editor.findViewById(R.id.videoNameTxt)).getText().toString());
        assertTrue(command(editor), command(editor).contains(" -ss " + AppUtils.formatTimestampMillis(seek) + " -i \"" + sea.getPath() + "\" "));

        // Re-cut in the editor: the trim dialog opens at the cut, plays it, and OK keeps the new one
        changeMusic(editor, R.id.btn_recut_music);
        Dialog trim = ShadowDialog.getLatestDialog();
        assertEquals(start, ((TextView) trim.findViewById(R.id.tv_gap_start_dur)).getText().toString());
        assertTrue(editor.audioPlayer.isPlaying());
        drag(trim.findViewById(R.id.audio_seeb_bar), -0.2f);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        looped = editor.audioPlayer.getCurrentPosition();
        trim.findViewById(R.id.btn_ok).performClick();
        assertFalse(trim.isShowing());
        assertTrue(editor.audioStartPos < seek);
        assertEquals(editor.audioStartPos, looped, 100);
        assertTrue(command(editor).contains(" -ss " + AppUtils.formatTimestampMillis(editor.audioStartPos) + " -i \"" + sea.getPath() + "\" "));

        changeMusic(editor, R.id.btn_choose_music);
        assertEquals(MusicListActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        changeMusic(editor, R.id.btn_restore_music);
        assertFalse(command(editor), command(editor).contains(sea.getPath()));
    }
}
