/*
 * Binds one album row layout. bind finds the album image and the count and title text views under
 * the root, and throws naming the first one it cannot find; otherwise it returns a holder with
 * direct references to them. The inflate overloads create the row and pass it straight to bind.
 * The root LinearLayout is also stored as itemLayout, so getRoot and itemLayout return the same
 * view.
 */
package com.torvolin.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvolin.videostatusmaker.R;

public final class MusicAlbumRowBinding {
  private final LinearLayout rootView;

  public final ImageView albumImage;

  public final LinearLayout itemLayout;

  public final TextView countText;

  public final TextView titleText;

  private MusicAlbumRowBinding(LinearLayout rootView, ImageView albumImage,
      LinearLayout itemLayout, TextView countText, TextView titleText) {
    this.rootView = rootView;
    this.albumImage = albumImage;
    this.itemLayout = itemLayout;
    this.countText = countText;
    this.titleText = titleText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static MusicAlbumRowBinding bind(View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of this block leaves id holding
    // the first missing view, which the code after the block turns into a readable resource name.
    missingId: {
      id = R.id.ivAlbum;
      ImageView albumImage = rootView.findViewById(id);
      if (albumImage == null) {
        break missingId;
      }

      // The root layout itself serves as the item layout.
      LinearLayout itemLayout = (LinearLayout) rootView;

      id = R.id.tv_count;
      TextView countText = rootView.findViewById(id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      return new MusicAlbumRowBinding((LinearLayout) rootView, albumImage, itemLayout, countText,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static MusicAlbumRowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MusicAlbumRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent with false lets it supply layout params without attaching; the view is
    // added only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.row_layout_music_albums, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
