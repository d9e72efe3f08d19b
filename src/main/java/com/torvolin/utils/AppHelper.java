/*
 * Static helpers for an Android app: app-named folders under internal storage and the public
 * Downloads folder, a version label, hiding the soft keyboard, network and permission checks, a
 * progress dialog, a storage permission request and a Firebase Analytics event. The progress
 * dialog lives in one static field, so showProgressDialog and dismissProgressDialog act on the
 * same dialog, and only the most recent one can be dismissed. Most methods take the caller's
 * Context or Activity. isNetworkAvailable uses the AppController singleton instead.
 */
package com.torvolin.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvolin.AppController;
import com.torvolin.videostatusmaker.R;

import java.io.File;

public class AppHelper {
    /**
     * Null until the first showProgressDialog call. After that it keeps pointing at the last
     * dialog created, even once dismissed.
     */
    static Dialog progressDialog = null;

    /**
     * Builds the path as filesDir plus "/" plus the app_name string and creates any missing
     * folders. The mkdirs result is ignored, so the path is returned even when creation failed.
     */
    public static final String getInternalAppDir(Context context)
    {
        File folder = new File(context.getFilesDir().getAbsolutePath()+"/"+context.getString(R.string.app_name));
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
    /**
     * Same pattern as getInternalAppDir, rooted at the shared public Downloads directory instead
     * of private app storage.
     */
    public static final String getDownloadsAppDir(Context context)
    {
        String internalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        File folder = new File(internalPath+"/"+context.getString(R.string.app_name));
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * Prefixes the package's versionName with "Version ". Returns an empty string when the package
     * lookup throws.
     */
    public static String getAppVersionName(Context context)
    {
        try {
            return "Version "+context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A null activity is a no-op. If no view has focus, getCurrentFocus returns null; the
     * resulting exception is caught and printed, so the call never throws.
     */
    public static void hideKeyboard(Activity activity) {
        if(activity != null) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    if(activity.getWindow() != null) {
                        inputMethodManager.hideSoftInputFromWindow(
                                activity.getWindow().getCurrentFocus()
                                        .getWindowToken(), 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a connected Wi-Fi or mobile network counts as available. Other connected types, and no
     * active network at all, return false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connManager = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            // there is no active data network
            return false;
        } else
            // network is available for use
            return (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Stops at the first permission not granted and returns false. A null context, a null array or
     * an empty array all return true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    // Dismiss the progress dialog if it is showing
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Each call creates a fresh themed, untitled, non-cancelable dialog on the given activity,
     * with a transparent window background.
     */
    public static void showProgressDialog(Activity activity) {
        // A dialog still showing from an earlier call is dismissed first, since only the newest is kept.
        dismissProgressDialog();
        progressDialog = new Dialog(activity, R.style.MyProgressDialog);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.layout_progress_dialog);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        // Width and height are set to WRAP_CONTENT on a copy of the window attributes. The copy is
        // applied only after show(), once the window exists.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(progressDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        progressDialog.show();
        progressDialog.getWindow().setAttributes(params);
    }

    /**
     * Returns true regardless of the user's answer. The outcome arrives in the activity's
     * onRequestPermissionsResult with request code 1003.
     */
    public static boolean requestStoragePermissions(Activity activity) {
        activity.requestPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, 1003);

        return true;
    }

    /**
     * The bundle carries a single string parameter whose key and value are both the event name.
     * Exceptions from Firebase propagate to the caller.
     */
    public static void logAnalyticsEvent(Context context, String eventName ) {
        Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString(eventName, eventName);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(eventName, firebaseBundle);
    }
}
