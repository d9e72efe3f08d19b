/*
 * Lists audio tracks and lets the user play one and choose a segment of it. Each row shows the
 * title with any search query highlighted, the artist, the duration, a thumbnail, a wave image and
 * a range seek bar whose thumbs stay durationSeconds apart. Tapping a row asks the host activity
 * to play or stop that track, and playingPosition records the playing row so only it shows the
 * edit and play/pause controls. Releasing the bar stores the segment on the Music and moves the
 * player; the edit button hands title, path and segment on. Every callback casts the activity to
 * MusicListActivity.
 */
package com.torvolin.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.torvolin.activity.MusicListActivity;
import com.torvolin.binding.MusicItemBinding;
import com.torvolin.model.Music;
import com.torvolin.utils.AppUtils;
import com.torvolin.videostatusmaker.R;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {
    private Activity activity;
    /**
     * Minimum segment length in seconds. It appears in the first row's note, and times 1000 it
     * becomes the fixed thumb gap and the delay before the activity's progress task runs.
     */
    private long durationSeconds;
    private Vector<Music> musics;
    /**
     * Empty means no highlighting; updateMusics sets it and clearSearch empties it.
     */
    private String searchQuery = "";
    /**
     * Adapter position of the playing row, or -1 for none. It is reset whenever the list or search
     * changes, because old positions no longer line up.
     */
    private int playingPosition = -1;

    static class ViewHolder extends RecyclerView.ViewHolder {
        MusicItemBinding binding;

        ViewHolder(MusicItemBinding musicItemBinding) {
            super(musicItemBinding.getRoot());
            this.binding = musicItemBinding;
        }
    }

    public MusicAdapter(Vector<Music> musics, Activity activity, long durationSeconds) {
        this.musics = musics;
        this.activity = activity;
        this.durationSeconds = durationSeconds;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets the RecyclerView's layout
        // params while RecyclerView adds it itself.
        return new ViewHolder(MusicItemBinding.inflate(LayoutInflater.from(this.activity), parent, false));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        if (position != -1) {
            final MusicItemBinding binding = viewHolder.binding;
            final Music music = this.musics.get(position);
            // Only adapter position 0 carries the note. With durationSeconds 30 it reads
            // "...minimum 30 seconds are listed!", and every other row hides it again when
            // recycled.
            if (viewHolder.getAdapterPosition() == 0) {
                binding.noteText.setVisibility(View.VISIBLE);
                binding.noteText.setText("Audio files with duration of minimum " + this.durationSeconds + " seconds are listed!");
            } else {
                binding.noteText.setVisibility(View.GONE);
            }
            binding.durationText.setText("Duration: " + AppUtils.formatDuration(music.getDuration()));
            if (!this.searchQuery.isEmpty()) {
                try {
                    // Highlight every occurrence of the search query in the title.
                    Spannable highlightedTitle = Spannable.Factory.getInstance().newSpannable(this.musics.get(position).getTitle());
                    // Pattern.quote makes the query literal, so "a.b" matches only that text, and
                    // lowercasing both sides makes matching ignore case. For query "Love" and
                    // title "Love Me Love", matches start at 0 and 8, giving spans 0 to 4 and 8 to
                    // 12 on the original-case title.
                    Matcher matcher = Pattern.compile(Pattern.quote(this.searchQuery.toLowerCase())).matcher(this.musics.get(position).getTitle().toLowerCase());
                    while (matcher.find()) {
                        // Span ends are start plus query length, which assumes lowercasing keeps
                        // the length the same.
                        highlightedTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#13B3E2")), matcher.start(), matcher.start() + this.searchQuery.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        binding.songTitleText.setText(highlightedTitle);
                    }
                } catch (Exception ignored) {
                }
            } else {
                binding.songTitleText.setText(music.getTitle());
            }
            binding.songTitleText.setTypeface(ResourcesCompat.getFont(this.activity, R.font.font_bold));
            binding.songArtistText.setText(music.getArtist());
            try {
                Glide.with(this.activity).load(music.getData()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).transform(new RoundedCorners(10)).into(binding.songThumbImage);
            } catch (Exception ignored) {
            }
            // A null artist hides the line, and any other artist shows it again on a recycled row.
            if (this.musics.get(position).getArtist() == null) {
                binding.songArtistText.setVisibility(View.GONE);
            } else {
                binding.songArtistText.setVisibility(View.VISIBLE);
            }
            try {
                Glide.with(this.activity).load(R.drawable.wave).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(binding.musicWaveImage);
            } catch (Exception ignored) {
            }
            binding.musicWaveImage.setColorFilter(ContextCompat.getColor(this.activity, R.color.red2));
            ((MusicListActivity) this.activity).isLooping = true;
            try {
                CrystalRangeSeekbar crystalRangeSeekbar = binding.audioSeekBar;
                crystalRangeSeekbar.setMinValue(0.0f);
                // The bar runs from 0 to the track length read from its path. The fixed gap is
                // durationSeconds in milliseconds, so 30 seconds gives a gap of 30000. The label
                // below formats that same length.
                crystalRangeSeekbar.setMaxValue(AppUtils.getAudioDuration(this.activity, music.getPath()));
                crystalRangeSeekbar.setFixGap(this.durationSeconds * 1000);
                crystalRangeSeekbar.setLeftThumbDrawable(R.drawable.ic_sound_left_thumb);
                crystalRangeSeekbar.setLeftThumbHighlightDrawable(R.drawable.ic_sound_left_thumb);
                crystalRangeSeekbar.setRightThumbDrawable(R.drawable.ic_right_thumb_music);
                crystalRangeSeekbar.setRightThumbHighlightDrawable(R.drawable.ic_right_thumb_music);
                crystalRangeSeekbar.setDataType(2);
                crystalRangeSeekbar.apply();
                binding.startDurationText.setText(AppUtils.formatDuration(0));
                binding.endDurationText.setText(AppUtils.formatDuration(AppUtils.getAudioDuration(this.activity, music.getPath())));
                // The gap labels start at the thumbs' first positions, 0 and the fixed gap, and
                // the change listener keeps them in step while dragging.
                binding.gapStartDurationText.setText(AppUtils.formatDuration(0));
                binding.gapEndDurationText.setText(AppUtils.formatDuration(this.durationSeconds * 1000));
                binding.audioSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
                    @Override
                    public final void valueChanged(Number minValue, Number maxValue) {
                        Log.i("Audio Start Value on change", String.valueOf(minValue.longValue()));
                        // The casts to Long rely on the bar reporting Long values; any other
                        // Number type would throw inside this listener, outside the surrounding
                        // try.
                        binding.gapStartDurationText.setText(AppUtils.formatDuration(((Long) minValue).longValue()));
                        binding.gapEndDurationText.setText(AppUtils.formatDuration(((Long) maxValue).longValue()));
                    }
                });
                binding.audioSeekBar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
                    @Override
                    public void finalValue(Number minValue, Number maxValue) {
                        try {
                            // -1 means the row is no longer bound to a position, so a late
                            // callback from a recycled row changes nothing.
                            if (viewHolder.getAdapterPosition() != -1) {
                                Log.i("AudioStartValue", String.valueOf(minValue));
                                // startTime takes the dragged start and cutStartTime the gap end,
                                // which is what the edit button later passes on.
                                music.startTime = (Long) minValue;
                                music.cutStartTime = (Long) maxValue;
                                ((MusicListActivity) MusicAdapter.this.activity).seekPosition = music.startTime;
                                // The player is started if paused and moved to the segment start.
                                // The pending progressTask is then removed and posted again, due
                                // durationSeconds*1000 ms later, so only one copy is queued. With
                                // 30 seconds it runs 30000 ms after the seek.
                                if (!((MusicListActivity) MusicAdapter.this.activity).mediaPlayer.isPlaying()) {
                                    ((MusicListActivity) MusicAdapter.this.activity).mediaPlayer.start();
                                }
                                ((MusicListActivity) MusicAdapter.this.activity).mediaPlayer.seekTo((int) music.startTime);
                                ((MusicListActivity) MusicAdapter.this.activity).playbackHandler.removeCallbacks(((MusicListActivity) MusicAdapter.this.activity).progressTask);
                                ((MusicListActivity) MusicAdapter.this.activity).playbackHandler.postDelayed(((MusicListActivity) MusicAdapter.this.activity).progressTask, MusicAdapter.this.durationSeconds * 1000);
                            }
                        } catch (Exception exception) {
                            // Unlike the other catch blocks here, failures while driving the
                            // player are reported to Crashlytics rather than dropped.
                            FirebaseCrashlytics.getInstance().recordException(exception);
                        }
                    }
                });
            } catch (Exception ignored) {
            }
            // Every row sets both states, so a recycled row never keeps the controls of the row it
            // showed before.
            if (this.playingPosition == position) {
                binding.editMusicLayout.setVisibility(View.VISIBLE);
                binding.playPauseLayout.setVisibility(View.VISIBLE);
                binding.playPauseImage.setImageResource(R.drawable.ic_pause);
            } else {
                binding.editMusicLayout.setVisibility(View.GONE);
                binding.playPauseLayout.setVisibility(View.GONE);
                binding.playPauseImage.setImageResource(R.drawable.ic_play_new_2);
            }
            binding.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.playSound(MusicAdapter.this.activity, R.raw.tap_sound);
                    if (viewHolder.getAdapterPosition() != -1) {
                        Log.i("AudioParentClicked", String.valueOf(music.startTime));
                        // Tapping the playing row stops playback and clears playingPosition.
                        // Tapping any other row starts its track and moves playingPosition there.
                        // The full rebind then hides the controls on the previously playing row.
                        // The live adapter position is used, not the one captured at bind.
                        if (MusicAdapter.this.playingPosition == viewHolder.getAdapterPosition()) {
                            MusicAdapter.this.playingPosition = -1;
                            ((MusicListActivity) MusicAdapter.this.activity).stopPlayback();
                        } else {
                            MusicAdapter.this.playingPosition = viewHolder.getAdapterPosition();
                            ((MusicListActivity) MusicAdapter.this.activity).playTrack(music.getPath());
                        }
                        MusicAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            binding.editMusicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position != -1) {
                        MusicListActivity musicListActivity = (MusicListActivity) MusicAdapter.this.activity;
                        String title = music.getTitle();
                        String path = music.getPath();
                        // startTime and cutStartTime hold the values from the last release of this
                        // row's seek bar, or whatever the Music already had if the bar was never
                        // moved.
                        musicListActivity.broadcastAudioSelection(title, path, music.startTime, music.cutStartTime);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.musics.size();
    }

    /**
     * Clears the highlight and the playing row on the current list. Only adapter state changes;
     * the activity's player is not told.
     */
    public void clearSearch() {
        this.playingPosition = -1;
        this.searchQuery = "";
        notifyDataSetChanged();
    }

    /**
     * Keeps the given Vector itself, so later changes to it show on the next bind; the query
     * drives title highlighting.
     */
    public void updateMusics(Vector<Music> musics, String query) {
        this.musics = musics;
        this.searchQuery = query;
        this.playingPosition = -1;
        notifyDataSetChanged();
    }
}
