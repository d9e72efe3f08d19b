// Stand-in for com.github.dhaval2404.imagepicker.ImagePicker (library not available): starts the device's camera for a result.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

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
         * Asks the camera app to write a new file in the cache dir (shared through the app's
         * "<package>.provider" FileProvider) and starts it with REQUEST_CODE. The result intent is
         * the camera app's own: unlike the library, its getData() is usually null.
         */
        public void start() {
            File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
