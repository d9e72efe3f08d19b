/*
 * Binds the text picker dialog layout: a RecyclerView for the choices, a done image, a close area,
 * and the main and bottom containers. bind resolves the five ids in order and stops at the first
 * missing one to throw with its resource name. The inflate overloads create the dialog view before
 * handing it to bind.
 */
package com.torvolin.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.torvolin.videostatusmaker.R;

public final class TextPickerDialogBinding {
  private final LinearLayout rootView;

  public final ImageView doneImage;

  public final RelativeLayout closeDialogLayout;

  public final LinearLayout mainLayout;

  public final LinearLayout bottomLayout;

  public final RecyclerView pickerList;

  private TextPickerDialogBinding(LinearLayout rootView, ImageView doneImage,
      RelativeLayout closeDialogLayout, LinearLayout mainLayout, LinearLayout bottomLayout,
      RecyclerView pickerList) {
    this.rootView = rootView;
    this.doneImage = doneImage;
    this.closeDialogLayout = closeDialogLayout;
    this.mainLayout = mainLayout;
    this.bottomLayout = bottomLayout;
    this.pickerList = pickerList;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static TextPickerDialogBinding bind(View rootView) {
    int id;
    // id is assigned before each findViewById, so the failing id is still available after the
    // break; on success the block returns and the throw is never reached.
    missingId: {
      id = R.id.cvDone;
      // The assignment casts findViewById's result to ImageView, so the view with this id must be
      // an ImageView or the call throws ClassCastException.
      ImageView doneImage = rootView.findViewById(id);
      if (doneImage == null) {
        break missingId;
      }

      id = R.id.layout_close_dialog;
      RelativeLayout closeDialogLayout = rootView.findViewById(id);
      if (closeDialogLayout == null) {
        break missingId;
      }

      id = R.id.layout_main;
      LinearLayout mainLayout = rootView.findViewById(id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.llBottomLayout;
      LinearLayout bottomLayout = rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.rvPicker;
      RecyclerView pickerList = rootView.findViewById(id);
      if (pickerList == null) {
        break missingId;
      }

      // Every child was found, but the root itself must be a LinearLayout for this cast to
      // succeed.
      return new TextPickerDialogBinding((LinearLayout) rootView, doneImage, closeDialogLayout,
          mainLayout, bottomLayout, pickerList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static TextPickerDialogBinding inflate(LayoutInflater inflater) {
    // With no parent, the inflater generates no layout params for the root, so layout attributes
    // declared on the root are dropped.
    return inflate(inflater, null, false);
  }

  public static TextPickerDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_text_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
