/*
 * Lets the user turn an image into a picture with a fixed target aspect ratio and returns the
 * saved file's path to the caller. Two tabs share the screen. Mode 1 shows a crop view constrained
 * to the target ratio. Mode 2 shows a frame sized to that ratio, holding a sticker of the image
 * over a blurred copy. A one-shot layout listener computes the frame size in cropWidth and
 * cropHeight, and mode 2 needs those values before it loads its images. Done renders either the
 * cropped bitmap or the whole frame. It then hands the result to SaveBitmapTask, which writes a
 * JPEG to the cache folder off the UI thread and finishes the activity with the file path.
 */
package com.torvolin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jackandphantom.blurimage.BlurImage;
import com.torvolin.binding.CropPhotoBinding;
import com.torvolin.stickerView.StickerItem;
import com.torvolin.videostatusmaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class PhotoCropActivity extends AppCompatActivity {
    Activity activity;
    /**
     * Measured size of the main layout, filled once by the global layout listener in onCreate.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    /**
     * Size of the mode 2 frame in pixels, derived from the view size and the target ratio; it
     * stays 0 until the first layout pass.
     */
    int cropHeight = 0;
    int cropWidth = 0;

    String imagePath;
    int targetWidth;
    int targetHeight;
    /**
     * 1 for the crop tab, 2 for the blur tab; onDoneClicked uses it to pick what to save.
     */
    int cropMode;

    CropPhotoBinding binding;
    private BroadcastReceiver loadReceiver;

    /**
     * A BitmapDrawable that already holds a bitmap is returned as is, with no copy. Any other
     * drawable is drawn into a new ARGB_8888 bitmap of its intrinsic size. It falls back to 1x1
     * when either dimension is 0 or negative, as with a plain colour drawable.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap
            // will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set to the canvas size, or draw() would use whatever bounds the drawable
        // already had.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    private void onCropTabClicked(View view) {
        switchTab(1);
    }

    private void onBlurTabClicked(View view) {
        switchTab(2);
    }

    /**
     * In mode 2 the frame is captured exactly as displayed; in mode 1 only the crop view's result
     * is saved, and a null crop does nothing.
     */
    private void onDoneClicked(View view) {
        if (cropMode == 2) {
            saveView(binding.llContainerLayout);
        } else {
            Bitmap bitmap = binding.cropView.getCroppedImage();
            if (bitmap != null) {
                saveBitmap(bitmap);
            }
        }
    }

    private void saveBitmap(Bitmap bitmap) {
        new SaveBitmapTask(this, bitmap).execute();
    }

    private void saveView(View view) {
        // A view that has not been laid out has zero size and createBitmap would throw, so nothing
        // is saved.
        if (view.getHeight() <= 0 || view.getWidth() <= 0) {
            return;
        }

        // The snapshot has the view's on-screen pixel size, not targetWidth by targetHeight.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        new SaveBitmapTask(this, bitmap).execute();
    }

    /**
     * Shows one of the two views and restyles both tab labels to mark the active one; values other
     * than 1 or 2 only change cropMode.
     */
    private void switchTab(int mode) {
        cropMode = mode;

        if (mode == 1) { // Crop section
            binding.cropView.setVisibility(View.VISIBLE);
            binding.llContainerLayout.setVisibility(View.GONE);

            binding.tvCrop.setTextColor(Color.WHITE);
            binding.tvCrop.setBackground(getResources().getDrawable(R.drawable.tab_left_active));

            binding.tvNoCrop.setTextColor(getResources().getColor(R.color.grey));
            binding.tvNoCrop.setBackground(getResources().getDrawable(R.drawable.tab_inactive_right));
        } else if (mode == 2) { // No crop section
            binding.cropView.setVisibility(View.GONE);
            binding.llContainerLayout.setVisibility(View.VISIBLE);

            binding.tvCrop.setTextColor(getResources().getColor(R.color.grey));
            binding.tvCrop.setBackground(getResources().getDrawable(R.drawable.tab_inactive_left));

            binding.tvNoCrop.setTextColor(Color.WHITE);
            binding.tvNoCrop.setBackground(getResources().getDrawable(R.drawable.tab_active_right));

            // The blurred background is loaded on the first switch to mode 2 (again after a failed
            // load), since cropWidth and cropHeight are set by then from the layout pass.
            if (!blurLoaded) {
                blurLoaded = true;
                binding.pbSticker.setVisibility(View.VISIBLE);
                loadBlurBackground();
            }
        }
    }

    /**
     * True once a blur load has started; reset on failure so a later switch to mode 2 tries again.
     */
    boolean blurLoaded = false;

    private void loadBlurBackground() {
        try {
            // Glide decodes the image at the frame size with both caches off, so each attempt
            // reads the file afresh. The listener does the real work. ivFake only serves as the
            // load target.
            Glide.with(activity)
                    .load(imagePath)
                    .override(cropWidth, cropHeight)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            Log.e("ImageCrop>>>", Log.getStackTraceString(e));
                            // The spinner goes and the next switch to the tab loads again.
                            blurLoaded = false;
                            binding.pbSticker.setVisibility(View.GONE);
                            // Returning false lets Glide carry on with its normal failure handling
                            // for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {

                            // Posted to the UI thread because it changes views; the check below
                            // drops the result if the activity is closing.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing() && resource != null) {
                                        binding.pbSticker.setVisibility(View.GONE);
                                        StickerItem stickerItem = new StickerItem(resource);
                                        // The sticker is placed using the frame size computed in
                                        // the layout pass.
                                        binding.stickerView.addSticker(stickerItem, cropWidth, cropHeight);

                                        try {
                                            // The same decoded image is converted to a bitmap,
                                            // blurred at intensity 10 and shown behind the
                                            // sticker; any blur error is only logged and leaves
                                            // the sticker in place.
                                            final BlurImage blurImage = BlurImage.with(activity);
                                            blurImage.load(toBitmap(resource));
                                            blurImage.intensity(10.0f);
                                            blurImage.Async(true);
                                            Bitmap bitmap = blurImage.getImageBlur();
                                            binding.ivBlurImage.setImageBitmap(bitmap);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                            // False lets Glide also put the image into ivFake as usual.
                            return false;
                        }
                    })
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(binding.ivFake);
        } catch (Exception ignore) {
        }
    }

    /**
     * The caller receives the absolute path under the extra "FilePath" with RESULT_OK, then this
     * activity closes.
     */
    private void returnResult(File file) {
        Intent intent = new Intent();
        intent.putExtra("FilePath", file.getAbsolutePath());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CropPhotoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        activity = this;

        binding.ibBack.setOnClickListener(view -> onCloseClicked(view));

        // Width and height default to 512 each, so a missing extra means a square target.
        imagePath = getIntent().getStringExtra("selected_image_path");
        targetWidth = getIntent().getIntExtra("width", 512);
        targetHeight = getIntent().getIntExtra("height", 512);

        // Fit the output frame into the available area keeping the target aspect ratio
        binding.llMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run once, on the first layout pass.
                binding.llMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                viewWidth = binding.llMainLayout.getMeasuredWidth();
                viewHeight = binding.llMainLayout.getMeasuredHeight();

                // Portrait target: fill the height, then shrink to fit the width if needed. With a
                // 1080x1600 view and a 720x1280 target, the frame is 900x1600, since 1600 ×
                // 720/1280 = 900.
                if (targetHeight > targetWidth) {
                    cropHeight = viewHeight;
                    cropWidth = (int) (cropHeight * ((double) targetWidth / (double) targetHeight));

                    if (cropWidth > viewWidth) {
                        cropWidth = viewWidth;
                        cropHeight = (int) (cropWidth * ((double) targetHeight / (double) targetWidth));
                    }

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cropWidth, cropHeight);
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    binding.llContainerLayout.setLayoutParams(params);
                } else {
                    // Landscape or square target: fill the width. With a 1080-wide view and a
                    // 1280x720 target, the height is 607, since 1080 × 0.5625 = 607.5 truncated.
                    cropHeight = (int) (viewWidth * ((double) targetHeight / (double) targetWidth));
                    cropWidth = viewWidth;

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, cropHeight);
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    binding.llContainerLayout.setLayoutParams(params);
                }
            }
        });

        try {

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            try {
                // The crop view gets the file and is locked to the target ratio; other errors from
                // it are only logged and the screen stays open.
                binding.cropView.setImageFilePath(imagePath);
                binding.cropView.setAspectRatio(targetWidth, targetHeight);
            } catch (IllegalArgumentException e) {
                // An invalid file reaches the toast and exit below.
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (IllegalArgumentException e) {
            Toast.makeText(activity, "File not valid!", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        binding.layoutLoad.setOnClickListener(null);

        // The screen opens on the crop tab, so the blur images are not loaded until the user
        // switches.
        switchTab(1);

        binding.tvCrop.setOnClickListener(view -> onCropTabClicked(view));

        binding.tvNoCrop.setOnClickListener(view -> onBlurTabClicked(view));

        binding.ivDone.setOnClickListener(view -> onDoneClicked(view));

        // When this broadcast arrives, the done button reappears and the loading spinner hides.
        loadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                binding.ivDone.setVisibility(View.VISIBLE);
                binding.pbLoading.setVisibility(View.GONE);
            }
        };


        // Registered for the lifetime of the activity and removed again in onDestroy.
        registerReceiver(loadReceiver, new IntentFilter("com.torvolin.statusmaker.BRLoadImage"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered, so the error is
            // swallowed.
            unregisterReceiver(loadReceiver);
        } catch (Exception ignore) {
        }
        releaseResources();
    }

    private void releaseResources() {
    }

    /**
     * Writes the bitmap on a background thread, with UI updates in the pre and post steps on the
     * main thread.
     */
    private static class SaveBitmapTask extends AsyncTask<Void, Void, File> {
        /**
         * A weak reference lets a closed activity be collected while the task runs; every step
         * checks it for null.
         */
        WeakReference<PhotoCropActivity> activityRef;
        Bitmap bitmap;

        SaveBitmapTask(PhotoCropActivity activity, Bitmap bitmap) {
            this.activityRef = new WeakReference<>(activity);
            this.bitmap = bitmap;
        }

        @Override
        protected File doInBackground(Void... voids) {
            PhotoCropActivity activity = activityRef.get();
            if (activity != null) {
                File f = null;
                try {
                    // Names use the current time in whole seconds, so two saves within one second
                    // write to the same file.
                    String fileName = "PictureCrop" + (System.currentTimeMillis() / 1000) + ".jpg";
                    f = new File(activity.getCacheDir(), fileName);
                    try (FileOutputStream stream = new FileOutputStream(f)) {
                        // JPEG at quality 100; any transparency in the bitmap is not kept in this
                        // format.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream.flush();
                    }
                } catch (Exception e) {
                    Log.e("ImageCrop>>>", Log.getStackTraceString(e));
                    // A failed write returns null, which leaves the activity open with the done
                    // button restored.
                    f = null;
                }

                return f;
            }

            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            PhotoCropActivity activity = activityRef.get();
            if (activity != null) {
                activity.binding.ivDone.setVisibility(View.VISIBLE);
                activity.binding.pbLoading.setVisibility(View.INVISIBLE);
                if (file != null) {
                    activity.returnResult(file);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PhotoCropActivity activity = activityRef.get();
            if (activity != null) {
                activity.binding.ivDone.setVisibility(View.INVISIBLE);
                activity.binding.pbLoading.setVisibility(View.VISIBLE);
            }
        }
    }
}
