/*
 * Gives typed access to the views of the dialog_edit_sound layout: a CrystalRangeSeekbar, two
 * LinearLayouts, an ImageView, four TextViews and a plain View, all under a LinearLayout root.
 * inflate creates the layout and hands its root to bind. bind checks nine ids in a fixed order and
 * builds the instance through the private constructor only when all resolve. A missing id raises a
 * NullPointerException that carries its resource name.
 */
package com.torvolin.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.torvolin.videostatusmaker.R;

public final class EditSoundDialogBinding {
  /**
   * bind casts the root to LinearLayout, so the layout's top element must stay a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from R.id.audio_seeb_bar. Its type comes from the crystalrangeseekbar library, so the
   * layout must declare that class or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CrystalRangeSeekbar audioSeekBar;

  @NonNull
  public final LinearLayout btnCancel;

  @NonNull
  public final LinearLayout btnOk;

  /**
   * Typed as plain View, so any view class at R.id.dialog_close passes bind.
   */
  @NonNull
  public final View dialogClose;

  @NonNull
  public final ImageView ivMusicWave;

  /**
   * tvStartDur, tvEndDur, tvGapStartDur and tvGapEndDur are four distinct TextViews, each bound by
   * its own id. bind checks them in the order end, gap end, gap start, start, which decides which
   * one is named if several are missing.
   */
  @NonNull
  public final TextView tvEndDur;

  @NonNull
  public final TextView tvGapEndDur;

  @NonNull
  public final TextView tvGapStartDur;

  @NonNull
  public final TextView tvStartDur;

  /**
   * Called only from bind after every lookup succeeded. The four TextView parameters sit next to
   * each other and share a type, so their order must match the call in bind exactly.
   */
  private EditSoundDialogBinding(@NonNull LinearLayout rootView,
      @NonNull CrystalRangeSeekbar audioSeekBar, @NonNull LinearLayout btnCancel,
      @NonNull LinearLayout btnOk, @NonNull View dialogClose, @NonNull ImageView ivMusicWave,
      @NonNull TextView tvEndDur, @NonNull TextView tvGapEndDur, @NonNull TextView tvGapStartDur,
      @NonNull TextView tvStartDur) {
    this.rootView = rootView;
    this.audioSeekBar = audioSeekBar;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.dialogClose = dialogClose;
    this.ivMusicWave = ivMusicWave;
    this.tvEndDur = tvEndDur;
    this.tvGapEndDur = tvGapEndDur;
    this.tvGapStartDur = tvGapStartDur;
    this.tvStartDur = tvStartDur;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static EditSoundDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false, then adds the root manually when attachToParent is true.
   * In that case parent must be non-null, or addView fails.
   */
  @NonNull
  public static EditSoundDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_edit_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Worked case: with audio_seeb_bar present but btn_cancel absent, the second check breaks out
   * with id holding R.id.btn_cancel, and the exception names that id.
   */
  @NonNull
  public static EditSoundDialogBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.audio_seeb_bar;
      CrystalRangeSeekbar audioSeekBar = rootView.findViewById(id);
      if (audioSeekBar == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      LinearLayout btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      LinearLayout btnOk = rootView.findViewById(id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.dialog_close;
      View dialogClose = rootView.findViewById(id);
      if (dialogClose == null) {
        break missingId;
      }

      id = R.id.iv_music_wave;
      ImageView ivMusicWave = rootView.findViewById(id);
      if (ivMusicWave == null) {
        break missingId;
      }

      id = R.id.tv_end_dur;
      TextView tvEndDur = rootView.findViewById(id);
      if (tvEndDur == null) {
        break missingId;
      }

      id = R.id.tv_gap_end_dur;
      TextView tvGapEndDur = rootView.findViewById(id);
      if (tvGapEndDur == null) {
        break missingId;
      }

      id = R.id.tv_gap_start_dur;
      TextView tvGapStartDur = rootView.findViewById(id);
      if (tvGapStartDur == null) {
        break missingId;
      }

      id = R.id.tv_start_dur;
      TextView tvStartDur = rootView.findViewById(id);
      if (tvStartDur == null) {
        break missingId;
      }

      return new EditSoundDialogBinding((LinearLayout) rootView, audioSeekBar, btnCancel, btnOk,
          dialogClose, ivMusicWave, tvEndDur, tvGapEndDur, tvGapStartDur, tvStartDur);
    }
    // Runs only after a break. On success bind returns inside the labelled block, so this line is
    // never reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
