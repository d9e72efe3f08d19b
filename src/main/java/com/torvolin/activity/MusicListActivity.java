/*
 * Shows the audio tracks returned by AlbumLoader, grouped into albums, and lets the user filter
 * them by title, preview one and send the chosen one back by broadcast. onCreate sets up the song
 * and album lists, search and the album toggle. AlbumLoadTask then loads the albums in the
 * background and fills the song list with an "ALL" album holding every track. Previews share one
 * MediaPlayer. When isLooping is set, progressTask and seekTask alternate on two handlers to jump
 * back to seekPosition. isExpanded and isSearchActive decide which list is visible and what the
 * back button does.
 */
package com.torvolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.ads.AdView;
import com.torvolin.adapter.MusicAdapter;
import com.torvolin.adapter.MusicAlbumAdapter;
import com.torvolin.binding.MusicListBinding;
import com.torvolin.model.Music;
import com.torvolin.model.MusicAlbum;
import com.torvolin.utils.AlbumLoader;
import com.torvolin.utils.AppUtils;
import com.torvolin.videostatusmaker.R;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class MusicListActivity extends AppCompatActivity {
    public MediaPlayer mediaPlayer;
    public Handler seekHandler;
    public Handler playbackHandler;

    /**
     * True while the album panel covers the song list; resetSearchState uses it to restore that
     * panel.
     */
    public boolean isExpanded = false;
    public MusicAlbumAdapter albumsAdapter;
    /**
     * Backs rvAlbums; after loading, index 0 is the combined ALL album.
     */
    public Vector<MusicAlbum> albums = new Vector<>();
    /**
     * Tracks of the album being shown. filterTracks always searches this full list, not the
     * adapter's filtered view.
     */
    private Vector<Music> musicList = new Vector<>();
    private MusicAdapter musicAdapter;
    public AdView adView;
    public Activity activity;
    public MusicListBinding binding;
    public boolean isSearchActive = false;
    /**
     * Gap in seconds from the audio_gap extra, multiplied by 1000 for handler delays and also
     * passed to MusicAdapter and AlbumLoader.
     */
    public long audioGap = 0;

    /**
     * Leaves search mode: stops any preview, clears the adapter's filter and restores whichever
     * list isExpanded says was open.
     */
    private void resetSearchState() {
        isSearchActive = false;
        stopPlayback();
        musicAdapter.clearSearch();
        if (isExpanded) {
            binding.layoutAlbums.setVisibility(View.VISIBLE);
            binding.rvSongList.setVisibility(View.GONE);
        } else {
            binding.layoutAlbums.setVisibility(View.GONE);
            binding.rvSongList.setVisibility(View.VISIBLE);
        }
        binding.llNoSearch.setVisibility(View.GONE);
        // Before loading ends albums is empty; afterwards it always holds at least the ALL entry.
        if (albums.size() > 0)
            binding.llNoMusic.setVisibility(View.GONE);
        else {
            binding.llNoSearch.setVisibility(View.GONE);
            binding.llNoMusic.setVisibility(View.VISIBLE);

        }
        // Iconifying collapses the search field back to its icon.
        binding.svSongList.setIconified(true);
        binding.svSongList.setIconified(true);
    }

    private void loadAlbums() {
        new AlbumLoadTask(this).execute();
    }

    private void setupSearch() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The search view may widen to the screen width less a 56 value passed through
        // AppUtils.scaleByDensity.
        binding.svSongList.setMaxWidth(screenWidth - AppUtils.scaleByDensity(56.0));
        ((ImageView) binding.svSongList.findViewById(R.id.search_close_btn)).setColorFilter(ContextCompat.getColor(activity, R.color.black_light), PorterDuff.Mode.SRC_ATOP);
        binding.svSongList.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {
                // Returning false lets the SearchView keep its default handling.
                stopPlayback();
                // Each keystroke stops the preview and filters the current album again.
                filterTracks(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        // Opening search shows the song list over the album panel, and isSearchActive makes the
        // next back press close search rather than the screen.
        binding.svSongList.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback();
                musicAdapter.clearSearch();
                binding.rvSongList.setVisibility(View.VISIBLE);
                binding.layoutAlbums.setVisibility(View.GONE);
                isSearchActive = true;
            }
        });
    }

    public void collapseAlbumPanel() {
        isExpanded = false;
        binding.layoutAlbums.setVisibility(View.GONE);
        binding.rvSongList.setVisibility(View.VISIBLE);
        binding.ivArrow.setImageResource(R.drawable.ic_arrow_down);
    }

    public void playTrack(String path) {
        try {
            // reset returns the shared MediaPlayer to idle so it can take a new data source
            // whatever state it was in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Example with audioGap 5: progressTask runs at 5 s and schedules seekTask 1 s later,
            // so the jump back comes at 6 s and then every 6 s.
            if (isLooping) {
                playbackHandler.removeCallbacks(progressTask);
                playbackHandler.postDelayed(progressTask, audioGap * 1000);
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Unable to play this music!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A released MediaPlayer cannot be reused; here it is called only on the way out, from
     * onDestroy and broadcastAudioSelection.
     */
    public void releasePlayer() {
        mediaPlayer.release();
        playbackHandler.removeCallbacks(progressTask);
    }

    public void setLoadingVisible(boolean isLoading) {
        if (isLoading)
            binding.pbLoading.setVisibility(View.VISIBLE);
        else
            binding.pbLoading.setVisibility(View.GONE);
    }

    /**
     * Replaces musicList with the given tracks, hands them to the adapter with an empty query and
     * scrolls back to the top.
     */
    public void showTracks(Vector<Music> tracks, String albumName) {
        binding.tvTitle.setText(albumName);
        musicList.clear();
        musicAdapter.notifyDataSetChanged();
        if (tracks.size() > 0){
            binding.llNoMusic.setVisibility(View.GONE);
            binding.llNoSearch.setVisibility(View.GONE);
        }
        else{
            binding.llNoMusic.setVisibility(View.VISIBLE);
            binding.llNoSearch.setVisibility(View.GONE);

        }

        musicAdapter.updateMusics(tracks, "");
        musicList.addAll(tracks);
        musicAdapter.notifyDataSetChanged();
        binding.rvSongList.scrollToPosition(0);
    }

    /**
     * Both loop callbacks are removed before stopping. stop throws in states such as idle, and the
     * catch absorbs that.
     */
    public void stopPlayback() {
        playbackHandler.removeCallbacks(progressTask);
        seekHandler.removeCallbacks(seekTask);
        try {
            mediaPlayer.stop();
        } catch (Exception e) {
        }
    }

    public void onBackPressed() {
        if (isSearchActive) {
            resetSearchState();
        } else {
            super.onBackPressed();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        binding = MusicListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        binding.tvTitle.setText(getString(R.string.music_list));
        binding.ivBack.setOnClickListener(v -> {
            AppUtils.playSound(activity, R.raw.tap_sound);
            onBackPressed();
        });
        playbackHandler = new Handler();
        seekHandler = new Handler();
        mediaPlayer = new MediaPlayer();
        // audioGap is read before the adapters are built, because MusicAdapter receives it.
        audioGap = getIntent().getLongExtra("audio_gap", 0);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        musicAdapter = new MusicAdapter(musicList, activity, audioGap);
        albumsAdapter = new MusicAlbumAdapter(albums, activity);
        binding.rvSongList.setLayoutManager(linearLayoutManager);
        binding.rvSongList.setAdapter(musicAdapter);
        binding.rvAlbums.setLayoutManager(new LinearLayoutManager(activity));
        binding.rvAlbums.setAdapter(albumsAdapter);
        // Setting a listener, even a null one, makes the layout clickable, so taps on the album
        // panel are consumed instead of reaching the views beneath it.
        binding.layoutAlbums.setOnClickListener(null);
        binding.btnAlbum.setOnClickListener(v -> {
            // The toggle does nothing until albums have loaded.
            if (albums.size() > 0) {
                AppUtils.playSound(activity, R.raw.tap_sound);
                // Expanding stops the preview, clears the search and scrolls the album list to the
                // top.
                if (binding.layoutAlbums.getVisibility() == View.GONE) {
                    isExpanded = true;
                    stopPlayback();
                    musicAdapter.clearSearch();
                    binding.rvAlbums.smoothScrollToPosition(0);
                    binding.layoutAlbums.setVisibility(View.VISIBLE);
                    binding.rvSongList.setVisibility(View.GONE);
                    binding.ivArrow.setImageResource(R.drawable.ic_arrow_upward);
                } else {
                    collapseAlbumPanel();
                }
            }

        });
        setupSearch();
        setLoadingVisible(true);
        loadAlbums();
    }

    public void onDestroy() {
        releasePlayer();
        seekHandler.removeCallbacks(seekTask);
        super.onDestroy();
    }

    /**
     * Leaving the screen clears the adapter's filter and stops any preview.
     */
    public void onPause() {
        super.onPause();
        if (musicAdapter != null) {
            musicAdapter.clearSearch();
            stopPlayback();
        }
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Matches titles by case-insensitive substring, so an empty query matches every track.
     */
    public void filterTracks(String query) {
        Vector<Music> filteredList = new Vector<>();
        for (Music music : musicList) {
            if (music.getTitle().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(music);
            }
        }
        if (filteredList.size() == 0) {
            // The query is HTML-escaped before it goes into the markup for Html.fromHtml, so typed
            // tags show as plain text.
            String description = "<html><body><p>No result found for term <span style=\"color:#00C56A\"><b>" + TextUtils.htmlEncode(query) + "</b></span> please try again with different search term.</p></body></html>";
            binding.llNoSearch.setVisibility(View.VISIBLE);
            binding.llNoMusic.setVisibility(View.GONE);
            // The flags overload of Html.fromHtml exists from API 24; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                binding.tvNoResultDescription.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT));
            else
                binding.tvNoResultDescription.setText(Html.fromHtml(description));
        } else {
            binding.llNoSearch.setVisibility(View.GONE);
            binding.llNoMusic.setVisibility(View.GONE);
        }
        // Every eighth result gets an ad flag: indexes 7, 15, 23 and so on. All others are
        // cleared, because the same Music objects are reused across searches.
        for (int i = 0; i < filteredList.size(); i++) {
            if ((i + 1) % 8 == 0)
                filteredList.get(i).setShowAd(true);
            else
                filteredList.get(i).setShowAd(false);
        }
        if (filteredList.size() > 0){
            binding.llNoMusic.setVisibility(View.GONE);
            binding.llNoSearch.setVisibility(View.GONE);
        }
        else{
            binding.llNoMusic.setVisibility(View.GONE);
            binding.llNoSearch.setVisibility(View.VISIBLE);

        }
        // The query is passed with the filtered tracks.
        musicAdapter.updateMusics(filteredList, query);
    }

    /**
     * Waits 1 s, then schedules seekTask; any earlier pending seekTask is removed first so only
     * one is queued.
     */
    public final Runnable progressTask = new Runnable() {

        public void run() {
            try {
                seekHandler.removeCallbacks(seekTask);
                seekHandler.postDelayed(seekTask, 1000);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Jumps back to seekPosition and schedules progressTask again after audioGap seconds, keeping
     * the loop going until stopPlayback or releasePlayer removes the callbacks.
     */
    public final Runnable seekTask = new Runnable() {

        public void run() {
            try {
                mediaPlayer.seekTo((int) seekPosition);
                playbackHandler.removeCallbacks(progressTask);
                playbackHandler.postDelayed(progressTask, audioGap * 1000);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Loop start point handed to MediaPlayer.seekTo, which takes milliseconds; it is cast to int
     * there.
     */
    public long seekPosition = 0;
    public boolean isLooping = false;

    /**
     * Sends the chosen track's title, path, seek position, gap end value and formatted cut time
     * under this custom action, then releases the player and closes the screen.
     */
    public void broadcastAudioSelection(String title, String path, long seekPosition, long gapEndValue) {
        AppUtils.playSound(activity, R.raw.tap_sound);
        playbackHandler.removeCallbacks(progressTask);
        releasePlayer();
        Intent intent = new Intent("com.torvolin.statusmaker.activity.BROADCAST_AUDIO_FILE");
        intent.putExtra("audio_title", title);
        intent.putExtra("audio_path", path);
        intent.putExtra("seek_pos", seekPosition);
        intent.putExtra("gap_end_value", gapEndValue);
        intent.putExtra("audio_cut_value", AppUtils.formatTimestampMillis(seekPosition));
        intent.setAction("com.torvolin.statusmaker.activity.BROADCAST_AUDIO_FILE");
        sendBroadcast(intent);
        // Cleared first so that onBackPressed finishes the screen instead of only closing search.
        isSearchActive = false;
        onBackPressed();
    }

    /**
     * Static with a WeakReference so the task does not keep the activity alive. Each step checks
     * the reference, and onPostExecute does nothing if the activity is gone.
     */
    private static class AlbumLoadTask extends AsyncTask<Void, Void, Vector<MusicAlbum>> {

        WeakReference<MusicListActivity> activityWeakReference;
        Vector<MusicAlbum> albums = new Vector<>();

        AlbumLoadTask(MusicListActivity requestingActivity) {
            activityWeakReference = new WeakReference<>(requestingActivity);
        }

        @Override
        public Vector<MusicAlbum> doInBackground(Void... params) {
            MusicListActivity activity = activityWeakReference.get();
            if (activity != null)
                albums = AlbumLoader.load(activity, activity.audioGap);
            // If the activity is already gone, the empty vector created with the task is returned.
            return albums;
        }

        @Override
        public void onPostExecute(Vector<MusicAlbum> albums) {
            super.onPostExecute(albums);
            MusicListActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.setLoadingVisible(false);
                if (albums.size() == 0){
                    activity.binding.llNoMusic.setVisibility(View.VISIBLE);
                    activity.binding.llNoSearch.setVisibility(View.GONE);

                }
                else{
                    activity.binding.llNoSearch.setVisibility(View.GONE);
                    activity.binding.llNoMusic.setVisibility(View.GONE);
                }
                // ALL joins every album's tracks in album order. It is shown first and inserted
                // ahead of the loaded albums.
                Vector<Music> allSongs = new Vector<>();
                for (MusicAlbum album : albums) {
                    allSongs.addAll(album.getMusics());
                }
                activity.showTracks(allSongs, "ALL");
                activity.albums.add(new MusicAlbum("ALL", allSongs));
                activity.albums.addAll(albums);
                // The adapter shares the activity's albums vector, so only a notify is needed.
                activity.albumsAdapter.notifyDataSetChanged();
            }
        }
    }
}
