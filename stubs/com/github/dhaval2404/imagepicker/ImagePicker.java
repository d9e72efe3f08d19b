// Stand-in for com.github.dhaval2404.imagepicker.ImagePicker (library not available): starts the camera through its picker screen for a result.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    public static final int REQUEST_CODE = 2404;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** The stand-in only ever uses the camera. */
        public Builder cameraOnly() {
            return this;
        }

        /** Kept for the caller; the stand-in offers no gallery. */
        public Builder galleryMimeTypes(String[] mimeTypes) {
            return this;
        }

        /**
         * Opens the picker screen (ImagePickerActivity) with REQUEST_CODE; as with the library, its
         * result's getData() is the photo's file Uri.
         */
        public void start() {
            activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), REQUEST_CODE);
        }
    }
}
