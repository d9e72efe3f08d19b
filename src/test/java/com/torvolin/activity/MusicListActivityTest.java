/*
 * Robolectric scenario for picking background music in the video editor. The editor opens the
 * music list with a 4 s gap, and the list shows only device tracks at least that long. Albums
 * filter the list and search matches titles regardless of case. A preview is cut with the range
 * bar and sent back, and the editor's render command then seeks into the chosen track. The
 * editor's change-sound dialog can re-cut, pick another track or restore the template's own music.
 * The static helpers are package-visible for reuse.
 */
package com.torvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.torvolin.EditFixtures;
import com.torvolin.TestUtil;
import com.torvolin.utils.AppUtils;
import com.torvolin.videostatusmaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {

    /**
     * Idles the main looper so pending adapter changes are bound, then joins one TextView's text
     * from every row with "|"; each position must have a bound view holder, or the lookup gives
     * null.
     */
    static String texts(RecyclerView list, int id) {
        ShadowLooper.idleMainLooper();
        StringJoiner texts = new StringJoiner("|");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText());
        }
        return texts.toString();
    }

    /** Drags the range bar's window by a share of its width, then lets the preview run for one window (4 s) and the loop's 1 s. */
    static void drag(View bar, float share) {
        // The touch starts at the bar's horizontal centre and moves by share of its width; with
        // width 400 and share 0.25, down is at x 200 and move and up at 300, and a negative share
        // moves left.
        float x = bar.getWidth() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? x : x + share * bar.getWidth(), 5, 0));
        }
        // Idling 5 s covers the 4 s preview window and the 1 s before the loop returns to the cut.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    static String command(CreateVideoActivity editor) {
        // Builds the render command from the editor's own state, reading its private audio path
        // and cut by reflection, so the assertions see what a real export would use.
        return editor.configHelper.buildCommand(editor, editor.templateDir, editor.configPath, "out.mp4", editor.imagesModels,
                editor.textsList, false, ReflectionHelpers.getField(editor, "audioPath"), ReflectionHelpers.getField(editor, "audioCutValue"));
    }

    /** Taps the title ("Change Music") and, with a track chosen, one button of the change-sound dialog. */
    static void changeMusic(CreateVideoActivity editor, int button) {
        editor.findViewById(R.id.videoNameTxt).performClick();
        // Button 0 taps only the title, which with no track chosen yet opens the music list
        // directly.
        if (button != 0) {
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aTrackAsLongAsTheVideoIsPreviewedCutAndUsedThenRecutReplacedAndRestored() throws Exception {
        EditFixtures.mediaStore();
        // Three tracks of 60 s, 45 s and 3 s; the 3 s one is below the 4 s minimum and must not be
        // listed.
        EditFixtures.track("Beat", "Dance", 1, 60000);
        String sea = EditFixtures.track("Calm Sea", "Chill", 2, 45000).getPath();
        EditFixtures.track("Short", "Chill", 2, 3000);
        CreateVideoActivity editor = Robolectric.buildActivity(CreateVideoActivity.class,
                new Intent().putExtra("template", EditFixtures.template("birthday03"))).setup().get();
        Player player = ReflectionHelpers.getField(editor, "player");
        TestUtil.waitUntil("the template video's length", 10000, () -> player.getDuration() > 0);

        changeMusic(editor, 0);
        Intent open = shadowOf(editor).getNextStartedActivity();
        // The editor asks for a 4 s audio gap, the window length the range bar cuts.
        assertEquals(4, open.getLongExtra("audio_gap", 0));
        MusicListActivity music = Robolectric.buildActivity(MusicListActivity.class, EditFixtures.delivered(open)).setup().get();
        RecyclerView songs = music.findViewById(R.id.rv_song_list);
        TestUtil.waitUntil("the device's tracks", 5000, () -> songs.getAdapter().getItemCount() > 0);
        assertEquals("Beat|Calm Sea", texts(songs, R.id.tv_song_title));
        // The note is read from the first row only, since texts joins one note per row.
        assertEquals("Audio files with duration of minimum 4 seconds are listed!", texts(songs, R.id.tvNote).split("\\|")[0]);

        // By album, then searched
        music.findViewById(R.id.btn_album).performClick();
        RecyclerView albums = music.findViewById(R.id.rv_albums);
        // "ALL" comes first, then one entry per album; position 1 (Dance) narrows the list to Beat
        // and position 0 brings every track back.
        assertEquals("ALL|Dance|Chill", texts(albums, R.id.tv_title));
        albums.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Beat", texts(songs, R.id.tv_song_title));
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        SearchView search = music.findViewById(R.id.svSongList);
        search.setIconified(false);
        // "SEA" finds "Calm Sea", so search ignores case.
        search.setQuery("SEA", false);
        assertEquals("Calm Sea", texts(songs, R.id.tv_song_title));

        // Preview, cut with the range bar (the preview loops back to the cut), use
        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_parent).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(music.mediaPlayer.isPlaying());
        View row = songs.findViewHolderForAdapterPosition(0).itemView;
        drag(row.findViewById(R.id.audio_seeb_bar), 0.25f);
        // After the drag and 5 s idle the preview has looped back to the cut's start, so its
        // position should equal the cut within 100 ms.
        int looped = music.mediaPlayer.getCurrentPosition();
        row.findViewById(R.id.lleditmusic).performClick();
        assertTrue(music.isFinishing());
        // "Use" finishes the list and reports the choice as a broadcast; its end value is the
        // start plus the 4 s window.
        Intent used = shadowOf(music.getApplication()).getBroadcastIntents().get(0);
        long seek = used.getLongExtra("seek_pos", 0);
        assertEquals(((TextView) row.findViewById(R.id.tv_gap_start_dur)).getText().toString(), AppUtils.formatDuration(seek));
        assertEquals(seek, looped, 100);
        assertEquals(seek + 4000, used.getLongExtra("gap_end_value", 0));
        ShadowLooper.idleMainLooper();
        assertEquals("Calm Sea", ((TextView) editor.findViewById(R.id.videoNameTxt)).getText().toString());
        // The command seeks to the cut with -ss before the track's -i input, so the cut applies to
        // that input.
        assertTrue(command(editor), command(editor).contains(" -ss " + AppUtils.formatTimestampMillis(seek) + " -i \"" + sea + "\" "));

        // Re-cut in the editor: the trim dialog opens at the cut and plays it; OK keeps the new cut
        changeMusic(editor, R.id.btn_recut_music);
        Dialog trim = ShadowDialog.getLatestDialog();
        // The re-cut dialog opens at the earlier cut and already plays it.
        assertEquals(AppUtils.formatDuration(seek), ((TextView) trim.findViewById(R.id.tv_gap_start_dur)).getText().toString());
        assertTrue(editor.audioPlayer.isPlaying());
        // Dragging left by a fifth of the bar moves the start earlier, hence audioStartPos below
        // seek after OK.
        drag(trim.findViewById(R.id.audio_seeb_bar), -0.2f);
        looped = editor.audioPlayer.getCurrentPosition();
        trim.findViewById(R.id.btn_ok).performClick();
        assertFalse(trim.isShowing());
        assertTrue(editor.audioStartPos < seek);
        assertEquals(editor.audioStartPos, looped, 100);
        assertTrue(command(editor).contains(" -ss " + AppUtils.formatTimestampMillis(editor.audioStartPos) + " -i \"" + sea + "\" "));

        // "Choose music" in the dialog opens the music list again.
        changeMusic(editor, R.id.btn_choose_music);
        assertEquals(MusicListActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        changeMusic(editor, R.id.btn_restore_music);
        // Restoring the template's music removes the chosen track from the command.
        assertFalse(command(editor), command(editor).contains(sea));
    }
}
