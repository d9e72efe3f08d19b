/*
 * Runs the home screen. It fetches categories with their templates from the server and fills two
 * lists from them: a horizontal category strip and a vertical list of category rows. The vertical
 * list also gets a native ad placeholder where the count of categories with templates reaches
 * three. Tapping a category, a row's more action or a template stores the target in pending fields
 * and shows a loaded interstitial ad; the ad's dismiss or fail-to-show callback, or the lack of a
 * loaded ad, then opens that target and clears it. onCreate sets up the ads SDK and reads Remote
 * Config values for the API base URL and the update and custom-message dialogs, then binds the
 * views and starts loading the exit native ad, which appears inside the dialog the back button
 * opens. A broadcast receiver refreshes rows when favorites change, and storage permission is
 * asked for through a policy dialog, with refusals handled in onRequestPermissionsResult.
 */
package com.torvolin.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.torvolin.AppController;
import com.torvolin.adapter.CategoriesAdapter;
import com.torvolin.adapter.HomeAdapter;
import com.torvolin.listener.OnItemSelectListener;
import com.torvolin.listener.OnTemplateActionListener;
import com.torvolin.model.CategoriesWithTampleteModel;
import com.torvolin.model.TemplateDetails;
import com.torvolin.network.PostRequestTask;
import com.torvolin.utils.AppHelper;
import com.torvolin.utils.AppUtils;
import com.torvolin.utils.FavoriteUtils;
import com.torvolin.videostatusmaker.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself as the listener to both adapters and to the network task, so the click callbacks
 * and the server response handler onItemSelected all run here and share the fields below.
 */
public class HomeActivity extends AppCompatActivity implements OnItemSelectListener, OnTemplateActionListener {

    /**
     * Both context and activity point at this activity. onCreate sets them before anything else,
     * since ad loading and dialogs read them.
     */
    Context context;
    Activity activity;
    /**
     * Mixed list read by HomeAdapter: it holds CategoriesWithTampleteModel rows, null ad
     * placeholders, and the NativeAd that replaces a placeholder once loaded. The adapter keeps
     * this same instance, so onItemSelected clears and refills it in place rather than replacing
     * it.
     */
    ArrayList<Object> verticalItems;
    /**
     * Holds only CategoriesWithTampleteModel entries, one per category. It is shared by reference
     * with CategoriesAdapter.
     */
    ArrayList<Object> horizontalCategories;
    RecyclerView categoryRecycler, templateRecycler;
    CategoriesAdapter categoryAdapter;
    HomeAdapter templateAdapter;
    View noInternetView;
    NestedScrollView contentScroll;
    CardView searchCard;
    SearchView searchView;
    Toolbar toolbar;
    ImageView searchIconButton, backButton, navButton, collectionButton;
    TextView tryAgainText;
    /**
     * Last query submitted from the search bar; it is forwarded to the search results screen.
     */
    String searchKeyword = "";
    /**
     * Set when a category screen is launched; cleared by onResume or by the next back press,
     * whichever runs first.
     */
    boolean returningFromCategory = false;

    /* Ads */
    private InterstitialAd interstitialAd;
    /**
     * Exit dialog ad, loaded once from onCreate and kept until onDestroy destroys it.
     */
    private NativeAd exitNativeAd;
    /**
     * A new dialog is built on every back press that does not reset the search bar;
     * showExitNativeAd fills it only while it is showing.
     */
    Dialog exitDialog;

    private BroadcastReceiver favoriteReceiver;

    // Pending navigation target, opened once the interstitial ad is dismissed or fails to show.
    private TemplateDetails selectedTemplate;
    private int selectedTemplatePosition;
    private int selectedRowPosition;
    /**
     * A value of -1 means nothing is pending. The ad callbacks check the template first, then
     * these two indexes in this order, so only one target opens per ad dismissal.
     */
    int pendingVerticalIndex = -1;
    int pendingHorizontalIndex = -1;

    /**
     * Cleared on each search submit.
     */
    public ArrayList<TemplateDetails> searchResults = new ArrayList<>();

    /* ================== Loading Inline Native Ad (News Feed Style) ================== */
    private void loadInlineNativeAd(final int verticalIndex) {
        // verticalIndex is the position of the null placeholder that was just appended to
        // verticalItems. The ad is written into that slot once it arrives.
        AdLoader.Builder builder = new AdLoader.Builder(this, context.getString(R.string.admob_home_page_native_ad));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Check Activity state before updating UI
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed() || isFinishing() || isChangingConfigurations()) {
                    // If the activity is going away, the loaded ad is released instead of being
                    // put into a list that will not be shown.
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                    return;
                }

                // Replace the placeholder with real ad in vertical list
                verticalItems.set(verticalIndex, nativeAd);
                // Rebinds only the placeholder row, so the adapter draws the ad in its place
                // without refreshing the whole list.
                templateAdapter.notifyItemChanged(verticalIndex);
            }
        });

        // Video ads start with sound on.
        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(false);
        VideoOptions videoOptions = videoOptionsBuilder.build();

        NativeAdOptions.Builder nativeOptions = new NativeAdOptions.Builder();
        nativeOptions.setVideoOptions(videoOptions);

        builder.withNativeAdOptions(nativeOptions.build());

        // If the load fails, the placeholder stays null in verticalItems.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String error = String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
            }
        });

        AdLoader adLoader = builder.build();
        // The load is asynchronous; the listener above receives the result.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /* ================== Open vertical category ================== */
    private void openVerticalCategory() {
        // Returns at once when no vertical target is pending, for example when an ad callback runs
        // after the target was already opened.
        if (pendingVerticalIndex == -1) return;

        // All three extras come from the entry at the pending index. The cast requires that entry
        // to be a category, not an ad placeholder or a NativeAd.
        Intent intent = new Intent(this, CategoryListActivity.class);
        intent.putExtra(
                "categoryId",
                ((CategoriesWithTampleteModel) verticalItems.get(pendingVerticalIndex)).getId()
        );
        intent.putExtra(
                "categoryName",
                ((CategoriesWithTampleteModel) verticalItems.get(pendingVerticalIndex)).getCategoryName()
        );
        intent.putExtra(
                "sort_by",
                ((CategoriesWithTampleteModel) verticalItems.get(pendingVerticalIndex)).getSortBy()
        );
        // The flag is set after the launch. onResume or the next back press uses it to reset the
        // search bar and toolbar. The target is cleared once opened, so a later ad does not open it
        // again.
        startActivity(intent);
        pendingVerticalIndex = -1;

        // 标记正在从 CategoryListActivity 返回
        returningFromCategory = true;
    }

    /* ================== Open horizontal category ================== */
    private void openHorizontalCategory() {
        // Returns at once when no horizontal target is pending.
        if (pendingHorizontalIndex == -1) return;

        // Sends the same three extras as the vertical path, read from the strip list instead.
        Intent intent = new Intent(this, CategoryListActivity.class);
        intent.putExtra(
                "categoryId",
                ((CategoriesWithTampleteModel) horizontalCategories.get(pendingHorizontalIndex)).getId()
        );
        intent.putExtra(
                "categoryName",
                ((CategoriesWithTampleteModel) horizontalCategories.get(pendingHorizontalIndex)).getCategoryName()
        );
        intent.putExtra(
                "sort_by",
                ((CategoriesWithTampleteModel) horizontalCategories.get(pendingHorizontalIndex)).getSortBy()
        );
        startActivity(intent);
        // Logged after the launch but before the index is reset, because the event name is read
        // through the pending index.
        AppUtils.logAnalyticsEvent(context,((CategoriesWithTampleteModel) horizontalCategories.get(pendingHorizontalIndex)).getCategoryName());
        pendingHorizontalIndex = -1;
        // 标记正在从 CategoryListActivity 返回
        returningFromCategory = true;
    }

    /**
     * Shows the search card and gives the SearchView focus before forcing the soft keyboard open,
     * so typed input goes to the search field.
     */
    private void showSearchBar() {
        searchCard.setVisibility(View.VISIBLE);
        searchView.requestFocus();
        searchView.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /* ================== Open template preview ================== */
    private void openTemplatePreview() {
        // Returns at once when no template is pending, so a second ad callback cannot open the
        // preview twice.
        if (selectedTemplate == null) return;

        // The extras carry the template, its position within the row (position) and the row index
        // (row_position). The favorite receiver reads the same two keys.
        Intent intent = new Intent(context, TemplatePreviewActivity.class);
        intent.putExtra("template", selectedTemplate);
        intent.putExtra("position", selectedTemplatePosition);
        intent.putExtra("row_position", selectedRowPosition);

        context.startActivity(intent);
        // Clearing the template lets later ad callbacks reach the vertical and horizontal
        // branches, which are checked only after the template.
        selectedTemplate = null;
    }

    /* ================== Customized exit ad UI (news feed style) ================== */

    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        // Set assets
        adView.setMediaView((com.google.android.gms.ads.nativead.MediaView) adView.findViewById(R.id.ad_media));
        // Registers each asset view with the ad view. The ad_unified layout must contain every id
        // looked up here, or the casts and visibility calls below fail on null.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Media content is set without a null check, unlike the optional assets that follow.
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // Hide optional assets
        if (nativeAd.getBody() == null) {
            // A missing body uses INVISIBLE, which keeps its space in the layout. Only the icon
            // below uses GONE and collapses.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        // The call-to-action view is cast to Button, so the layout must use a Button for
        // ad_call_to_action.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            // A missing icon collapses with GONE, so the views beside it take its space.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            NativeAd.Image icon = nativeAd.getIcon();
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price, store, rating and advertiser follow the same pattern: hidden with INVISIBLE when
        // null, otherwise filled and shown.
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            // The rating is a Double, converted to float for the RatingBar.
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Set the ad view so Google can track impressions and clicks
        adView.setNativeAd(nativeAd);

        // The video callback only defers to the base class, so video ads play with no extra
        // handling here.
        VideoController vc = nativeAd.getMediaContent().getVideoController();
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    // Optional: video playback ended.
                    super.onVideoEnd();
                }
            });
        }
    }

    // Register receiver for favorite updates so the template list can be refreshed
    private void registerFavoriteReceiver() {
        // Listens for one custom action string; senders must use exactly this action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torvolin.statusmaker.activity.BROADCAST_FAVORITE");
        favoriteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast with row_position updates a single template cell. One without it
                // refreshes the whole vertical list.
                if (intent != null && intent.getAction().equals("com.torvolin.statusmaker.activity.BROADCAST_FAVORITE")) {
                    if (intent.hasExtra("row_position")) {
                        // A missing extra reads as -1, and the update is skipped unless both
                        // indexes were supplied. For example, row 2 with position 5 updates only
                        // that cell.
                        int rowPosition = intent.getIntExtra("row_position", -1);
                        int position = intent.getIntExtra("position", -1);
                        if (rowPosition != -1 && position != -1) {
                            templateAdapter.updateTemplateItem(rowPosition, position);
                        }
                    } else {
                        // Full rebind of every row, used when the sender gives no location.
                        templateAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        // Registered once from bindViews. The field keeps the receiver so onDestroy can unregister
        // it.
        registerReceiver(favoriteReceiver, intentFilter);
    }

    /* =======================================================================================================
     *                                          UI Setup Method Start
     * ======================================================================================================= */
    private void setupCategoryList() {
        // The adapter gets the shared horizontalCategories list, so onItemSelected only needs to
        // refill that list and call notifyDataSetChanged.
        categoryAdapter = new CategoriesAdapter(this, horizontalCategories, this);
        // The strip's size does not change with its contents, which lets RecyclerView skip
        // re-measuring it on data changes.
        categoryRecycler.setHasFixedSize(true);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryRecycler.setAdapter(categoryAdapter);
    }

    private void setupTemplateList() {
        // The template adapter gets the shared verticalItems list, with this activity as the click
        // listener that receives onTemplateSelected and onMoreClicked.
        templateAdapter = new HomeAdapter(context, verticalItems, this);
        templateRecycler.setHasFixedSize(true);
        templateRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        templateRecycler.setAdapter(templateAdapter);
    }

    /**
     * Hides the search card and makes sure the toolbar is visible; onBackPressed and onResume do
     * the same inline.
     */
    private void hideSearchBar() {
        searchCard.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Null-safe because the exit ad may never have loaded.
     */
    private void destroyExitAd() {
        if (exitNativeAd != null) {
            exitNativeAd.destroy();
        }
    }

    /**
     * Expects the Remote Config app_update JSON with force_update and update_message keys. A
     * missing key throws, the exception is caught and no dialog is shown.
     */
    private void showUpdateDialog(JSONObject jsonObject) {
        try {
            final String forceUpdate = jsonObject.getString("force_update");
            final String update_message = jsonObject.getString("update_message");

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_app_update);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Touch-outside cancelling is turned on here; the setCancelable call that follows
            // decides whether any cancel applies.
            dialog.setCanceledOnTouchOutside(true);

            // A force_update of Y, in any letter case, makes the dialog non-cancelable, so neither
            // back nor an outside touch closes it. Any other value allows both.
            if (forceUpdate.equalsIgnoreCase("Y")) {
                dialog.setCancelable(false);
            } else {
                dialog.setCancelable(true);
            }

            // The views are looked up on the dialog after show, from the layout set above.
            dialog.show();
            TextView updateMessageTextView = dialog.findViewById(R.id.tvUpdateMessage);
            updateMessageTextView.setText(update_message);
            Button acceptButton = dialog.findViewById(R.id.btnYes);
            // The accept button logs an analytics event and opens the app's store listing. It does
            // not dismiss the dialog, so a forced update dialog stays up when the user comes back.
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        AppHelper.logAnalyticsEvent(context, "click_rateus");
                        final String appPackageName = "com.torvolin.videostatusmaker";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                        startActivity(intent);
                    } catch (Exception e) {
                        // Covers the case where no app can open the store link, so the activity
                        // does not crash.
                        Toast.makeText(getApplicationContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the custom_message JSON with display, display_once, id, cancelable, title, message,
     * button_text and button_action. A missing key throws, the exception is caught and nothing is
     * shown.
     */
    private void showCustomMessageDialog(JSONObject jsonObject) {
        try {
            boolean display = jsonObject.getBoolean("display");
            // When display is false, the method stops before any preference is read or written.
            if (!display) {
                return;
            }
            boolean display_once = jsonObject.getBoolean("display_once");
            int id = jsonObject.getInt("id");
            SharedPreferences sp = FavoriteUtils.getPreferences();

            // The shown flag is stored under custome_ plus the id. For id 7 the key is custome_7,
            // and when display_once is true and that key is already true, the dialog is skipped.
            if (display_once && sp.getBoolean("custome_" + id, false)) {
                return;
            }
            // The flag is written every time the dialog is shown, even when display_once is false.
            // A later config that switches the same id to display once will therefore not show it
            // again.
            FavoriteUtils.putBoolean("custome_" + id, true);
            boolean cancelable = jsonObject.getBoolean("cancelable");

            final String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            final String buttonText = jsonObject.getString("button_text");
            final String buttonAction = jsonObject.getString("button_action");

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_custom_message);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);

            // cancelable from the config decides whether back and outside touches close the
            // dialog.
            dialog.setCancelable(cancelable);

            dialog.show();
            TextView messageTextView = dialog.findViewById(R.id.tvMessage);
            messageTextView.setText(message);
            TextView titleTextView = dialog.findViewById(R.id.tvTitle);
            titleTextView.setText(title);
            Button buttonYes = dialog.findViewById(R.id.btnYes);
            buttonYes.setText(buttonText);
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A blank action only closes the dialog. Any other value is parsed as a
                        // URI and opened with ACTION_VIEW before the dialog is dismissed.
                        if (buttonAction.trim().equalsIgnoreCase("")) {
                            dialog.dismiss();
                        } else {
                            AppHelper.logAnalyticsEvent(context, "click_custome_dialog_action");
                            Intent browse = new Intent(Intent.ACTION_VIEW);
                            browse.setData(Uri.parse(buttonAction));
                            startActivity(browse);
                            dialog.dismiss();
                        }

                    } catch (Exception e) {
                        // If no app can handle the action URI, the dialog stays open and a toast
                        // is shown.
                        Toast.makeText(getApplicationContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts SDK initialization with an empty completion listener. The ad loads issued later in
     * onCreate do not wait for it.
     */
    private void initMobileAds() {
        // Initialize the SDK without waiting for the callback.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /* =======================================================================================================
     *                                          UI Binding Method Start
     * ======================================================================================================= */
    private void bindViews() {
        // The views are looked up from activity_home; every later method relies on these fields
        // being set here.
        categoryRecycler = findViewById(R.id.rvcCategory);
        templateRecycler = findViewById(R.id.rvcTemplatesName);
        collectionButton = findViewById(R.id.imgCollection);
        toolbar = findViewById(R.id.toolbar);
        searchCard = findViewById(R.id.llyCardSearch);
        searchIconButton = findViewById(R.id.imgSearch);
        backButton = findViewById(R.id.imgBack);
        navButton = findViewById(R.id.imgNavbutton);
        searchView = findViewById(R.id.llySearch);
        contentScroll = findViewById(R.id.llyNestedScroll);
        noInternetView = findViewById(R.id.llyNoInternet);
        tryAgainText = findViewById(R.id.txtTryAgain);

        LinearLayout contentView = findViewById(R.id.llyMain);
        // Both adapters must exist before fetchCategories runs, because the response handler
        // notifies them.
        setupCategoryList();
        setupTemplateList();
        fetchCategories();
        // The interstitial is requested once here. Click handlers use it only if it has loaded by
        // the time of the tap.
        loadInterstitialAd();

        // The receiver is registered after the adapters exist, so a broadcast never reaches a null
        // templateAdapter.
        registerFavoriteReceiver();

        searchIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchBar();
            }
        });
        // Hides the offline view and retries. If the network is still unavailable, fetchCategories
        // shows the view again.
        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noInternetView.setVisibility(View.GONE);
                fetchCategories();
            }
        });

        // The back arrow in the search card closes only the search bar, not the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSearchBar();
            }
        });

        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the storage permissions, the settings screen stays closed and the policy
                // dialog, which leads to the permission request, opens instead.
                if (!AppHelper.hasPermissions(getApplicationContext(), AppUtils.storagePermissions)) {
                    showPolicyDialog();
                } else {
                    Intent intent = new Intent(context,SettingActivity.class);
                    startActivity(intent);
                }
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submit clears searchResults, remembers the query, empties the field and
                // opens the search results screen with the query as searchKeyword.
                searchResults.clear();
                searchKeyword = query;
                searchView.clearFocus();
                searchView.setQuery("", false);
                Intent intent = new Intent(HomeActivity.this, SearchCategoryListActivity.class);
                intent.putExtra("searchKeyword", searchKeyword);
                startActivity(intent);
                // Returning false leaves SearchView to run its default submit handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes are ignored; searching happens only on submit.
                return false;
            }
        });

        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks read and write storage permission before opening the creations screen,
                // and requests them otherwise.
                if (AppHelper.hasPermissions(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(activity, MyCreationActivity.class);
                    startActivity(intent);
                } else {
                    AppHelper.requestStoragePermissions(HomeActivity.this);
                }
            }
        });
    }

    /* =======================================================================================================
     *                                          Get all categories
     * ======================================================================================================= */
    private void fetchCategories() {

        // Online: shows a progress dialog and posts the categories-with-templates URL and the
        // package name with request code 103, which onItemSelected handles; that handler dismisses
        // the dialog. Offline: hides the content and shows the no-internet view.
        if (AppHelper.isNetworkAvailable()) {
            AppHelper.showProgressDialog(activity);
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("url", AppUtils.ApiEndpoints.categoriesWithTemplatesUrl);
            postDataParams.put("package_name", getPackageName());
            PostRequestTask postMyTask = new PostRequestTask(context, AppUtils.defaultIndex, postDataParams, 103, this);
        } else {
            contentScroll.setVisibility(View.GONE);
            noInternetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the exit dialog's native ad once, from onCreate.
     */
    private void loadExitNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, context.getString(R.string.admob_exit_app_native_ad));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Check Activity state before updating UI
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed() || isFinishing() || isChangingConfigurations()) {
                    nativeAd.destroy();
                    return;
                }

                // The ad is kept for later back presses. showExitNativeAd draws it only if the
                // exit dialog is open right now, which covers an ad that arrives while the dialog
                // is showing.
                exitNativeAd = nativeAd;
                showExitNativeAd();
            }
        });

        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(false);
        VideoOptions videoOptions = videoOptionsBuilder.build();

        NativeAdOptions.Builder nativeOptions = new NativeAdOptions.Builder();
        nativeOptions.setVideoOptions(videoOptions);

        builder.withNativeAdOptions(nativeOptions.build());

        // On failure exitNativeAd stays null, so the exit dialog opens without an ad.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String error = String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
            }
        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /* =======================================================================================================
     *                                          Category item callback method
     * ======================================================================================================= */
    @Override
    public void onChooseClicked(View view, int horizontalIndex) {
        // Stores the strip index first, because the ad callbacks read it after the ad closes. With
        // no loaded ad, the category opens at once.
        pendingHorizontalIndex = horizontalIndex;
        try {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                openHorizontalCategory();
            }
        } catch (Exception e) {
            // If show throws, the pending index stays set, and a later ad dismissal may open it.
            e.printStackTrace();
        }
    }

    /* =======================================================================================================
     *                                          Template item callback method
     * ======================================================================================================= */
    @Override
    public void onTemplateSelected(View view, int viewHolderIndex, TemplateDetails templateDetails, int adapterIndex) {
        // The cell index is sent as position and the adapter row as row_position in
        // openTemplatePreview.
        selectedTemplate = templateDetails;
        selectedTemplatePosition = viewHolderIndex;
        selectedRowPosition = adapterIndex;
        try {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                openTemplatePreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMoreClicked(View view, int verticalIndex) {
        // Same pattern as the strip: store the row index, then open the category through the ad or
        // directly.
        pendingVerticalIndex = verticalIndex;
        try {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                openVerticalCategory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets a minimum fetch interval of 3600 seconds and the XML defaults. It then reads values
     * right away, so they come from whatever config is already active or from the defaults.
     */
    public void fetchRemoteConfig() {

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // set in app defaults
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        configSettings.setMinimumFetchIntervalInSeconds(3600L);
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings.build());
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        String base_url = mFirebaseRemoteConfig.getString("base_url");
        // A blank base_url keeps the existing AppUtils.baseUrl. Otherwise the API path is appended
        // to it.
        if (base_url != null && !base_url.trim().equals("")) {
            AppUtils.baseUrl = base_url + AppUtils.apiPath;
        }

        // fetch application update data
        try {
            String app_update = mFirebaseRemoteConfig.getString("app_update");
            JSONObject jsonObject = new JSONObject(app_update);
            int current_version_code = jsonObject.getInt("current_version_code");
            // Compares the installed versionCode with current_version_code; for example, installed
            // 12 against 14 shows the update dialog, and 14 against 14 does not.
            int version_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (version_code < current_version_code) {
                showUpdateDialog(jsonObject);
            }

            // Shares a try block with the update check, so malformed app_update JSON also skips
            // the custom message and the rating flag below.
            String custom_message = mFirebaseRemoteConfig.getString("custom_message");
            JSONObject customMessageJson = new JSONObject(custom_message);
            showCustomMessageDialog(customMessageJson);

            // Stored in a static field for other screens to read.
            AppController.displayNativeRating = mFirebaseRemoteConfig.getBoolean("display_native_rating");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from both the back press and the ad load callback. Whichever of the two happens
     * second puts the ad into the dialog.
     */
    public void showExitNativeAd() {
        // Only show the exit ad if we have a loaded native ad and the exit dialog is visible.
        if (exitNativeAd != null && exitDialog != null && exitDialog.isShowing()) {
            FrameLayout frameLayout = exitDialog.findViewById(R.id.frame_ad_container);

            // A fresh ad view is inflated each time, and the container is emptied before it is
            // added, so it never holds two ads.
            NativeAdView newAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);

            frameLayout.removeAllViews();
            populateNativeAdView(exitNativeAd, newAdView);
            frameLayout.addView(newAdView);
        }
    }

    @Override
    public void onItemSelected(String response, int requestCode) {
        // Only request code 103, the categories request from fetchCategories, is handled.
        if (requestCode == 103) {
            try {
                JSONObject jObj = new JSONObject(response);
                // The status field is compared as the string true; any other value shows the
                // server message as a toast.
                if (jObj.optString("status").equals("true")) {
                    JSONArray categories = jObj.getJSONArray("data");
                    // An empty data array leaves both lists and the visible views as they were,
                    // though the adapters are still notified.
                    if (categories.length() > 0) {
                        // Both lists are cleared in place because the adapters hold these same
                        // instances.
                        verticalItems.clear();
                        horizontalCategories.clear();
                        int totalTemplates = 0;
                        for (int i = 0; i < categories.length(); i++) {
                            ArrayList<TemplateDetails> templates = new ArrayList<>();
                            JSONObject jsonObject = categories.getJSONObject(i);
                            CategoriesWithTampleteModel category = new CategoriesWithTampleteModel();
                            // Separate model objects are built for the strip and for the row, with
                            // the same id, name, image and sort order. Only the row object gets
                            // templates.
                            CategoriesWithTampleteModel categoryTitle = new CategoriesWithTampleteModel(); // Added for Horizontal Category List
                            categoryTitle.setId(jsonObject.optString("id"));
                            categoryTitle.setCategoryName(jsonObject.optString("name"));
                            categoryTitle.setThumbnailUrl(jsonObject.optString("image_url"));
                            categoryTitle.setSortBy(jsonObject.optString("sort_by"));
                            horizontalCategories.add(categoryTitle);

                            category.setId(jsonObject.optString("id"));
                            category.setCategoryName(jsonObject.optString("name"));
                            category.setThumbnailUrl(jsonObject.optString("image_url"));
                            category.setSortBy(jsonObject.optString("sort_by"));

                            JSONArray templateItems = jsonObject.getJSONArray("templates");
                            // totalTemplates counts the categories that have at least one
                            // template, not the templates themselves.
                            if (templateItems != null && templateItems.length() > 0) {
                                totalTemplates += 1;
                            }
                            TemplateDetails templateDetails = new TemplateDetails();
                            for (int j = 0; j < templateItems.length(); j++) {
                                templates.add(templateDetails.fromJson(templateItems.getJSONObject(j)));
                            }
                            // The placeholder goes in before the current category. For example,
                            // with A (3 templates), B (0), C (5) and D (2), the count reaches 3 at
                            // D: A, B and C sit at 0 to 2, the null slot at 3 and D at 4, and the
                            // ad loads for index 3.
                            if (totalTemplates == 3) {
                                verticalItems.add(null);
                                loadInlineNativeAd(verticalItems.size() - 1); // 异步加载广告
                            }

                            category.setTemplates(templates);
                            verticalItems.add(category);
                        }
                        // Shows the content only when categories arrived, and hides the offline
                        // view in case a retry brought the screen here.
                        contentScroll.setVisibility(View.VISIBLE);
                        noInternetView.setVisibility(View.GONE);
                    }
                    categoryAdapter.notifyDataSetChanged();
                    templateAdapter.notifyDataSetChanged();

                } else {
                    // A missing message key throws here, and the catch below still dismisses the
                    // progress dialog.
                    Toast.makeText(activity, jObj.getString("message"), Toast.LENGTH_LONG).show();
                }
                // The progress dialog is dismissed on both the success and the error path.
                AppHelper.dismissProgressDialog();
            } catch (Exception e) {
                AppHelper.dismissProgressDialog();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the flag is still set, the back press only resets the search bar and toolbar. If
        // onResume has already cleared it, the press goes straight to the exit dialog.
        if (returningFromCategory) {
            searchCard.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
            returningFromCategory = false;
        } else {
            // The dialog is built anew on each back press and stored in the field so
            // showExitNativeAd can find it.
            exitDialog = new Dialog(this);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setContentView(R.layout.dialog_exit_app);
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            exitDialog.setCanceledOnTouchOutside(true);
            exitDialog.setCancelable(true);
            exitDialog.show();

            ImageView exitCloseButton = exitDialog.findViewById(R.id.imgClose);
            Button acceptButton = exitDialog.findViewById(R.id.btnYes);

            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                    // Closes this activity and the ones below it in the task that share its
                    // affinity.
                    finishAffinity();
                }
            });

            exitCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                }
            });

            // Draws the exit ad at once if it has already loaded; otherwise the load callback does
            // so if the dialog is still open.
            showExitNativeAd();
        }
    }

    /* =======================================================================================================
    *                                          Home Screen Start
    * ======================================================================================================= */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: context must be set before the ad and Remote Config calls, and both lists
        // must exist before bindViews hands them to the adapters.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = HomeActivity.this;
        activity = HomeActivity.this;
        try {
            AppHelper.hideKeyboard(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initMobileAds();
        fetchRemoteConfig();
        // Subscribes to the messaging topic named in a string resource.
        FirebaseMessaging.getInstance().subscribeToTopic(context.getString(R.string.firebase_topic_id));
        verticalItems = new ArrayList<>();
        horizontalCategories = new ArrayList<>();
        bindViews();

        // Without the storage permissions, the policy dialog appears on every launch.
        if (!AppHelper.hasPermissions(getApplicationContext(), AppUtils.storagePermissions)) {
            showPolicyDialog();
        }
        // Loaded last, so the exit ad request is made after the views and the interstitial
        // request.
        loadExitNativeAd();
    }

    @Override
    public void onDestroy() {
        try {
            // The exit ad and the favorite receiver are released before super.onDestroy. An
            // exception here is caught, which also skips the super call.
            destroyExitAd();
            unregisterReceiver(favoriteReceiver);
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Clears the search field and focus and hides the keyboard, so the search bar does not
        // keep stale input when the user comes back.
        super.onPause();
        try {
            searchView.clearFocus();
            searchView.setQuery("",false);
            AppHelper.hideKeyboard(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 1003: {
                // An empty result array, which can happen when the request is interrupted, counts
                // as a denial, as does a denied first permission.
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // On Android M and later, when no rationale should be shown, which covers a
                    // permanent denial, the user is sent to this app's system settings page.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle("Change Permissions in Settings");
                        alertDialog.setMessage("" +
                                "\nClick SETTINGS to Manually Set" +
                                "\nPermissions to use Database Storage")
                                .setCancelable(false)
                                .setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivityForResult(intent, 1000);
                                    }
                                });
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle("Permission Required");
                        alertDialog.setMessage("Click RETRY to Set Permissions to Allow\n\nClick EXIT to the Close App")
                                .setCancelable(false)
                                .setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Goes back through AppHelper, which shows the system
                                        // prompt again.
                                        requestStoragePermission();
                                    }
                                })
                                .setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Closes only this activity.
                                        finish();
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    } else {
                        // Reached on older Android versions, where neither dialog applies.
                        Toast.makeText(getApplicationContext(), "Please allow app to access storage!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the user returned from a category, close search and show toolbar
        if (returningFromCategory) {
            searchCard.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
            returningFromCategory = false;
        }

        try {
            // Hides the keyboard on every resume; errors are logged and ignored.
            if (activity != null) {
                AppHelper.hideKeyboard(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onCreate and from the nav button. Agree closes the dialog and requests storage
     * permission; the close icon only closes it.
     */
    public void showPolicyDialog() {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_policy);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();

            ImageView closeButton = dialog.findViewById(R.id.imgClose);
            Button acceptButton = dialog.findViewById(R.id.btnAgree);

            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    requestStoragePermission();
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestStoragePermission() {
        // Uses the activity field, so it needs onCreate to have run first.
        AppHelper.requestStoragePermissions(activity);
    }

    /* ================== Load Full-Screen Ad ================== */
    public void loadInterstitialAd() {
        // Build the ad request
        AdRequest adRequest = new AdRequest.Builder().build();
        // Requested once from bindViews. Until it loads, interstitialAd is null and the click
        // handlers navigate directly.
        InterstitialAd.load(
                this,
                context.getString(R.string.admob_see_all_full_ad), // XML字符串
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("TAG", loadAdError.getMessage());
                        // With no ad, later taps take the direct navigation path.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("TAG", "onAdLoaded");

                        // The callback is attached as soon as the ad loads, so a show from a click
                        // handler always reports back here.
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {

                                    // After the ad closes, the pending target opens, checked in
                                    // order: template first, then the vertical row, then the strip
                                    // category.
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Navigate once the ad is dismissed.
                                        if (selectedTemplate != null) {
                                            openTemplatePreview();
                                        } else if (pendingVerticalIndex != -1) {
                                            openVerticalCategory();
                                        } else if (pendingHorizontalIndex != -1) {
                                            openHorizontalCategory();
                                        }
                                    }

                                    // If the ad cannot be shown, the same pending target opens so
                                    // the tap is not lost.
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Ad failed to show, proceed directly
                                        Log.d("TAG", "The ad failed to show.");
                                        if (selectedTemplate != null) {
                                            openTemplatePreview();
                                        } else if (pendingVerticalIndex != -1) {
                                            openVerticalCategory();
                                        } else if (pendingHorizontalIndex != -1) {
                                            openHorizontalCategory();
                                        }
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // The shown ad is dropped at once, so the click handlers
                                        // take the direct path for later taps.
                                        interstitialAd = null;
                                    }
                                });
                    }
                }
        );
    }
}
