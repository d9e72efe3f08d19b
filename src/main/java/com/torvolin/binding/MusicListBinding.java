/*
 * Gives typed access to the views of the activity_music_list layout under a LinearLayout root.
 * These include two RecyclerViews, an appcompat SearchView, several LinearLayouts, image and text
 * views, a ProgressBar, a separator view and a FrameLayout at status_bar. inflate creates the
 * layout and hands its root to bind. bind checks nineteen ids in a fixed order and builds the
 * instance only when every one resolves. Among them are a NativeAdView from Google Mobile Ads and
 * a Material FloatingActionButton, so both libraries must be present for the layout to bind.
 */
package com.torvolin.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torvolin.videostatusmaker.R;

public final class MusicListBinding {
  /**
   * bind casts the root to LinearLayout, so the layout's top element must remain a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from R.id.btn_album. It is a LinearLayout, not a Button, so the layout must declare a
   * LinearLayout (or a subclass) at that id.
   */
  @NonNull
  public final LinearLayout btnAlbum;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout layoutAlbums;

  /**
   * llNoMusic and llNoSearch are distinct LinearLayouts, bound from R.id.ll_no_music and
   * R.id.llNoSearch.
   */
  @NonNull
  public final LinearLayout llNoMusic;

  @NonNull
  public final LinearLayout llNoSearch;

  @NonNull
  public final ProgressBar pbLoading;

  /**
   * rvAlbums and rvSongList are two independent RecyclerViews, from R.id.rv_albums and
   * R.id.rv_song_list. Each needs its own adapter and layout manager set by the caller.
   */
  @NonNull
  public final RecyclerView rvAlbums;

  @NonNull
  public final RecyclerView rvSongList;

  /**
   * Typed as plain View, so any view class at R.id.separator satisfies bind.
   */
  @NonNull
  public final View separator;

  /**
   * Bound from R.id.status_bar. It must be a FrameLayout in the layout, or the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final FrameLayout statusBar;

  /**
   * This is the androidx.appcompat SearchView, not android.widget.SearchView. The layout must
   * declare the appcompat class at R.id.svSongList, or binding fails with ClassCastException.
   */
  @NonNull
  public final SearchView svSongList;

  @NonNull
  public final TextView tvNoResultDescription;

  @NonNull
  public final TextView tvTitle;

  /**
   * Called only from bind, after all nineteen lookups returned non-null views. Argument positions
   * must match the call in bind, because several neighbouring parameters share a type.
   */
  private MusicListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnAlbum,
      @NonNull NativeAdView customadView, @NonNull FloatingActionButton fab,
      @NonNull ImageView ivArrow, @NonNull ImageView ivBack, @NonNull LinearLayout layoutAlbums,
      @NonNull LinearLayout llNoMusic, @NonNull LinearLayout llNoSearch,
      @NonNull LinearLayout lladzone, @NonNull ProgressBar pbLoading, @NonNull RelativeLayout rlad,
      @NonNull RecyclerView rvAlbums, @NonNull RecyclerView rvSongList, @NonNull View separator,
      @NonNull FrameLayout statusBar, @NonNull SearchView svSongList, @NonNull Toolbar toolbar,
      @NonNull TextView tvNoResultDescription, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAlbum = btnAlbum;
    this.ivArrow = ivArrow;
    this.ivBack = ivBack;
    this.layoutAlbums = layoutAlbums;
    this.llNoMusic = llNoMusic;
    this.llNoSearch = llNoSearch;
    this.pbLoading = pbLoading;
    this.rvAlbums = rvAlbums;
    this.rvSongList = rvSongList;
    this.separator = separator;
    this.statusBar = statusBar;
    this.svSongList = svSongList;
    this.tvNoResultDescription = tvNoResultDescription;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static MusicListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the inflater can use parent's layout params, then adds the root
   * when asked. A true flag with a null parent fails at addView.
   */
  @NonNull
  public static MusicListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_music_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order follows the ids below, not the field order. For example, with both tv_title and
   * btn_album missing, btn_album is checked first and is the id reported.
   */
  @NonNull
  public static MusicListBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_album;
      LinearLayout btnAlbum = rootView.findViewById(id);
      if (btnAlbum == null) {
        break missingId;
      }

      id = R.id.customadView;
      NativeAdView customadView = rootView.findViewById(id);
      if (customadView == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = rootView.findViewById(id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.layout_albums;
      LinearLayout layoutAlbums = rootView.findViewById(id);
      if (layoutAlbums == null) {
        break missingId;
      }

      id = R.id.ll_no_music;
      LinearLayout llNoMusic = rootView.findViewById(id);
      if (llNoMusic == null) {
        break missingId;
      }

      id = R.id.llNoSearch;
      LinearLayout llNoSearch = rootView.findViewById(id);
      if (llNoSearch == null) {
        break missingId;
      }

      id = R.id.lladzone;
      LinearLayout lladzone = rootView.findViewById(id);
      if (lladzone == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = rootView.findViewById(id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.rlad;
      RelativeLayout rlad = rootView.findViewById(id);
      if (rlad == null) {
        break missingId;
      }

      id = R.id.rv_albums;
      RecyclerView rvAlbums = rootView.findViewById(id);
      if (rvAlbums == null) {
        break missingId;
      }

      id = R.id.rv_song_list;
      RecyclerView rvSongList = rootView.findViewById(id);
      if (rvSongList == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.status_bar;
      FrameLayout statusBar = rootView.findViewById(id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.svSongList;
      SearchView svSongList = rootView.findViewById(id);
      if (svSongList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvNoResultDescription;
      TextView tvNoResultDescription = rootView.findViewById(id);
      if (tvNoResultDescription == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      return new MusicListBinding((LinearLayout) rootView, btnAlbum, customadView, fab, ivArrow,
          ivBack, layoutAlbums, llNoMusic, llNoSearch, lladzone, pbLoading, rlad, rvAlbums,
          rvSongList, separator, statusBar, svSongList, toolbar, tvNoResultDescription, tvTitle);
    }
    // Reached only through a break. id then holds the failed id, and getResourceName renders it as
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
