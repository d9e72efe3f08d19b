/*
 * Gives the browsing tests one place for what they share: form POSTs sent straight to the backend
 * with the data field of the JSON answer, id lists from backend JSON or from an activity's items,
 * the shadowed network state, a 20 second wait that keeps the main looper running, a list row
 * brought into view, and the dialog showing a given view.
 */
package com.torvolin.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torvolin.TestBackend;
import com.torvolin.TestUtil;
import com.torvolin.model.TemplateDetails;
import com.torvolin.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the browsing tests share: the backend asked directly, the network switch, list rows and dialogs. */
final class Browse {
    private Browse() {
    }

    /** The data of a form POST to the backend, as the app sends it. */
    static Object post(String endpoint, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // Fields alternate name and value: ("cat_id", "5", "sort_by", "newest") gives
        // cat_id=5&sort_by=newest; only values are URL-encoded, and an odd count fails on the
        // missing value.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // url() starts the backend if needed and points the app at it, so these requests and the
        // app reach the same server.
        HttpURLConnection connection = (HttpURLConnection) new URL(TestBackend.url() + AppUtils.apiPath + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing a body with output enabled makes the request a POST.
        connection.getOutputStream().write(body.toString().getBytes(UTF_8));
        try (InputStream in = connection.getInputStream()) {
            // data may be an array or an object, so callers cast it.
            return new JSONObject(new String(in.readAllBytes(), UTF_8)).get("data");
        }
    }

    static JSONArray categories() throws Exception {
        return (JSONArray) post("get-categories-with-templates", "package_name", "com.torvolin.videostatusmaker");
    }

    static List<String> batch(String categoryId, String sortBy) throws Exception {
        // An empty loaded_ids asks for the first batch of that sort.
        return ids(((JSONObject) post("get-cat-templates", "cat_id", categoryId, "sort_by", sortBy, "loaded_ids", "")).getJSONArray("templates"));
    }

    static List<String> ids(JSONArray templates) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < templates.length(); i++) {
            ids.add(templates.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    /** The ids of the templates a list shows, in order, ad slots left out. */
    static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof TemplateDetails) {
                ids.add(((TemplateDetails) item).getId());
            }
        }
        return ids;
    }

    static void online(boolean on) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network reads as offline; on sets a connected Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static void waitFor(String what, BooleanSupplier done) {
        TestUtil.waitUntil(what, 20000, done);
    }

    /** The row at a position of a list, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        // Scrolling and then running the looper lets the list lay out and bind that position, so a
        // holder exists for it.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The dialog on screen whose layout holds this view, or null. */
    static Dialog dialog(int viewId) {
        ShadowLooper.idleMainLooper();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shown list, so isShowing keeps only those still up.
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }
}
