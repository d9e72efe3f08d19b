package com.torvolin;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.torvolin.videostatusmaker.R;

/**
 * The application object (android:name in the manifest): the app-wide instance, preferences and
 * Volley queue.
 */
public class AppController extends Application {
    /**
     * Null until onCreate runs; getInstance returns whatever is here.
     */
    private static AppController instance;
    private RequestQueue requestQueue;

    public static SharedPreferences preferences;
    // Set from remote config on the home screen.
    public static boolean displayNativeRating;
    // Cleared once the in-app review flow has run.
    public static boolean showInAppReview = true;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The same file AppSettingsChecker and FavoriteUtils open by package name, so all three
        // read and write one set of preferences.
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * The queue is created on first use.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is made on the first request, not in onCreate, so an app that sends nothing
        // never builds one.
        getRequestQueue().add(request);
    }

    /**
     * Local files and content go through DefaultDataSource, anything over HTTP through the default
     * HTTP source with this app's user agent.
     */
    public DataSource.Factory buildDataSourceFactory(TransferListener listener) {
        // The same listener goes to both factories, so local and HTTP reads are reported alike.
        return new DefaultDataSourceFactory(this, listener,
                new DefaultHttpDataSourceFactory(Util.getUserAgent(this, getString(R.string.app_name)), listener));
    }
}
