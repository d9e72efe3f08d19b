/*
 * Wraps the views of the dialog_change_sound layout in typed final fields, so callers reach them
 * without repeated lookups. Either inflate overload creates the layout and hands its root to bind.
 * Code that already holds an inflated root can call bind directly. bind finds each required child
 * by id and builds the instance through the private constructor. If an id is absent, binding fails
 * with a NullPointerException that names the first missing one, so a returned instance always has
 * every field set.
 */
package com.torvolin.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvolin.videostatusmaker.R;

public final class ChangeSoundDialogBinding {
  /**
   * The layout's root. bind casts whatever root it is given to LinearLayout, so a layout whose top
   * element is another class fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnChooseMusic;

  @NonNull
  public final LinearLayout btnRecutMusic;

  @NonNull
  public final LinearLayout btnRestoreMusic;

  @NonNull
  public final View dialogClose;

  /**
   * Bound from R.id.tv_cancle. It is an ImageView, so the layout must declare an ImageView (or a
   * subclass) at that id, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final ImageView tvCancel;

  /**
   * Only bind calls this, after every lookup has succeeded, so no argument can be null here.
   */
  private ChangeSoundDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnChooseMusic, @NonNull LinearLayout btnRecutMusic,
      @NonNull LinearLayout btnRestoreMusic, @NonNull View dialogClose,
      @NonNull ImageView tvCancel) {
    this.rootView = rootView;
    this.btnChooseMusic = btnChooseMusic;
    this.btnRecutMusic = btnRecutMusic;
    this.btnRestoreMusic = btnRestoreMusic;
    this.dialogClose = dialogClose;
    this.tvCancel = tvCancel;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ChangeSoundDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated with attachToParent false, so the inflater can take layout params from
   * parent without adding the view; it is then added here by hand. Passing true with a null parent
   * fails on addView.
   */
  @NonNull
  public static ChangeSoundDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_change_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangeSoundDialogBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_choose_music;
      LinearLayout btnChooseMusic = rootView.findViewById(id);
      if (btnChooseMusic == null) {
        break missingId;
      }

      id = R.id.btn_recut_music;
      LinearLayout btnRecutMusic = rootView.findViewById(id);
      if (btnRecutMusic == null) {
        break missingId;
      }

      id = R.id.btn_restore_music;
      LinearLayout btnRestoreMusic = rootView.findViewById(id);
      if (btnRestoreMusic == null) {
        break missingId;
      }

      id = R.id.dialog_close;
      View dialogClose = rootView.findViewById(id);
      if (dialogClose == null) {
        break missingId;
      }

      id = R.id.tv_cancle;
      ImageView tvCancel = rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      return new ChangeSoundDialogBinding((LinearLayout) rootView, btnChooseMusic, btnRecutMusic,
          btnRestoreMusic, dialogClose, tvCancel);
    }
    // getResourceName gives the full name in the form package:id/entry, so the message points at
    // the exact id to restore in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
