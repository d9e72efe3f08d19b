/*
 * Gives typed access to the views of the dialog_date_picker layout: a DatePicker, a TimePicker, a
 * CardView and three text views under a FrameLayout root. inflate creates the layout and passes
 * its root to bind. bind looks up each child by id, throws a NullPointerException naming the first
 * missing one, and otherwise constructs the binding.
 */
package com.torvolin.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.torvolin.videostatusmaker.R;

public final class DatePickerDialogBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DatePicker datePicker;

  /**
   * rootContainer is the root itself, not a separate child. It and getRootView return the same
   * FrameLayout object.
   */
  @NonNull
  public final FrameLayout rootContainer;

  @NonNull
  public final CardView layoutMain;

  @NonNull
  public final TimePicker timePicker;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvClear;

  @NonNull
  public final TextView tvOk;

  /**
   * Called only from bind. Both rootView and rootContainer receive the same FrameLayout reference.
   */
  private DatePickerDialogBinding(@NonNull FrameLayout rootView, @NonNull DatePicker datePicker,
      @NonNull FrameLayout rootContainer, @NonNull CardView layoutMain,
      @NonNull TimePicker timePicker, @NonNull TextView tvCancel, @NonNull TextView tvClear,
      @NonNull TextView tvOk) {
    this.rootView = rootView;
    this.datePicker = datePicker;
    this.rootContainer = rootContainer;
    this.layoutMain = layoutMain;
    this.timePicker = timePicker;
    this.tvCancel = tvCancel;
    this.tvClear = tvClear;
    this.tvOk = tvOk;
  }

  @NonNull
  public FrameLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static DatePickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, then adds the root to parent only when asked. A true flag with a
   * null parent fails at addView.
   */
  @NonNull
  public static DatePickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_date_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DatePickerDialogBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.datePicker;
      DatePicker datePicker = rootView.findViewById(id);
      if (datePicker == null) {
        break missingId;
      }

      // No id lookup here: the root is cast directly. A root that is not a FrameLayout therefore
      // throws ClassCastException after the datePicker check but before layout_main and the later
      // ids are tried.
      FrameLayout rootContainer = (FrameLayout) rootView;

      id = R.id.layout_main;
      CardView layoutMain = rootView.findViewById(id);
      if (layoutMain == null) {
        break missingId;
      }

      id = R.id.timePicker;
      TimePicker timePicker = rootView.findViewById(id);
      if (timePicker == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvClear;
      TextView tvClear = rootView.findViewById(id);
      if (tvClear == null) {
        break missingId;
      }

      id = R.id.tvOk;
      TextView tvOk = rootView.findViewById(id);
      if (tvOk == null) {
        break missingId;
      }

      return new DatePickerDialogBinding((FrameLayout) rootView, datePicker, rootContainer,
          layoutMain, timePicker, tvCancel, tvClear, tvOk);
    }
    // id holds the last id tried when a break lands here. With datePicker present but tvClear
    // missing, for example, it holds R.id.tvClear, and that name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
