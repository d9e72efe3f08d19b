/*
 * Shared static helpers: backend URL constants, dp-to-pixel conversion, cache folders and the
 * watermark image kept there, audio duration and sound playback, time and number formatting, file
 * deletion, analytics logging and title casing. All cache paths go through getCacheSubdir, which
 * builds cacheDir/app_name/dir/ from the AppController singleton and creates the folder on demand.
 * Because of that, createWatermarkImage and getWatermarkPath name the same file. ApiEndpoints
 * reads baseUrl once, when that nested class is first initialized, so later changes to baseUrl do
 * not reach its URLs.
 */
package com.torvolin.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.annotation.RawRes;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvolin.AppController;
import com.torvolin.AppSettingsChecker;
import com.torvolin.videostatusmaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class AppUtils {
    /**
     * baseUrl is built from apiPath at class initialization. Reassigning apiPath afterwards leaves
     * baseUrl unchanged.
     */
    public static String apiPath = "/api/v2/";
    public static String baseUrl = "https://backend.example" + apiPath;
    public static int defaultIndex = 1;

    public static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Converts with the context's display metrics and rounds to the nearest pixel. For example,
     * density 2.0 and 24 dp give 48.
     */
    public static int dpToPx(int dp,Context context)
    {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));

    }

    /**
     * Does nothing if the file already exists. Otherwise it decodes the watermark drawable, scales
     * it to a fixed 200 by 55 pixels without filtering and writes it as PNG, where the quality
     * value has no effect. Any failure is swallowed silently.
     */
    public static void createWatermarkImage(Context context) {
        if (!new File(AppUtils.getCacheSubdir("Template") + File.separator + context.getString(R.string.watermark_image)).exists()) {
            Bitmap original = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark);
            Bitmap resizedWatermark = Bitmap.createScaledBitmap(original, 200, 55, false);

            FileOutputStream out = null;

            String filePath = AppUtils.getCacheSubdir("Template") + File.separator + context.getString(R.string.watermark_image);
            try {
                out = new FileOutputStream(new File(filePath));
                resizedWatermark.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

            } catch (Exception e) {
            } finally {
                // On success this repeats the flush and close done above. When compress or the
                // stream constructor throws, it is the only place the stream gets closed.
                try {
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }
    /**
     * Each URL is baseUrl followed by an endpoint name, e.g. baseUrl plus "get-cat-templates".
     * They are fixed when this class is first touched.
     */
    public static class ApiEndpoints {
        public final static String categoriesWithTemplatesUrl;
        public final static String categoryTemplatesUrl;
        public final static String favoriteTemplatesUrl;
        public final static String searchTemplatesUrl;
        public final static String incrementCreatedCountUrl;

        static {
            String categoriesUrl = baseUrl+"get-categories";
            categoriesWithTemplatesUrl = baseUrl+"get-categories-with-templates";
            categoryTemplatesUrl = baseUrl+"get-cat-templates";
            favoriteTemplatesUrl = baseUrl+"get-favorite-templates";
            searchTemplatesUrl = baseUrl+"search-templates";
            incrementCreatedCountUrl = baseUrl+"increment-created-count";
        }
    }

    /**
     * The boolean result of delete is ignored. A missing file, or a directory that still has
     * contents, is left silently in place.
     */
    public static void deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the system display density rather than a context's, and truncates instead of rounding.
     * For example, density 2.625 and 10 dp give 26.25, which becomes 26, while dpToPx would round.
     */
    public static int scaleByDensity(double dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (metrics.density * dp);
    }

    /**
     * Returns the duration metadata in milliseconds. It returns 0 when the path is null or missing
     * (a toast is shown first), when the duration metadata is absent, or when any step throws.
     */
    public static int getAudioDuration(Activity context, String path) {
        try {
            if (path != null && new File(path).exists()) {
                Uri uri = Uri.fromFile(new File(path));
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, uri);

                String duration = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
                if (duration != null) {
                    return Integer.parseInt(duration);
                }
            } else {
                Toast.makeText(context, "Audio file does not exits", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
        }
        return 0;
    }
    /**
     * Formats as HH:MM:SS.mmm by subtracting the larger units already counted. For example,
     * 3723456 ms gives hours 1, minutes 62-60=2, seconds 3723-3720=3 and millis 456, so
     * "01:02:03.456".
     */
    public static String formatTimestampMillis(long t){
        return String.format("%02d:%02d:%02d.%03d",
                TimeUnit.MILLISECONDS.toHours(t),
                TimeUnit.MILLISECONDS.toMinutes(t) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(t)),
                TimeUnit.MILLISECONDS.toSeconds(t) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(t)),
                t - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(t)));
    }

    /**
     * The returned string always ends with a separator. The folder is created on first use, and
     * the path comes from the application singleton, so no Context is needed.
     */
    public static String getCacheSubdir(String dir) {
        StringBuilder basePath = new StringBuilder();
        basePath.append(AppController.getInstance().getCacheDir().getAbsolutePath())
                .append(File.separator)
                .append(AppController.getInstance().getResources().getString(R.string.app_name) + File.separator)
                .append(dir + File.separator);
        File baseFile = new File(basePath.toString());
        if (!baseFile.exists()) baseFile.mkdirs();

        return basePath.toString();
    }

    /**
     * The MIME type is guessed from the file name's extension only, using the JDK's content-type
     * table. Unknown extensions give null and return false.
     */
    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    public static String[] getStoragePermissions() {
        // Returns the same shared storagePermissions array on every API level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? storagePermissions : storagePermissions;
    }

    /**
     * The hours field appears only from one hour up. For example, 3723456 ms gives "01:02:03", and
     * 125000 ms gives "02:05".
     */
    public static String formatDuration(long time) {
        if (TimeUnit.MILLISECONDS.toHours(time) > 0) {
            return String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(time),
                    TimeUnit.MILLISECONDS.toMinutes(time) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                    TimeUnit.MILLISECONDS.toSeconds(time) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
            );
        }
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(time),
                TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
        );
    }

    /**
     * Matches the path that createWatermarkImage writes to; this only checks the location, not
     * whether the file exists.
     */
    public static String getWatermarkPath(Context context) {
        return AppUtils.getCacheSubdir("Template") + File.separator + context.getString(R.string.watermark_image);
    }

    /**
     * Plays only when AppSettingsChecker reports sound enabled. Any exception is swallowed,
     * including the one raised when MediaPlayer.create returns null.
     */
    public static void playSound(Context context, @RawRes int soundRes) {
        try {
            if (AppSettingsChecker.isSoundEnabled(context)) {
                MediaPlayer mp;
                mp = MediaPlayer.create(context, soundRes);
                if (!mp.isPlaying()) {
                    // MediaPlayer.create returns an already prepared player, so it is started here
                    // (a prepared listener set now would never be called).
                    mp.start();
                }
                // Each call creates its own player, which releases itself once playback ends.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Chooses the suffix from floor(log10). For example, 1500 gives exponent 3, so base 1 and
     * "1.5k". 1234567 gives exponent 6, so base 2 and "1.2M". 999 gives exponent 2 and falls
     * through to plain grouping as "999".
     */
    public static String formatCompactNumber(Number number) {
        char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = number.longValue();
        // For 0, log10 is negative infinity and the cast gives Integer.MIN_VALUE. For negatives it
        // is NaN and the cast gives 0. Both fail exponent >= 3 and are formatted plainly.
        int exponent = (int) Math.floor(Math.log10(numValue));
        int base = exponent / 3;
        if (exponent >= 3 && base < suffix.length) {
            return new DecimalFormat("#0.0").format(numValue / Math.pow(10, base * 3)) + suffix[base];
        } else {
            return new DecimalFormat("#,##0").format(numValue);
        }
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete cannot remove a
     * non-empty directory. The path is printed after each attempt, whether or not the delete
     * succeeded.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            return;
        }
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);

        fileOrDirectory.delete();
        System.out.println("Deleted file/folder: " + fileOrDirectory.getAbsolutePath());
    }

    /**
     * Same event shape as AppHelper.logAnalyticsEvent, but any exception is caught and printed
     * instead of propagating.
     */
    public static void logAnalyticsEvent(Context context, String eventName) {
        try {
            Bundle firebaseBundle = new Bundle();
            firebaseBundle.putString(eventName, eventName);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(eventName, firebaseBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Title-cases the first non-whitespace character after whitespace (and at the start) and
     * lowercases the rest, keeping whitespace as is. For example, "hELLO  wORLD" becomes "Hello
     * World". Null returns null.
     */
    public static String toTitleCase(String s) {
        if (s == null) return null;

        boolean nextTitleCase = true;
        StringBuilder title = new StringBuilder(s);

        for (int i = 0; i < title.length(); i++) {
            char ch = title.charAt(i);
            if (Character.isWhitespace(ch)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                title.setCharAt(i, Character.toTitleCase(ch));
                nextTitleCase = false;
            } else {
                title.setCharAt(i, Character.toLowerCase(ch));
            }
        }
        return title.toString();
    }
}
