/*
 * Gives typed access to the views of the activity_crop_photo layout: an ImageCropView, a
 * StickerView, several image views, two progress bars, two text views and the containers around
 * them. inflate builds the layout and passes its root to bind. bind resolves fourteen ids one by
 * one and calls the private constructor only after all of them succeed, so a partly filled binding
 * is never returned. A missing id ends binding with a NullPointerException that names it. The
 * instance holds nothing but view references, so each binding belongs to the one inflated tree it
 * was built from.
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
import androidx.appcompat.widget.Toolbar;

import com.torvolin.stickerView.StickerView;
import com.torvolin.videostatusmaker.R;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;

public final class CropPhotoBinding {
  /**
   * bind casts the root to LinearLayout, so the activity_crop_photo layout must keep a
   * LinearLayout at its top, or binding fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Resolved from R.id.cropView. Its class comes from the imagecrop library, so the layout must
   * declare that exact view class (or a subclass). findViewById is generic, so a mismatch shows up
   * as ClassCastException at the assignment in bind, not as a null.
   */
  @NonNull
  public final ImageCropView cropView;

  @NonNull
  public final ImageView ibBack;

  @NonNull
  public final ImageView ivBlurImage;

  @NonNull
  public final ImageView ivDone;

  @NonNull
  public final ImageView ivFake;

  /**
   * Typed as plain View, so any view class placed at R.id.layout_load satisfies bind.
   */
  @NonNull
  public final View layoutLoad;

  /**
   * R.id.ll_container_layout must be a RelativeLayout and R.id.ll_main_layout a FrameLayout.
   * Changing either tag in the XML means changing the matching field type here and in bind.
   */
  @NonNull
  public final RelativeLayout llContainerLayout;

  @NonNull
  public final FrameLayout llMainLayout;

  @NonNull
  public final ProgressBar pbLoading;

  /**
   * A second ProgressBar, separate from pbLoading. Each is bound by its own id, pbSticker and
   * pb_loading.
   */
  @NonNull
  public final ProgressBar pbSticker;

  @NonNull
  public final StickerView stickerView;

  @NonNull
  public final TextView tvCrop;

  @NonNull
  public final TextView tvNoCrop;

  /**
   * Reached only from bind once all fourteen lookups have returned non-null views. Argument order
   * must match the call in bind, because several neighbouring parameters share a type and a swap
   * would still compile.
   */
  private CropPhotoBinding(@NonNull LinearLayout rootView, @NonNull ImageCropView cropView,
      @NonNull ImageView ibBack, @NonNull ImageView ivBlurImage, @NonNull ImageView ivDone,
      @NonNull ImageView ivFake, @NonNull View layoutLoad,
      @NonNull RelativeLayout llContainerLayout, @NonNull FrameLayout llMainLayout,
      @NonNull ProgressBar pbLoading, @NonNull ProgressBar pbSticker,
      @NonNull StickerView stickerView, @NonNull Toolbar toolbar, @NonNull TextView tvCrop,
      @NonNull TextView tvNoCrop) {
    this.rootView = rootView;
    this.cropView = cropView;
    this.ibBack = ibBack;
    this.ivBlurImage = ivBlurImage;
    this.ivDone = ivDone;
    this.ivFake = ivFake;
    this.layoutLoad = layoutLoad;
    this.llContainerLayout = llContainerLayout;
    this.llMainLayout = llMainLayout;
    this.pbLoading = pbLoading;
    this.pbSticker = pbSticker;
    this.stickerView = stickerView;
    this.tvCrop = tvCrop;
    this.tvNoCrop = tvNoCrop;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static CropPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false and then adds the root itself. Requesting attachment with a
   * null parent fails at addView.
   */
  @NonNull
  public static CropPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_crop_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the listed order, so when several ids are missing the error reports the
   * earliest one. For example, with both ib_back and tv_crop absent, the ib_back check breaks out
   * first and its name is reported.
   */
  @NonNull
  public static CropPhotoBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cropView;
      ImageCropView cropView = rootView.findViewById(id);
      if (cropView == null) {
        break missingId;
      }

      id = R.id.ib_back;
      ImageView ibBack = rootView.findViewById(id);
      if (ibBack == null) {
        break missingId;
      }

      id = R.id.iv_blur_image;
      ImageView ivBlurImage = rootView.findViewById(id);
      if (ivBlurImage == null) {
        break missingId;
      }

      id = R.id.iv_done;
      ImageView ivDone = rootView.findViewById(id);
      if (ivDone == null) {
        break missingId;
      }

      id = R.id.ivFake;
      ImageView ivFake = rootView.findViewById(id);
      if (ivFake == null) {
        break missingId;
      }

      id = R.id.layout_load;
      View layoutLoad = rootView.findViewById(id);
      if (layoutLoad == null) {
        break missingId;
      }

      id = R.id.ll_container_layout;
      RelativeLayout llContainerLayout = rootView.findViewById(id);
      if (llContainerLayout == null) {
        break missingId;
      }

      id = R.id.ll_main_layout;
      FrameLayout llMainLayout = rootView.findViewById(id);
      if (llMainLayout == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = rootView.findViewById(id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.pbSticker;
      ProgressBar pbSticker = rootView.findViewById(id);
      if (pbSticker == null) {
        break missingId;
      }

      id = R.id.stickerView;
      StickerView stickerView = rootView.findViewById(id);
      if (stickerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_crop;
      TextView tvCrop = rootView.findViewById(id);
      if (tvCrop == null) {
        break missingId;
      }

      id = R.id.tv_no_crop;
      TextView tvNoCrop = rootView.findViewById(id);
      if (tvNoCrop == null) {
        break missingId;
      }

      return new CropPhotoBinding((LinearLayout) rootView, cropView, ibBack, ivBlurImage, ivDone,
          ivFake, layoutLoad, llContainerLayout, llMainLayout, pbLoading, pbSticker, stickerView,
          toolbar, tvCrop, tvNoCrop);
    }
    // Reached only through a break, with id still holding the id that failed; getResourceName
    // turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
