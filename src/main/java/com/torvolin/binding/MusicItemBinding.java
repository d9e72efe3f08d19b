/*
 * Binds the music item layout. bind finds each required child view by id, checks that it exists,
 * and builds an immutable holder whose public fields give direct access to the seek bar, play and
 * pause controls, thumbnail, duration labels and ad container. Both inflate overloads create the
 * layout and delegate to bind, so a binding can come from fresh inflation or from a view inflated
 * elsewhere. Instances share no state; each binding refers only to the views under the one root it
 * was built from.
 */
package com.torvolin.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.facebook.ads.NativeAdLayout;
import com.torvolin.videostatusmaker.R;

/**
 * Every public field is non-null once bind returns, because bind throws instead of constructing
 * with a missing view.
 */
public final class MusicItemBinding {
  /**
   * The inflated root, reachable only through getRoot.
   */
  private final LinearLayout rootView;

  public final FrameLayout admobNativeContainer;

  public final CrystalRangeSeekbar audioSeekBar;

  public final TextView useMusicText;

  public final ImageView musicWaveImage;

  public final ImageView playPauseImage;

  public final ImageView songThumbImage;

  public final CardView parentLayout;

  public final LinearLayout editMusicLayout;

  public final LinearLayout playPauseLayout;

  public final TextView durationText;

  public final TextView endDurationText;

  public final TextView gapEndDurationText;

  public final TextView gapStartDurationText;

  public final TextView noteText;

  public final TextView songArtistText;

  public final TextView songTitleText;

  public final TextView startDurationText;

  // Some views are only required to exist and are not kept as fields.
  private MusicItemBinding(LinearLayout rootView, FrameLayout admobNativeContainer,
      CrystalRangeSeekbar audioSeekBar, CardView loadingAdCard, TextView useMusicText,
      CardView frameAdContainer, ImageView musicWaveImage, ImageView playPauseImage,
      ImageView songThumbImage, CardView parentLayout, LinearLayout useLayout,
      LinearLayout editMusicLayout, LinearLayout playPauseLayout,
      NativeAdLayout nativeAdContainer, TextView durationText, TextView endDurationText,
      TextView gapEndDurationText, TextView gapStartDurationText, TextView noteText,
      TextView songArtistText, TextView songTitleText, TextView startDurationText) {
    this.rootView = rootView;
    this.admobNativeContainer = admobNativeContainer;
    this.audioSeekBar = audioSeekBar;
    this.useMusicText = useMusicText;
    this.musicWaveImage = musicWaveImage;
    this.playPauseImage = playPauseImage;
    this.songThumbImage = songThumbImage;
    this.parentLayout = parentLayout;
    this.editMusicLayout = editMusicLayout;
    this.playPauseLayout = playPauseLayout;
    this.durationText = durationText;
    this.endDurationText = endDurationText;
    this.gapEndDurationText = gapEndDurationText;
    this.gapStartDurationText = gapStartDurationText;
    this.noteText = noteText;
    this.songArtistText = songArtistText;
    this.songTitleText = songTitleText;
    this.startDurationText = startDurationText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up each child in a fixed order and stops at the first one that is missing, so only that
   * one is reported even if several are absent. When all of them are found, the root is cast to
   * LinearLayout, so a root of another type fails with ClassCastException even though every child
   * was present.
   */
  public static MusicItemBinding bind(View rootView) {
    int id;
    // id is reassigned before each search, so on break it names the view that was missing; views
    // found before it are simply dropped.
    missingId: {
      id = R.id.admob_native_container;
      FrameLayout admobNativeContainer = rootView.findViewById(id);
      if (admobNativeContainer == null) {
        break missingId;
      }

      id = R.id.audio_seeb_bar;
      // findViewById takes its type from this variable, so a view with this id but a different
      // class throws ClassCastException here instead of taking the missing-view path.
      CrystalRangeSeekbar audioSeekBar = rootView.findViewById(id);
      if (audioSeekBar == null) {
        break missingId;
      }

      id = R.id.cvLoadingAd;
      CardView loadingAdCard = rootView.findViewById(id);
      if (loadingAdCard == null) {
        break missingId;
      }

      id = R.id.cv_use_music;
      TextView useMusicText = rootView.findViewById(id);
      if (useMusicText == null) {
        break missingId;
      }

      id = R.id.frame_ad_container;
      CardView frameAdContainer = rootView.findViewById(id);
      if (frameAdContainer == null) {
        break missingId;
      }

      id = R.id.iv_music_wave;
      ImageView musicWaveImage = rootView.findViewById(id);
      if (musicWaveImage == null) {
        break missingId;
      }

      id = R.id.iv_play_pause;
      ImageView playPauseImage = rootView.findViewById(id);
      if (playPauseImage == null) {
        break missingId;
      }

      id = R.id.iv_song_thumb;
      ImageView songThumbImage = rootView.findViewById(id);
      if (songThumbImage == null) {
        break missingId;
      }

      id = R.id.layout_parent;
      CardView parentLayout = rootView.findViewById(id);
      if (parentLayout == null) {
        break missingId;
      }

      id = R.id.layout_use;
      LinearLayout useLayout = rootView.findViewById(id);
      if (useLayout == null) {
        break missingId;
      }

      id = R.id.lleditmusic;
      LinearLayout editMusicLayout = rootView.findViewById(id);
      if (editMusicLayout == null) {
        break missingId;
      }

      id = R.id.llyPlay_Pause;
      LinearLayout playPauseLayout = rootView.findViewById(id);
      if (playPauseLayout == null) {
        break missingId;
      }

      id = R.id.native_ad_container;
      NativeAdLayout nativeAdContainer = rootView.findViewById(id);
      if (nativeAdContainer == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView durationText = rootView.findViewById(id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.tv_end_dur;
      TextView endDurationText = rootView.findViewById(id);
      if (endDurationText == null) {
        break missingId;
      }

      id = R.id.tv_gap_end_dur;
      TextView gapEndDurationText = rootView.findViewById(id);
      if (gapEndDurationText == null) {
        break missingId;
      }

      id = R.id.tv_gap_start_dur;
      TextView gapStartDurationText = rootView.findViewById(id);
      if (gapStartDurationText == null) {
        break missingId;
      }

      id = R.id.tvNote;
      TextView noteText = rootView.findViewById(id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.tv_song_artist;
      TextView songArtistText = rootView.findViewById(id);
      if (songArtistText == null) {
        break missingId;
      }

      id = R.id.tv_song_title;
      TextView songTitleText = rootView.findViewById(id);
      if (songTitleText == null) {
        break missingId;
      }

      id = R.id.tv_start_dur;
      TextView startDurationText = rootView.findViewById(id);
      if (startDurationText == null) {
        break missingId;
      }

      // This is reached only when every lookup succeeded; the cast requires the root itself to be
      // a LinearLayout.
      return new MusicItemBinding((LinearLayout) rootView, admobNativeContainer, audioSeekBar,
          loadingAdCard, useMusicText, frameAdContainer, musicWaveImage, playPauseImage,
          songThumbImage, parentLayout, useLayout, editMusicLayout, playPauseLayout,
          nativeAdContainer, durationText, endDurationText, gapEndDurationText,
          gapStartDurationText, noteText, songArtistText, songTitleText, startDurationText);
    }
    // getResourceName gives the full package:type/entry name of the failed id. The failure
    // surfaces as a NullPointerException carrying that name, so the message, not the exception
    // type, tells which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates with no parent, so no layout params are generated for the root and the layout
   * attributes on its root element are not kept.
   */
  public static MusicItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MusicItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent with false still lets the parent build layout params from the
    // layout's attributes. The view is added by hand only when requested, and a null parent with
    // attachToParent true would fail at addView.
    View root = inflater.inflate(R.layout.item_music, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
