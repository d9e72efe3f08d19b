/*
 * Binds the text editor item layout: a name input field with its TextInputLayout wrapper, and a
 * spinner inside a RelativeLayout. bind checks the four ids in order and throws with the resource
 * name of the first missing one; the inflate overloads create the layout and delegate to bind.
 */
package com.torvolin.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torvolin.videostatusmaker.R;

public final class TextEditorItemBinding {
  private final LinearLayout rootView;

  public final TextInputEditText nameEditText;

  public final AppCompatSpinner spinner;

  public final TextInputLayout nameInputLayout;

  public final RelativeLayout spinnerLayout;

  private TextEditorItemBinding(LinearLayout rootView, TextInputEditText nameEditText,
      AppCompatSpinner spinner, TextInputLayout nameInputLayout, RelativeLayout spinnerLayout) {
    this.rootView = rootView;
    this.nameEditText = nameEditText;
    this.spinner = spinner;
    this.nameInputLayout = nameInputLayout;
    this.spinnerLayout = spinnerLayout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Either all four fields are set or nothing is built, because each failed lookup jumps past the
   * constructor to the exception code below the block.
   */
  public static TextEditorItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.et_name;
      // The variable's type drives findViewById's cast, so a view with this id that is not a
      // TextInputEditText fails with ClassCastException rather than the missing-view message.
      TextInputEditText nameEditText = rootView.findViewById(id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.spDwopDown;
      AppCompatSpinner spinner = rootView.findViewById(id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.til_name;
      TextInputLayout nameInputLayout = rootView.findViewById(id);
      if (nameInputLayout == null) {
        break missingId;
      }

      id = R.id.til_spinner;
      RelativeLayout spinnerLayout = rootView.findViewById(id);
      if (spinnerLayout == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast fails after all four lookups have
      // passed.
      return new TextEditorItemBinding((LinearLayout) rootView, nameEditText, spinner,
          nameInputLayout, spinnerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static TextEditorItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TextEditorItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout params here; with attachToParent true the view is added
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_text_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
