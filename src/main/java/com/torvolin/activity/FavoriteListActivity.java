/*
 * Shows the user's favourite templates in a two-column grid. fetchFavorites reads the stored ids,
 * joins them and hands them to a PostRequestTask together with FAVORITES_REQUEST and this activity
 * as listener; onItemSelected turns a reply carrying that code into TemplateDetails, and
 * showTemplates refills the shared items list and toggles the empty text. A receiver registered in
 * onCreate and removed in onDestroy runs fetchFavorites again on each broadcast it gets. Tapping a
 * template opens TemplatePreviewActivity with it and its position.
 */
package com.torvolin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvolin.adapter.VideoListAdapter;
import com.torvolin.listener.OnItemSelectListener;
import com.torvolin.listener.OnSoundActionListener;
import com.torvolin.model.TemplateDetails;
import com.torvolin.network.PostRequestTask;
import com.torvolin.utils.AppHelper;
import com.torvolin.utils.AppUtils;
import com.torvolin.utils.FavoriteUtils;
import com.torvolin.videostatusmaker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's favourite templates: the stored ids are posted to the server, which returns the
 * templates. A change of favourites made in the preview reloads the list.
 */
public class FavoriteListActivity extends AppCompatActivity implements OnSoundActionListener, OnItemSelectListener {
    /**
     * Request code that onItemSelected checks, so results arriving with any other code through the
     * same listener are ignored.
     */
    private static final int FAVORITES_REQUEST = 106;

    RecyclerView templatesRecycler;
    TextView noFavoritesText;
    VideoListAdapter adapter;
    /**
     * showTemplates clears and refills this same list rather than assigning a new one, then
     * notifies the adapter that was built with it.
     */
    public ArrayList<Object> items = new ArrayList<>();
    private BroadcastReceiver favoriteReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list);

        ImageView backImage = findViewById(R.id.ivFavoriteBack);
        templatesRecycler = findViewById(R.id.rvFavorites);
        noFavoritesText = findViewById(R.id.tvNoFavorites);

        templatesRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new VideoListAdapter(this, items, this, false);
        templatesRecycler.setAdapter(adapter);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Registered once here and unregistered in onDestroy; the two must stay paired, since
        // unregisterReceiver throws for a receiver that was never registered.
        registerFavoriteReceiver();
        fetchFavorites();
    }

    private void registerFavoriteReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.torvolin.statusmaker.activity.BROADCAST_FAVORITE");
        favoriteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fetchFavorites();
            }
        };
        // Android 13 added the flags argument; RECEIVER_NOT_EXPORTED means broadcasts sent by
        // other apps are not delivered to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(favoriteReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(favoriteReceiver, intentFilter);
        }
    }

    /**
     * With no stored ids there is nothing to ask for, and the empty text shows at once. Without a
     * network the list stays as it is.
     */
    private void fetchFavorites() {
        Set<String> ids = FavoriteUtils.getFavoriteIds(this);
        // No ids means no request at all: an empty list clears the grid and makes the empty text
        // visible.
        if (ids.isEmpty()) {
            showTemplates(new ArrayList<TemplateDetails>());
            return;
        }
        if (!AppHelper.isNetworkAvailable()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("url", AppUtils.ApiEndpoints.favoriteTemplatesUrl);
        // The ids come from a HashSet, so their order is not fixed; for example {"12", "7"} may go
        // out as "12,7" or "7,12".
        params.put("ids", TextUtils.join(",", ids));
        new PostRequestTask(this, AppUtils.defaultIndex, params, FAVORITES_REQUEST, this);
    }

    private void showTemplates(ArrayList<TemplateDetails> templates) {
        items.clear();
        items.addAll(templates);
        adapter.notifyDataSetChanged();
        noFavoritesText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads data.templates of a "true" status reply; templates that fail to parse are left out.
     */
    @Override
    public void onItemSelected(String result, int requestCode) {
        if (requestCode != FAVORITES_REQUEST) {
            return;
        }
        // Starts empty so that bad JSON, a status other than "true" or a missing data.templates
        // all end in showTemplates with nothing, showing the empty text; an exception part way
        // through the loop keeps the templates parsed before it.
        ArrayList<TemplateDetails> templates = new ArrayList<>();
        try {
            JSONObject jobj = new JSONObject(result);
            if (jobj.optString("status").equals("true")) {
                JSONArray data = jobj.getJSONObject("data").getJSONArray("templates");
                // A single instance only serves to call fromJson on each element; an element for
                // which it returns null is skipped.
                TemplateDetails templateDetails = new TemplateDetails();
                for (int i = 0; i < data.length(); i++) {
                    TemplateDetails template = templateDetails.fromJson(data.getJSONObject(i));
                    if (template != null) {
                        templates.add(template);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showTemplates(templates);
    }

    @Override
    public void onItemPlay(View v, int position) {
        Intent preview = new Intent(this, TemplatePreviewActivity.class);
        // The cast holds because showTemplates only ever puts TemplateDetails into items.
        preview.putExtra("template", (TemplateDetails) items.get(position));
        preview.putExtra("position", position);
        startActivity(preview);
    }

    @Override
    public void onItemRemove(View v, int position) {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so no broadcast reaches a receiver that calls
        // fetchFavorites on a destroyed activity.
        unregisterReceiver(favoriteReceiver);
        super.onDestroy();
    }
}
