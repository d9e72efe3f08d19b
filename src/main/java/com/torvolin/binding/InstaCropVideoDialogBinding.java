/*
 * Gives typed access to the views of the dialog_insta_crop_video layout: a PlayerView from the
 * ExoPlayer UI library, three image views, two progress bars, three text views and two plain views
 * under a RelativeLayout root. inflate creates the layout and hands its root to bind. bind checks
 * fourteen ids in turn and calls the private constructor only when all are found. A missing id
 * raises a NullPointerException that names it.
 */
package com.torvolin.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.PlayerView;
import com.torvolin.videostatusmaker.R;

public final class InstaCropVideoDialogBinding {
  /**
   * bind casts the root to RelativeLayout, so the layout must keep a RelativeLayout at its top, or
   * binding throws ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound from R.id.exo_insta. The layout must declare the ExoPlayer PlayerView class (or a
   * subclass) there, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final PlayerView exoInsta;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivPlayVideo;

  @NonNull
  public final ImageView ivThumb;

  /**
   * progressBarExoplayer and progressMakeVideo are two separate ProgressBars, bound from
   * R.id.progressBar_exoplayer and R.id.progress_make_video respectively.
   */
  @NonNull
  public final ProgressBar progressBarExoplayer;

  @NonNull
  public final ProgressBar progressMakeVideo;

  @NonNull
  public final TextView tvOk;

  @NonNull
  public final TextView tvSkip;

  @NonNull
  public final TextView tvTitle;

  /**
   * viewAll is bound from R.id.viewall and viewMain from R.id.view_main. Both are typed as plain
   * View, so any view class at those ids satisfies bind.
   */
  @NonNull
  public final View viewAll;

  @NonNull
  public final View viewMain;

  /**
   * The parameters list viewAll before viewMain, while bind looks up view_main first. Keep the
   * argument order in bind matching this signature: both are View, so a swap would compile and
   * silently exchange the two fields.
   */
  private InstaCropVideoDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull PlayerView exoInsta, @NonNull ImageView ivBack, @NonNull ImageView ivPlayVideo,
      @NonNull ImageView ivThumb, @NonNull LinearLayout layoutMain,
      @NonNull RelativeLayout llVideoParent, @NonNull ProgressBar progressBarExoplayer,
      @NonNull ProgressBar progressMakeVideo, @NonNull LinearLayout toolbar, @NonNull TextView tvOk,
      @NonNull TextView tvSkip, @NonNull TextView tvTitle, @NonNull View viewAll,
      @NonNull View viewMain) {
    this.rootView = rootView;
    this.exoInsta = exoInsta;
    this.ivBack = ivBack;
    this.ivPlayVideo = ivPlayVideo;
    this.ivThumb = ivThumb;
    this.progressBarExoplayer = progressBarExoplayer;
    this.progressMakeVideo = progressMakeVideo;
    this.tvOk = tvOk;
    this.tvSkip = tvSkip;
    this.tvTitle = tvTitle;
    this.viewAll = viewAll;
    this.viewMain = viewMain;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static InstaCropVideoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false so the inflater can use parent's layout params, then adds
   * the root itself. A true flag with a null parent fails at addView.
   */
  @NonNull
  public static InstaCropVideoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_insta_crop_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Worked case: if both view_main and viewall are missing, the view_main check runs first, so the
   * message names view_main, not viewall.
   */
  @NonNull
  public static InstaCropVideoDialogBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.exo_insta;
      PlayerView exoInsta = rootView.findViewById(id);
      if (exoInsta == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_play_video;
      ImageView ivPlayVideo = rootView.findViewById(id);
      if (ivPlayVideo == null) {
        break missingId;
      }

      id = R.id.ivThumb;
      ImageView ivThumb = rootView.findViewById(id);
      if (ivThumb == null) {
        break missingId;
      }

      id = R.id.layout_main;
      LinearLayout layoutMain = rootView.findViewById(id);
      if (layoutMain == null) {
        break missingId;
      }

      id = R.id.llVideoParent;
      RelativeLayout llVideoParent = rootView.findViewById(id);
      if (llVideoParent == null) {
        break missingId;
      }

      id = R.id.progressBar_exoplayer;
      ProgressBar progressBarExoplayer = rootView.findViewById(id);
      if (progressBarExoplayer == null) {
        break missingId;
      }

      id = R.id.progress_make_video;
      ProgressBar progressMakeVideo = rootView.findViewById(id);
      if (progressMakeVideo == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvOk;
      TextView tvOk = rootView.findViewById(id);
      if (tvOk == null) {
        break missingId;
      }

      id = R.id.tvSkip;
      TextView tvSkip = rootView.findViewById(id);
      if (tvSkip == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_main;
      View viewMain = rootView.findViewById(id);
      if (viewMain == null) {
        break missingId;
      }

      id = R.id.viewall;
      View viewAll = rootView.findViewById(id);
      if (viewAll == null) {
        break missingId;
      }

      return new InstaCropVideoDialogBinding((RelativeLayout) rootView, exoInsta, ivBack,
          ivPlayVideo, ivThumb, layoutMain, llVideoParent, progressBarExoplayer, progressMakeVideo,
          toolbar, tvOk, tvSkip, tvTitle, viewAll, viewMain);
    }
    // id holds the id whose lookup returned null; getResourceName turns it into a package:id/entry
    // string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
