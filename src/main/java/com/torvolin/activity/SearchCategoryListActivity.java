/*
 * Shows a two-column grid of video templates that match a search keyword, fetched one page at a
 * time from a search endpoint. The keyword comes from the launching intent, and page 1 is
 * requested as soon as the views are set up. Scrolling to the bottom advances pageNumber and
 * requests the next page, while submitting a new query clears the list and starts again at page 1.
 * Each reply passes through the callback in fetchTemplates, which forwards it to onItemSelected to
 * parse templates into items and refresh the adapter. items, pageNumber, searchKeyword and
 * isLoading are the state these paths share.
 */
package com.torvolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torvolin.adapter.VideoListAdapter;
import com.torvolin.listener.OnItemSelectListener;
import com.torvolin.listener.OnSoundActionListener;
import com.torvolin.model.TemplateDetails;
import com.torvolin.network.PostRequestTask;
import com.torvolin.utils.AppHelper;
import com.torvolin.utils.AppUtils;
import com.torvolin.videostatusmaker.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's listener for play, remove, cancel and dismiss events, and as the target
 * that search replies are forwarded to.
 */
public class SearchCategoryListActivity extends AppCompatActivity implements OnSoundActionListener, OnItemSelectListener {
    public Activity activity;
    public LinearLayout noDataLayout;
    public GridLayoutManager gridLayoutManager;
    public View mainLayout;
    public View noInternetLayout;

    RecyclerView recyclerView;
    ImageView backImage;
    CardView progressCard;
    public Button refreshButton;
    /**
     * Filled on each downward scroll from the grid layout manager and used only for the load-more
     * test, so they mean nothing between scrolls.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Every element added here is a TemplateDetails, which onItemPlay relies on when it casts an
     * item back.
     */
    public ArrayList<Object> items = new ArrayList<Object>();
    VideoListAdapter adapter;
    /**
     * True while a next-page request is pending, and also set to true after an empty page so that
     * scrolling stops asking for more.
     */
    boolean isLoading = false;
    /**
     * The page last requested, starting at 1. Each reply carries its own page number and is
     * applied only while that number equals this field.
     */
    public int pageNumber = 1;
    public TextView tryAgainText;
    /**
     * Holds null if the intent has no searchKeyword extra; TextUtils.equals in the reply check
     * accepts null on either side.
     */
    String searchKeyword = "";
    SearchView searchView;
    ProgressBar progressBar;
    public FloatingActionButton scrollUpButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_category_list);
        activity = this;
        searchKeyword =getIntent().getStringExtra("searchKeyword");
        initViews();
    }

    /**
     * Picks between the grid and the empty-state layout by list size alone, so an empty later page
     * leaves the earlier results on screen.
     */
    public void updateNoDataVisibility() {

        if (items.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }

    }


    public void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        recyclerView = (RecyclerView) findViewById(R.id.rvTemplates);
        progressCard = (CardView) findViewById(R.id.cvProgress);
        noDataLayout = (LinearLayout) findViewById(R.id.llNoData);
       CardView  searchCardLayout = (CardView) findViewById(R.id.llyCardSearch);
        refreshButton = (Button) findViewById(R.id.btnRefresh);
        searchView = (SearchView) findViewById(R.id.llySearch);
        mainLayout = findViewById(R.id.rlyMain);
        noInternetLayout = findViewById(R.id.llyNoInternet);
        tryAgainText = (TextView) findViewById(R.id.txtTryAgain);
        progressBar = (ProgressBar) findViewById(R.id.pbDataLoader);
        scrollUpButton = (FloatingActionButton) findViewById(R.id.fabUpArrow);


        // Starts with the grid visible and the bottom loader and empty view hidden; the first
        // reply decides what stays.
        progressBar.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Two columns. The scroll test below counts the visible children of this manager, not
        // rows.
        gridLayoutManager = new GridLayoutManager(activity,2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter gets the items list that onItemSelected fills and this activity as its
        // listener.
        adapter = new VideoListAdapter(activity, items, this,false);
        recyclerView.setAdapter(adapter);
        // Requests page 1 for the keyword from the intent as soon as the grid is ready.
        fetchTemplates(searchKeyword, pageNumber);

        // Passing false shows the keyword without firing onQueryTextSubmit, which would clear the
        // list and fetch page 1 a second time.
        searchView.setQuery(searchKeyword, false);


        scrollUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls back to the first card and hides the button until onDismiss shows it
                // again.
                recyclerView.smoothScrollToPosition(0);
                scrollUpButton.setVisibility(View.GONE);
            }
        });
        progressCard.setVisibility(View.GONE);

        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the no-internet screen: restores the main layout and repeats the
                // request for the current pageNumber, which is past 1 if paging had already
                // started.
                mainLayout.setVisibility(View.VISIBLE);
                noInternetLayout.setVisibility(View.GONE);
                fetchTemplates(searchKeyword, pageNumber);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                    // Adds the visible child count to the first-visible position and compares the
                    // sum to the item count. With 20 items, 9 children and position 11, 20 >= 20
                    // and the next page loads.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                        // isLoading blocks repeat requests while one page is in flight. It is
                        // cleared only when a page of templates arrives, so a failed, false or
                        // empty response stops further paging.
                        if (!isLoading) {
                            isLoading = true;
                            if (pageNumber != 1) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            Log.d("LOAD_MORE", " Loading........");
                            // pageNumber is advanced before the request, so the reply's page
                            // equals it and passes the check in the fetch callback.
                            pageNumber++;
                            fetchTemplates(searchKeyword, pageNumber);
                        }
                    }
                }

            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A new search drops every card and notifies the adapter at once, so the grid is
                // empty before the new keyword's first page arrives.
                items.clear();
                adapter.notifyDataSetChanged();
                // Page and keyword are reset before the fetch, so replies still pending for the
                // old search no longer match and are ignored.
                pageNumber = 1;
                searchKeyword = query;
                fetchTemplates(query, pageNumber);
                // Returning false also lets the SearchView run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone changes nothing; only a submit starts a search.
                return false;
            }
        });



        // Listener
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Hides the keyboard, then either posts a request for one page of results or, with no network,
     * swaps the main layout for the no-internet view. The callback captures text and page, so each
     * reply is compared with the activity's state when it arrives, not when it was sent.
     */
    private void fetchTemplates(String text, int page) {
        // Keyboard and focus handling is wrapped in a try block so a failure there cannot stop the
        // request.
        try {
            AppHelper.hideKeyboard(activity);
            searchView.clearFocus();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        if (AppHelper.isNetworkAvailable()) {
            // Only page 1 shows the blocking progress dialog. Later pages use the small bottom bar
            // that the scroll listener turns on.
            if (page == 1) {
                AppHelper.showProgressDialog(activity);
            }
            // Sends the endpoint URL, the search text and the page number as a string, so page 3
            // goes out as "3".
            HashMap<String, String> params = new HashMap<>();
            params.put("url", AppUtils.ApiEndpoints.searchTemplatesUrl);
            params.put("string", text);
            params.put("page",String.valueOf(page));
            // Request code 104 ties this call to the branch in onItemSelected; a different code
            // there would drop every response. A reply for a keyword or page that is no longer the
            // current one (a new search was submitted meanwhile) is dropped.
            new PostRequestTask(getApplicationContext(), AppUtils.defaultIndex, params, 104, new OnItemSelectListener() {
                @Override
                public void onItemSelected(String response, int requestCode) {
                    if (page == pageNumber && TextUtils.equals(text, searchKeyword)) {
                        SearchCategoryListActivity.this.onItemSelected(response, requestCode);
                    }
                }
            });
        } else {
            // The try-again text on this view calls fetchTemplates again with the same keyword and
            // page.
            mainLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCancel() {
        // Hides the scroll-up button only if it is showing; onDismiss brings it back.
        if (scrollUpButton.getVisibility() == View.VISIBLE) {
            scrollUpButton.hide();

        }
    }

    @Override
    public void onItemPlay(View view, int pos) {
        // Opens the preview for the tapped template. pos indexes straight into items, so it must
        // be a current adapter position.
        Intent intent = new Intent(activity, TemplatePreviewActivity.class);
        intent.putExtra("template",(TemplateDetails)items.get(pos));
        startActivity(intent);
    }

    @Override
    public void onItemRemove(View view, int pos) {

    }

    @Override
    public void onItemSelected(String response, int requestCode) {
        // Handles search replies only. Both loading indicators are dismissed first, so they close
        // even when the reply has a false status or fails to parse.
        if (requestCode == 104) {
            try {
                AppHelper.dismissProgressDialog();
                progressBar.setVisibility(View.GONE);
                JSONObject mainJsonObject = new JSONObject(response);
                // The status is compared as text. A missing status becomes an empty string through
                // optString and goes to the empty-state check.
                if (mainJsonObject.optString("status").equals("true")) {
                    // Paging is unlocked as soon as the status is true, before the data is read,
                    // so a JSONException thrown below still lets the next scroll try again.
                    isLoading=false;
                    AppHelper.dismissProgressDialog();
                    // getJSONObject and getJSONArray throw if data or templates is missing; the
                    // catch below only logs it and leaves the list as it was.
                    JSONObject dataObject = mainJsonObject.getJSONObject("data");
                    JSONArray templatesArray = dataObject.getJSONArray("templates");
                    // An empty templates array is the last page: paging stops there, and a search
                    // with nothing listed shows the empty-list view.
                    if (templatesArray.length() > 0) {
                        ArrayList <Object> listItems = new ArrayList<Object>();
                        for (int i=0;i<templatesArray.length();i++){
                            JSONObject jsonObject = templatesArray.getJSONObject(i);
                            TemplateDetails templateDetails = new TemplateDetails();
                            // Through the opt getters, missing string fields become empty strings,
                            // missing numbers become 0 and missing flags become false.
                            templateDetails.setId(jsonObject.optString("id"));
                            templateDetails.setTitle(jsonObject.optString("title"));
                            templateDetails.setHeight(jsonObject.optInt("height"));
                            templateDetails.setWidth(jsonObject.optInt("width"));
                            templateDetails.setVideo(jsonObject.optString("video"));
                            templateDetails.setVideoWebm(jsonObject.optString("video_webm"));
                            templateDetails.setThumbnail(jsonObject.optString("thumbnail"));
                            templateDetails.setHasText(jsonObject.optString("has_text"));
                            templateDetails.setIsHot(jsonObject.optBoolean("is_hot"));
                            templateDetails.setIsMusicChange(jsonObject.optString("is_music_change"));
                            templateDetails.setIsPremium(jsonObject.optString("is_premium"));
                            templateDetails.setCreatedAt(jsonObject.optString("created_at"));
                            templateDetails.setVideoUrl(jsonObject.optString("video_url"));
                            templateDetails.setVideoWebmUrl(jsonObject.optString("video_webm_url"));
                            templateDetails.setThumbnailUrl(jsonObject.optString("thumbnail_url"));
                            templateDetails.setZipUrl(jsonObject.optString("zip_url"));
                            templateDetails.setIsNew(jsonObject.optBoolean("is_new"));
                            // A missing key, or the literal text "null", stores an empty string;
                            // any other value is stored with surrounding spaces trimmed.
                            if (jsonObject.has("json_file_url") && jsonObject.optString("json_file_url") != null && !jsonObject.optString("json_file_url").equalsIgnoreCase("null")) {
                               templateDetails.setJsonFileUrl(jsonObject.optString("json_file_url").trim());
                            }else {
                               templateDetails.setJsonFileUrl("");
                            }
                            // The zip name drops everything from the last dot onward, so "a.b.zip"
                            // becomes "a.b". A value without a dot is kept whole.
                            String zipName = jsonObject.optString("zip").replaceFirst("\\.[^.]*$", "");
                            templateDetails.setZipName(zipName);
                            // Cards are appended to the shared list one at a time, and the adapter
                            // is notified once after the loop.
                            items.add(templateDetails);
                        }

                        noDataLayout.setVisibility(View.GONE);
                        refreshButton.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Stops the scroll listener from requesting more pages for this keyword.
                        isLoading = true;
                        updateNoDataVisibility();
                    }
                } else {

                    updateNoDataVisibility();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDismiss() {
        // Brings back the scroll-up button that onCancel or its own click had hidden.
        scrollUpButton.show();
    }
}
