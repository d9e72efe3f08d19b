/*
 * Lists music albums, each row showing a sound icon, the album name and its track count in
 * parentheses. Tapping a row plays a tap sound and asks the host activity to show that album's
 * tracks under its name. It then collapses the album panel, so the activity passed in must be a
 * MusicListActivity.
 */
package com.torvolin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torvolin.activity.MusicListActivity;
import com.torvolin.binding.MusicAlbumRowBinding;
import com.torvolin.model.MusicAlbum;
import com.torvolin.utils.AppUtils;
import com.torvolin.videostatusmaker.R;

import java.util.Vector;

public class MusicAlbumAdapter extends RecyclerView.Adapter<MusicAlbumAdapter.ViewHolder> {
    private Activity activity;
    private Vector<MusicAlbum> albums;

    static class ViewHolder extends RecyclerView.ViewHolder {
        MusicAlbumRowBinding binding;

        ViewHolder(MusicAlbumRowBinding musicAlbumRowBinding) {
            super(musicAlbumRowBinding.getRoot());
            this.binding = musicAlbumRowBinding;
        }
    }

    public MusicAlbumAdapter(Vector<MusicAlbum> albums, Activity activity) {
        this.albums = albums;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without the parent, unlike the track rows in MusicAdapter.
        return new ViewHolder(MusicAlbumRowBinding.inflate(LayoutInflater.from(this.activity)));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        if (position != -1) {
            MusicAlbumRowBinding binding = viewHolder.binding;
            try {
                // Every album shows the same drawable, and Glide loads it with both caches off on
                // each bind.
                Glide.with(this.activity).load(R.drawable.ic_sound).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(binding.albumImage);
            } catch (Exception ignored) {
            }
            // The same AppUtils.scaleByDensity(10.0) value pads all four sides, insetting the icon
            // in its view.
            binding.albumImage.setPadding(AppUtils.scaleByDensity(10.0d), AppUtils.scaleByDensity(10.0d), AppUtils.scaleByDensity(10.0d), AppUtils.scaleByDensity(10.0d));
            binding.titleText.setText(this.albums.get(position).getName());
            // The count is the size of the album's track list, so an album with 12 tracks shows
            // formatCompactNumber(12) inside parentheses.
            binding.countText.setText("(" + AppUtils.formatCompactNumber(Integer.valueOf(this.albums.get(position).getMusics().size())) + ")");
            binding.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The album is looked up at click time using the position captured at bind. A
                    // change to the albums Vector therefore needs a notify before the next tap for
                    // the position to name the right album.
                    if (position != -1) {
                        // Tracks are shown first, and the panel is collapsed after.
                        AppUtils.playSound(MusicAlbumAdapter.this.activity, R.raw.tap_sound);
                        ((MusicListActivity) MusicAlbumAdapter.this.activity).showTracks(MusicAlbumAdapter.this.albums.get(position).getMusics(), MusicAlbumAdapter.this.albums.get(position).getName());
                        ((MusicListActivity) MusicAlbumAdapter.this.activity).collapseAlbumPanel();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.albums.size();
    }
}
