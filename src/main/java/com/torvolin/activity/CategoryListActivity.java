/*
 * Shows one category's templates in a two-column grid, loads more as the user scrolls, and mixes
 * native ads into the list. fetchTemplates posts the category, the sort order and the comma-joined
 * ids already shown. The reply comes back through onItemSelected with request code 102, which
 * appends templates to the shared items list and reserves null slots that loadNativeAd later
 * fills. The sort options and the refresh and try-again views restart from an empty list, while
 * the scroll listener appends and uses loadingMore to hold off further pages until a reply is
 * handled. onCreate must read the intent extras before initViews starts the first load, and
 * onDestroy releases the ads and the broadcast receiver.
 */
package com.torvolin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torvolin.EndlessScrollListener;
import com.torvolin.adapter.VideoListAdapter;
import com.torvolin.network.PostRequestTask;
import com.torvolin.listener.OnItemSelectListener;
import com.torvolin.listener.OnSoundActionListener;
import com.torvolin.model.TemplateDetails;
import com.torvolin.utils.AppHelper;
import com.torvolin.utils.AppUtils;
import com.torvolin.videostatusmaker.R;
import com.nambimobile.widgets.efab.ExpandableFab;
import com.nambimobile.widgets.efab.FabOption;
import com.nambimobile.widgets.efab.Overlay;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives row actions from the list as OnSoundActionListener and network replies as
 * OnItemSelectListener.
 */
public class CategoryListActivity extends AppCompatActivity implements OnSoundActionListener, OnItemSelectListener {
    Context context;
    TextView videoNameText;
    ImageView backImage;
    RecyclerView templatesRecycler;
    VideoListAdapter adapter;
    public GridLayoutManager gridLayoutManager;
    public Activity activity;
    ProgressBar dataProgressBar;
    public LinearLayout noDataLayout;
    public Button refreshButton;
    public FabOption oldestFab, latestFab, trendingFab, randomFab;
    public ExpandableFab filterFab;
    RelativeLayout mainLayout;
    Overlay fabOverlay;
    private BroadcastReceiver favoriteReceiver;
    /**
     * Filled from the intent in onCreate. Refresh and try-again do nothing while categoryId is
     * empty.
     */
    String categoryId = "", categoryName = "";
    /**
     * Rows handed to the adapter: TemplateDetails for templates, NativeAd for filled ad slots, and
     * null for ad slots still waiting on a load. Indices here are adapter positions, so each
     * change is followed by a notify call.
     */
    public ArrayList<Object> items = new ArrayList<>();
    /**
     * Ids of every template appended since the last fresh load, joined with commas and sent as
     * loaded_ids on each request.
     */
    ArrayList<String> loadedIds = new ArrayList<>();
    /**
     * True while a next-page request is outstanding. The scroll listener reads it through
     * isLoading, and onItemSelected clears it.
     */
    boolean loadingMore = false;
    View noInternetLayout;
    TextView tryAgainText;
    String sortBy = "";
    boolean filterMenuOpen = false;
    /**
     * Reset to 1 on each sort change and raised once per scrolled page. It is not sent in the
     * request; it only decides whether the bottom progress bar shows.
     */
    private int pageNumber = 1;
    /**
     * Reported to the scroll listener as isLastPage; while true it also keeps the bottom progress
     * bar hidden.
     */
    private boolean noMorePages = false;
    private AdView adView;
    /**
     * Templates counted since the last fresh load, across pages, so the ad spacing carries over
     * page boundaries.
     */
    int templateCount = 0;
    public FloatingActionButton upArrowFab;

    /**
     * Releases each loaded NativeAd in items and skips null placeholders and templates.
     * fetchTemplates calls it before clearing the list, so ads are released before their
     * references are dropped.
     */
    private void destroyNativeAds() {
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null) {
                if (items.get(i) instanceof NativeAd) {
                    ((NativeAd) items.get(i)).destroy();
                }
            }
        }
    }

    /**
     * Requests one native ad for the placeholder at position. The callback keeps the index and
     * checks it again when the ad arrives, because the list may have been cleared or reloaded
     * meanwhile. An exception while building or starting the load is logged, and the slot stays
     * null.
     */
    private void loadNativeAd(final int position) {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(CategoryListActivity.this, context.getString(R.string.admob_category_list_native_ad));

            NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener = new NativeAd.OnNativeAdLoadedListener() {
                /** This method will be called when a native ad is loaded successfully */
                @Override
                public void onNativeAdLoaded(@NonNull NativeAd unifiedNativeAd) {

                    // Show the ad.
                    boolean isDestroyed = false;

                    // isDestroyed exists only from API 17, so older devices rely on the finishing
                    // and configuration-change checks alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        isDestroyed = CategoryListActivity.this.isDestroyed();
                    }

                    // An ad that arrives after the screen is gone, or while it is being recreated,
                    // is released rather than shown.
                    if (isDestroyed || CategoryListActivity.this.isFinishing() || CategoryListActivity.this.isChangingConfigurations()) {
                        unifiedNativeAd.destroy();
                        return;
                    }

                    // A fresh load can clear the list while this request is still in flight. A late
                    // ad only fills a slot that is still an empty placeholder, so it never writes
                    // past the end or over a template; otherwise it is released.
                    if (position != -1 && position < items.size() && items.get(position) == null) {
                        items.set(position, unifiedNativeAd);
                        adapter.notifyItemChanged(position);
                    } else {
                        unifiedNativeAd.destroy();
                    }
                }
            };
            builder.forNativeAd(onNativeAdLoadedListener);

            VideoOptions.Builder videoOptions = new VideoOptions.Builder();
            // Video content inside the ad starts without sound.
            videoOptions.setStartMuted(true);
            VideoOptions videoOptionsConfig = videoOptions.build();

            NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
            adOptionsBuilder.setVideoOptions(videoOptionsConfig);

            NativeAdOptions adOptions = adOptionsBuilder.build();

            builder.withNativeAdOptions(adOptions);

            // A failed load leaves its placeholder slot as null.
            builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                    }
                });

            AdLoader adLoader = builder.build();

            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            Log.e("ErrorAd", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Shows the blocking progress dialog only when a request is actually sent. Otherwise any
     * dialog already showing is dismissed and the no-internet view is shown.
     */
    private void loadTemplates(String categoryId, String sort, Boolean fromBeginning) {
        if (AppHelper.isNetworkAvailable())
        {
            AppHelper.showProgressDialog(activity);
            fetchTemplates(categoryId, sort, fromBeginning);
        }
        else
        {
            AppHelper.dismissProgressDialog();
            mainLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws one row when the favorite broadcast carries a position, or every row when it does
     * not; a position of -1 is ignored. onDestroy unregisters this receiver.
     */
    private void registerFavoriteReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torvolin.statusmaker.activity.BROADCAST_FAVORITE");

        favoriteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction().equals("com.torvolin.statusmaker.activity.BROADCAST_FAVORITE"))
                {
                    if (intent.hasExtra("position"))
                    {
                        int index = intent.getIntExtra("position", -1);

                        if (index != -1)
                        {
                            adapter.notifyItemChanged(index);
                        }
                    }
                    else
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };

        registerReceiver(favoriteReceiver, intentFilter);
    }

    /**
     * Opens the preview for the tapped row and passes the template together with its list
     * position.
     */
    @Override
    public void onItemPlay(View v, int position) {
        Intent preview = new Intent(activity, TemplatePreviewActivity.class);
        preview.putExtra("template", (TemplateDetails) items.get(position));
        preview.putExtra("position", position);

        startActivity(preview);
    }

    @Override
    public void onItemRemove(View v, int position) {

    }

    /**
     * Brings the up arrow back if it is hidden; onCancel below hides it if it is visible.
     */
    @Override
    public void onDismiss() {
        if (upArrowFab.getVisibility() == View.GONE) {
            upArrowFab.show();
        }
    }

    @Override
    public void onCancel() {
        if (upArrowFab.getVisibility() == View.VISIBLE) {
            upArrowFab.hide();
        }
    }

    /**
     * Handles only replies for request code 102, the code fetchTemplates passes to
     * PostRequestTask; other codes are ignored.
     */
    @Override
    public void onItemSelected(String result, int requestCode) {
        if (requestCode == 102)
        {
            // The dialog and loadingMore are reset before parsing, so a malformed reply still lets
            // scrolling ask for another page.
            AppHelper.dismissProgressDialog();
            loadingMore = false;

            try {
                dataProgressBar.setVisibility(View.GONE);

                JSONObject jobj = new JSONObject(result);

                // A missing status reads as an empty string and takes the failure branch, which
                // shows the empty view only when nothing has loaded yet.
                if (jobj.optString("status").equals("true"))
                {
                    JSONArray data = jobj.getJSONObject("data").getJSONArray("templates");

                    TemplateDetails templatesDetails = new TemplateDetails();
                    int insertStart = items.size();
                    // An empty templates array changes nothing: no rows are added, no notify is
                    // sent and no view is switched.
                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject templateJson = data.getJSONObject(i);
                            TemplateDetails template = templatesDetails.fromJson(templateJson);

                            templateCount++;

                            // reserve a slot for a native ad after every eighth template
                            if (templateCount > 1) {
                                // Example from a fresh load of ten templates: templates 1 to 7 go
                                // to indices 0 to 6. The eighth count adds a null at index 7 and
                                // loads an ad for it, and the eighth template lands at 8.
                                // Templates 9 and 10 take 9 and 10, so the page adds eleven rows.
                                if (templateCount % 8 == 0) {
                                    items.add(null);

                                    // The slot is added before the load starts, so the index
                                    // passed is already valid when the ad returns.
                                    loadNativeAd(items.size() - 1);
                                }
                            }

                            items.add(template);
                            loadedIds.add(template.getId());

                            // Any parsed template brings the main layout back in place of the
                            // no-internet view.
                            mainLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        }
                        if (items.size() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            refreshButton.setVisibility(View.GONE);
                            templatesRecycler.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.GONE);
                            templatesRecycler.setVisibility(View.VISIBLE);

                            // The inserted range starts at the size the list had before this
                            // page was appended, and its count covers only the new rows,
                            // ad slots included.
                            adapter.notifyItemRangeInserted(insertStart, items.size() - insertStart);
                        }
                    }
                }
                else
                {
                    if (items.size() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        refreshButton.setVisibility(View.GONE);
                        templatesRecycler.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // A parse error is printed, and the list keeps the rows it already had.
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the banner. The loading label is hidden only once an ad arrives, so it stays visible
     * if the load fails.
     */
    public void initAds() {
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                findViewById(R.id.tvLoadingAd).setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }
        });
    }

    /**
     * Binds the views, wires the adapter to items, registers the favorite receiver and starts the
     * first load. It then sets up the sort options, scroll paging and retry actions. The adapter
     * must exist before the receiver and the load, since both notify it.
     */
    public void initViews() {
        videoNameText = findViewById(R.id.videoNameTxt);
        backImage = findViewById(R.id.backImg);
        templatesRecycler = findViewById(R.id.rvTemplates);
        CardView progressCard = findViewById(R.id.cvProgress);
        noDataLayout = findViewById(R.id.llNoData);
        refreshButton = findViewById(R.id.btnRefresh);

        oldestFab = findViewById(R.id.fabOldest);
        latestFab = findViewById(R.id.fabLatest);
        trendingFab = findViewById(R.id.fabTrending);
        randomFab = findViewById(R.id.fabRandom);
        filterFab = findViewById(R.id.fabFilter);

        mainLayout = findViewById(R.id.rlyMain);
        fabOverlay = findViewById(R.id.llyFabOverlay);
        noInternetLayout = findViewById(R.id.llyNoInternet);
        tryAgainText = findViewById(R.id.txtTryAgain);

        dataProgressBar = findViewById(R.id.pbDataLoader);
        upArrowFab = findViewById(R.id.fabUpArrow);

        dataProgressBar.setVisibility(View.GONE);

        upArrowFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls back to the first row and hides the arrow until onDismiss shows it
                // again.
                templatesRecycler.smoothScrollToPosition(0);
                upArrowFab.setVisibility(View.GONE);
            }
        });

        gridLayoutManager = new GridLayoutManager(activity,2);
        templatesRecycler.setLayoutManager(gridLayoutManager);
        adapter = new VideoListAdapter(activity, items, CategoryListActivity.this, false);
        templatesRecycler.setAdapter(adapter);

        registerFavoriteReceiver();

        if (categoryName != null) {
            videoNameText.setText(categoryName);
            videoNameText.setSelected(true);
        }

        if (categoryId != null && sortBy != null)
        {
            // The first load appends without clearing, since items is still empty at this point.
            loadTemplates(categoryId, sortBy, false);
        }

        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Highlights the option that matches the sort from the intent in the accent color and sets
        // the others to white. An unmatched value leaves the icons from the layout.
        if (sortBy.equalsIgnoreCase("random")) {
            randomFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_random));
            randomFab.setFabOptionColor(activity.getColor(R.color.colorAccent));

            trendingFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_populer_primary));
            trendingFab.setFabOptionColor(activity.getColor(R.color.white));

            latestFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_new_primary));
            latestFab.setFabOptionColor(activity.getColor(R.color.white));

            oldestFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_old_primary));
            oldestFab.setFabOptionColor(activity.getColor(R.color.white));

        } else if (sortBy.equalsIgnoreCase("popular")) {
            trendingFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_populer));
            trendingFab.setFabOptionColor(activity.getColor(R.color.colorAccent));

            latestFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_new_primary));
            latestFab.setFabOptionColor(activity.getColor(R.color.white));

            oldestFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_old_primary));
            oldestFab.setFabOptionColor(activity.getColor(R.color.white));

            randomFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_random_primary));
            randomFab.setFabOptionColor(activity.getColor(R.color.white));

        } else if (sortBy.equalsIgnoreCase("newest")) {
            latestFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_new));
            latestFab.setFabOptionColor(activity.getColor(R.color.colorAccent));

            oldestFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_old_primary));
            oldestFab.setFabOptionColor(activity.getColor(R.color.white));

            randomFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_random_primary));
            randomFab.setFabOptionColor(activity.getColor(R.color.white));

            trendingFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_populer_primary));
            trendingFab.setFabOptionColor(activity.getColor(R.color.white));

        }  else if (sortBy.equalsIgnoreCase("oldest")) {
            oldestFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_old));
            oldestFab.setFabOptionColor(activity.getColor(R.color.colorAccent));

            randomFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_random_primary));
            randomFab.setFabOptionColor(activity.getColor(R.color.white));

            trendingFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_populer_primary));
            trendingFab.setFabOptionColor(activity.getColor(R.color.white));

            latestFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_new_primary));
            latestFab.setFabOptionColor(activity.getColor(R.color.white));

        }

        // Both the main button and the overlay flip the tracked menu state.
        filterFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilterMenu();
            }
        });

        fabOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilterMenu();
            }
        });

        // Each sort option records the new order, resets paging and the menu flag, and restores
        // the filter icon to match the closed state. It then highlights itself and reloads from an
        // empty list.
        randomFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sortBy = "random";
                filterMenuOpen = false;
                pageNumber = 1;
                upArrowFab.setVisibility(View.GONE);

                filterFab.setEfabIcon(activity.getDrawable(R.drawable.ic_baseline_filter_alt_24));

                randomFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_random));
                randomFab.setFabOptionColor(activity.getColor(R.color.colorAccent));

                trendingFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_populer_primary));
                trendingFab.setFabOptionColor(activity.getColor(R.color.white));

                latestFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_new_primary));
                latestFab.setFabOptionColor(activity.getColor(R.color.white));

                oldestFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_old_primary));
                oldestFab.setFabOptionColor(activity.getColor(R.color.white));

                loadTemplates(categoryId, sortBy, true);

            }
        });

        trendingFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sortBy = "popular";
                filterMenuOpen = false;
                pageNumber = 1;
                upArrowFab.setVisibility(View.GONE);

                filterFab.setEfabIcon(activity.getDrawable(R.drawable.ic_baseline_filter_alt_24));

                randomFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_random_primary));
                randomFab.setFabOptionColor(activity.getColor(R.color.white));

                trendingFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_populer));
                trendingFab.setFabOptionColor(activity.getColor(R.color.colorAccent));

                latestFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_new_primary));
                latestFab.setFabOptionColor(activity.getColor(R.color.white));

                oldestFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_old_primary));
                oldestFab.setFabOptionColor(activity.getColor(R.color.white));

                loadTemplates(categoryId, sortBy, true);

            }
        });

        latestFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sortBy = "newest";
                filterMenuOpen = false;
                pageNumber = 1;
                upArrowFab.setVisibility(View.GONE);

                filterFab.setEfabIcon(activity.getDrawable(R.drawable.ic_baseline_filter_alt_24));

                randomFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_random_primary));
                randomFab.setFabOptionColor(activity.getColor(R.color.white));

                trendingFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_populer_primary));
                trendingFab.setFabOptionColor(activity.getColor(R.color.white));

                latestFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_new));
                latestFab.setFabOptionColor(activity.getColor(R.color.colorAccent));

                oldestFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_old_primary));
                oldestFab.setFabOptionColor(activity.getColor(R.color.white));

                loadTemplates(categoryId, sortBy, true);
            }
        });

        oldestFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sortBy = "oldest";
                filterMenuOpen = false;
                pageNumber = 1;
                upArrowFab.setVisibility(View.GONE);

                filterFab.setEfabIcon(activity.getDrawable(R.drawable.ic_baseline_filter_alt_24));

                randomFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_random_primary));
                randomFab.setFabOptionColor(activity.getColor(R.color.white));

                trendingFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_populer_primary));
                trendingFab.setFabOptionColor(activity.getColor(R.color.white));

                latestFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_new_primary));
                latestFab.setFabOptionColor(activity.getColor(R.color.white));

                oldestFab.setFabOptionIcon(activity.getDrawable(R.drawable.ic_filter_old));
                oldestFab.setFabOptionColor(activity.getColor(R.color.colorAccent));

                loadTemplates(categoryId, sortBy, true);
            }
        });

        // loadingMore is set before the request, so isLoading stops the listener from asking again
        // until onItemSelected handles the reply.
        templatesRecycler.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            protected void loadNextPage() {
                loadingMore = true;
                // Only the bottom progress bar reads pageNumber; the request itself carries
                // loaded_ids, not a page number.
                pageNumber += 1;

                fetchTemplates(categoryId, sortBy, false);
            }

            @Override
            public boolean isLastPage() {
                return noMorePages;
            }

            @Override
            public boolean isLoading() {
                return loadingMore;
            }
        });

        // Refresh and try-again restart from an empty list but skip the progress dialog that
        // loadTemplates shows.
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!categoryId.equals("")) {
                    fetchTemplates(categoryId, sortBy, true);
                }
            }
        });

        tryAgainText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!categoryId.equals("")) {
                    fetchTemplates(categoryId, sortBy, true);
                }
            }
        });
    }

    /**
     * The extras are read before initViews because it uses them to title the screen, highlight the
     * sort and start the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);

        activity = CategoryListActivity.this;
        context = CategoryListActivity.this;
        categoryId = getIntent().getStringExtra("categoryId");
        categoryName = getIntent().getStringExtra("categoryName");
        sortBy = getIntent().getStringExtra("sort_by");

        initViews();
        initAds();
    }

    /**
     * Releases native ads and the favorite receiver before the framework teardown. An exception is
     * printed rather than thrown.
     */
    @Override
    public void onDestroy() {
        try {
            destroyNativeAds();
            unregisterReceiver(favoriteReceiver);

            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one request for the category, and the reply arrives in onItemSelected. With
     * fromBeginning, the counters, ads, list and ids are reset first, so the ad spacing and
     * loaded_ids start over. Without a network it only swaps in the no-internet view.
     */
    public void fetchTemplates(String categoryId, String sort, boolean fromBeginning) {
        if (AppHelper.isNetworkAvailable())
        {
            // Stored so that scrolling and retries reuse the category of the last request.
            this.categoryId = categoryId;

            if (fromBeginning) {
                templateCount = 0;

                // Ads are destroyed before the clear, while items still holds them.
                destroyNativeAds();
                items.clear();
                loadedIds.clear();
                adapter.notifyDataSetChanged();
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("url", AppUtils.ApiEndpoints.categoryTemplatesUrl);
            params.put("cat_id", categoryId);
            params.put("sort_by", sort);

            // Joins the ids with commas: ids a, b and c give "a,b,c". With no ids, the parameter
            // is sent empty.
            String loadedIdsText = "";
            if (loadedIds.size() > 0) {
                for (int i = 0; i < loadedIds.size(); i++) {
                    if (!loadedIdsText.equals("")) {
                        loadedIdsText = loadedIdsText + "," + loadedIds.get(i);
                    } else {
                        loadedIdsText = loadedIds.get(i);
                    }
                }
            }

            params.put("loaded_ids", loadedIdsText);

            // The bottom bar shows only for pages after the first, because the first page uses the
            // dialog from loadTemplates.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!noMorePages && pageNumber != 1) {
                        dataProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, 10);

            // Request code 102 routes the reply to onItemSelected.
            new PostRequestTask(context, AppUtils.defaultIndex, params, 102, CategoryListActivity.this);
        }
        else
        {
            mainLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only flips filterMenuOpen and swaps the main button icon between filter and close. The sort
     * option handlers set the flag back to false themselves, so the flag and icon stay in step.
     */
    public void toggleFilterMenu() {
        if (filterMenuOpen) {
            filterMenuOpen = false;
            filterFab.setEfabIcon(activity.getDrawable(R.drawable.ic_baseline_filter_alt_24));
        } else {
            filterMenuOpen = true;
            filterFab.setEfabIcon(activity.getDrawable(R.drawable.ic_close));
        }
    }
}
