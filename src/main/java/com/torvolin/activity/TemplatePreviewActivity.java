/*
 * Shows a looping video preview of the template passed in the launching intent, and lets the user
 * mark it as a favorite, unlock it when it is premium, and download and unzip its files before
 * opening the editor. onCreate reads the template, then bindViews wires the screen and initPlayer
 * starts playback from the source that createMediaSource builds. A create tap checks storage
 * permission first. A premium template that is still locked goes through showPremiumDialog,
 * loadRewardAd and showRewardAd; any other template goes to openTemplateOrDownload, which either
 * opens CreateVideoActivity or runs DownloadTemplateTask through showDownloadDialog. The flags
 * rewardEarned, waitingForReward, nativeAdShown and downloadCancelled are shared state that these
 * callbacks set and read.
 */
package com.torvolin.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.torvolin.model.TemplateDetails;
import com.torvolin.utils.AppHelper;
import com.torvolin.utils.AppUtils;
import com.torvolin.utils.FavoriteUtils;
import com.torvolin.utils.ZipExtractor;
import com.torvolin.videostatusmaker.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class TemplatePreviewActivity extends AppCompatActivity {
    /**
     * Created anew by each showDownloadDialog call; read by the download task, the native ad
     * listener and onDestroy.
     */
    Dialog downloadDialog;
    CircleProgressBar progressBar;
    /**
     * Rebuilt on each showPremiumDialog call and set to null once a rewarded ad is dismissed.
     */
    Dialog premiumDialog;
    RelativeLayout createLayout;
    ImageView backImage,premiumImage;
    TextView titleText,tryAgainText;
    CardView cardView;
    View noInternetView;
    View bottomLayout;
    /**
     * Set by the cancel button, by a download or extraction exception, or by a failure to parse
     * progress. The download loop reads it to stop copying, and onPostExecute reads it to choose
     * between the success screen and cleanup. Each create tap resets it to false.
     */
    boolean downloadCancelled = false;
    /**
     * When true, back starts HomeActivity and finishes instead of doing the default back
     * behaviour.
     */
    boolean fromNotification = false;
    ConstraintLayout contentLayout;
    private TemplateDetails template;
    /**
     * The zip is written into this cache subdirectory and extracted there. A template counts as
     * downloaded when a folder named after its zip name exists in it.
     */
    String downloadFolder = AppUtils.getCacheSubdir("Template");
    Activity activity;
    private SimpleExoPlayer player;
    /**
     * Starts true because initPlayer sets play-when-ready; the viewall view toggles it.
     */
    private boolean playbackEnabled = true;
    private com.google.android.gms.ads.rewarded.RewardedAd rewardAd;
    /**
     * Held from load until the activity is destroyed; loadNativeAd destroys the previous ad before
     * replacing it.
     */
    private com.google.android.gms.ads.nativead.NativeAd nativeAd;
    /**
     * rewardEarned unlocks a premium template for the rest of this activity's life, and
     * showRewardAd also sets it when no ad was loaded. nativeAdShown records whether the held
     * native ad has been placed in the download dialog.
     */
    boolean rewardEarned = false, nativeAdShown = false;
    LottieAnimationView favoriteAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_template_preview);
        // Keeps the screen awake during preview and download; a failure here is only logged.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.activity = TemplatePreviewActivity.this;
        // Ad SDK setup runs asynchronously with an empty completion callback, and the ad loads
        // later in this class do not wait for it.
        MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
            }
        });
        try {
            this.fromNotification = getIntent().getBooleanExtra("isNotification", false);
            this.template = (TemplateDetails) getIntent().getSerializableExtra("template");
            // Without a template nothing can be shown, so the user is sent home. The return skips
            // bindViews and recordView, which both read the template.
            if (this.template == null) {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                return;
            }
            bindViews();
            // Offline, no player is created here. The try-again handler wired in bindViews calls
            // initPlayer later, so player can stay null until then, and showPremiumDialog checks
            // for that.
            if (AppHelper.isNetworkAvailable()) {
                initPlayer();
            } else {
                this.noInternetView.setVisibility(View.VISIBLE);
                this.contentLayout.setVisibility(View.GONE);
            }
            FavoriteUtils.recordView(activity, this.template.getId());
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }


    }


    /**
     * Requests one native ad for the download dialog. If the dialog is already showing and holds
     * no ad yet, the loaded ad is displayed at once; otherwise it is kept in nativeAd so
     * showDownloadDialog can display it when the dialog opens. initPlayer's ready callback calls
     * this only when no ad is held and the template folder is not yet in the cache.
     */
    private void loadNativeAd() {
        String adUnitId = activity.getString(R.string.admob_download_native_ad);
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this, adUnitId);
        builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd) {
                // An ad that arrives after the activity is gone or is being recreated would never
                // be displayed, so it is destroyed. isDestroyed needs API 17, so older devices
                // check only the other two conditions.
                boolean isAlive = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    isAlive = !TemplatePreviewActivity.this.isDestroyed();
                }
                if (!isAlive || isFinishing() || isChangingConfigurations()) {
                    unifiedNativeAd.destroy();
                    return;
                }
                // The earlier ad is destroyed before the field is replaced, so at most one native
                // ad is held.
                if (TemplatePreviewActivity.this.nativeAd != null) {
                    TemplatePreviewActivity.this.nativeAd.destroy();
                }
                Log.e("Native Ad Loaded","-->yes");
                // Show the ad right away if the download dialog is open, otherwise keep it for later
                if (!nativeAdShown && downloadDialog != null && downloadDialog.isShowing()) {
                    nativeAdShown = true;
                    nativeAd = unifiedNativeAd;
                    downloadDialog.findViewById(R.id.llNativeAdLayout).setVisibility(View.VISIBLE);
                    // The inflated ad_unified layout is bound before it is added, and it replaces
                    // whatever the container already held.
                    FrameLayout frameLayout =
                            downloadDialog.findViewById(R.id.frame_ad_container);
                    NativeAdView adView = (NativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified, null);
                    bindNativeAdView(unifiedNativeAd, adView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                } else {
                    nativeAd = unifiedNativeAd;
                }
            }
        });

        // Ad video plays with sound from the start.
        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(false);
        VideoOptions videoOptions = videoOptionsBuilder.build();

        com.google.android.gms.ads.nativead.NativeAdOptions.Builder adOptionsBuilder = new com.google.android.gms.ads.nativead.NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        com.google.android.gms.ads.nativead.NativeAdOptions adOptions = adOptionsBuilder.build();

        builder.withNativeAdOptions(adOptions);

        // A failed load only builds a description string and leaves nativeAd null, so a later
        // STATE_READY from the player can start another request.
        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError adError) {
                String error = String.format(
                        "domain: %s, code: %d, message: %s",
                        adError.getDomain(),
                        adError.getCode(),
                        adError.getMessage());
            }
        };

        builder.withAdListener(adListener);

        // A default request with no targeting extras.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        com.google.android.gms.ads.AdLoader adLoader = builder.build();
        adLoader.loadAd(adRequest);
    }

    /**
     * Registers each asset view of the inflated layout with the NativeAdView, fills the views from
     * the ad, then attaches the ad. Headline and media are always set, and every other asset is
     * hidden when the ad leaves it null. The icon uses GONE so its space collapses; the other
     * assets use INVISIBLE and keep their place in the layout.
     */
    private void bindNativeAdView(com.google.android.gms.ads.nativead.NativeAd nativeAd, NativeAdView adView) {

        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // Hide the assets the ad doesn't provide.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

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

        // The ad is attached last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController vc = nativeAd.getMediaContent().getVideoController();

        // Only ads with video content get lifecycle callbacks, and the end callback does nothing
        // beyond the default.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        releasePlayer();
        this.rewardAd = null;
        if (downloadDialog != null && downloadDialog.isShowing()) downloadDialog.dismiss();
        super.onDestroy();
    }


    /**
     * Releases the player but keeps the field set, so the released instance stays referenced until
     * initPlayer replaces it. Exceptions are logged.
     */
    private final void releasePlayer() {
        try {
            if (this.player != null) {
                this.player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a loaded ad, the ad is shown. The reward callback sets rewardEarned and hides the
     * premium badge, and the dismiss callback installed in loadRewardAd then continues to
     * openTemplateOrDownload. With no loaded ad, the template is unlocked without watching and the
     * create flow continues at once.
     */
    private void showRewardAd() {
        if (this.rewardAd != null) {
            Log.e("Show Reward Ad","-->rewardshow");
            // This listener only records the reward; the step to the template is left to the
            // dismiss callback, so it runs after the ad has closed.
            this.rewardAd.show(activity, new OnUserEarnedRewardListener() {
                public void onUserEarnedReward(RewardItem rewardItem) {
                    rewardEarned = true;
                    premiumImage.setVisibility(View.GONE);
                }
            });
            // The return keeps the unlock path below from running while the ad is on screen.
            return;
        }
        Log.e("Show Reward Ad","-->createVideo");
        rewardEarned = true;
        openTemplateOrDownload();
    }

    /**
     * Builds the progress dialog, pauses the preview, puts any held native ad into the dialog and
     * starts DownloadTemplateTask, whose onPreExecute shows the dialog. Offline, only a toast
     * appears; the dialog is built but never shown.
     */
    private void showDownloadDialog() {
        downloadDialog = new Dialog(this);
        // FEATURE_NO_TITLE removes the dialog title bar, and the transparent background lets the
        // layout draw its own shape.
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.dialog_download_video_process);
        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches and back do not close it, so closing mid-download goes through
        // bt_cancel, which sets the cancel flag first.
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancelable(false);

        // Shared with onProgressUpdate and replaced for each new dialog.
        progressBar = downloadDialog.findViewById(R.id.progress_download_video);
        if (this.player != null) {
            this.player.pause();
        }
        if (nativeAd != null) {
            Log.e("Native Ad Loaded","-->Display");
            nativeAdShown = true;
            downloadDialog.findViewById(R.id.llNativeAdLayout).setVisibility(View.VISIBLE);
            FrameLayout frameLayout =
                    downloadDialog.findViewById(R.id.frame_ad_container);
            NativeAdView adView = (NativeAdView) getLayoutInflater()
                    .inflate(R.layout.ad_unified, null);
            frameLayout.removeAllViews();
            bindNativeAdView(nativeAd, adView);
            frameLayout.addView(adView);
        } else {
            // Clearing the flag lets loadNativeAd's listener show an ad that arrives while this
            // dialog is open.
            nativeAdShown = false;
            Log.e("Native Ad Loaded","-->No");
        }
        downloadDialog.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The download loop checks this flag after each read and leaves the loop;
                // onPostExecute then takes the cleanup branch.
                TemplatePreviewActivity.this.downloadCancelled = true;
                downloadDialog.cancel();
            }
        });
        if (AppHelper.isNetworkAvailable()) {
            // The task receives only the zip URL; the output paths come from the activity's
            // fields.
            new DownloadTemplateTask().execute(new String[]{this.template.getZipUrl()});
        } else {
            Toast.makeText(activity, "No Internet Connection!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads the template zip in the background, reports percent progress, extracts the archive
     * and deletes the zip, then updates or closes the dialog on the main thread. It returns null
     * every time, so success or failure is signalled only through downloadCancelled.
     */
    class DownloadTemplateTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                // The instrumented connection is used only to read the content length; the bytes
                // come from a second stream that openStream opens on the same URL.
                URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                int lengthOfFile = connection.getContentLength();

                InputStream input = new BufferedInputStream(
                        FirebasePerfUrlConnection.openStream(url),
                        8192);
                OutputStream output = new FileOutputStream(TemplatePreviewActivity.this.downloadFolder + TemplatePreviewActivity.this.template.getZipName() + ".zip");
                // Copies 1 KB at a time from an 8 KB buffered stream and flushes after each chunk.
                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int count = input.read(data);
                    if (count != -1) {
                        total += count;
                        // The cancel check runs after total is updated but before the write, so
                        // the chunk just read is not written when the download is cancelled.
                        if (TemplatePreviewActivity.this.downloadCancelled) {
                            break;
                        }
                        // Progress is the integer percent of bytes received over the reported
                        // length. For a 2,000,000-byte file with 500,000 bytes read, 100 * 500000
                        // / 2000000 = 25. The product is computed as a long before the int cast.
                        publishProgress(new String[]{"" + ((int) ((100 * total) / lengthOfFile))});
                        output.write(data, 0, count);
                        output.flush();
                    } else {
                        break;
                    }
                }
                // The streams are closed before extraction so the zip is complete on disk. After a
                // cancel, extraction and zip deletion still run, and onPostExecute then deletes
                // the downloadFolder/zipName folder if it exists.
                output.close();
                input.close();
                new ZipExtractor(TemplatePreviewActivity.this.downloadFolder + File.separator + TemplatePreviewActivity.this.template.getZipName() + ".zip", TemplatePreviewActivity.this.downloadFolder).unzip();
                AppUtils.deleteFile(TemplatePreviewActivity.this.downloadFolder + File.separator + TemplatePreviewActivity.this.template.getZipName() + ".zip");
            } catch (Exception e) {
                // Any I/O or extraction failure is recorded as a cancel, so onPostExecute cleans
                // up instead of offering NEXT.
                downloadCancelled = true;
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            try {
                // Values above 100 are clamped to 100; they appear when more bytes arrive than the
                // reported length. A parse failure marks the download cancelled.
                if (Integer.parseInt(progress[0]) <= 100) {
                    TemplatePreviewActivity.this.progressBar.setProgress(Integer.parseInt(progress[0]));
                } else {
                    TemplatePreviewActivity.this.progressBar.setProgress(100);
                }
            } catch (Exception e) {
                downloadCancelled = true;
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // On success the same dialog becomes a completion screen. The title changes, bt_cancel
            // turns into NEXT with a new handler that opens the editor, the progress bar gives way
            // to the completion animation, and imgClose appears so the user can close without
            // continuing.
            if (!TemplatePreviewActivity.this.downloadCancelled) {
                try {
                    ((TextView) TemplatePreviewActivity.this.downloadDialog.findViewById(R.id.tv_title)).setText("Downloaded Successfully.");
                    ((Button) TemplatePreviewActivity.this.downloadDialog.findViewById(R.id.bt_cancel)).setText(" NEXT ");
                    TemplatePreviewActivity.this.downloadDialog.findViewById(R.id.progress_download_video).setVisibility(View.GONE);
                    LottieAnimationView lottieAnimationView = TemplatePreviewActivity.this.downloadDialog.findViewById(R.id.lottiDownloadCompleted);
                    lottieAnimationView.setVisibility(View.VISIBLE);
                    lottieAnimationView.playAnimation();

                    TemplatePreviewActivity.this.downloadDialog.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // Destroys the ad and empties its container before dismissing, then
                            // opens CreateVideoActivity with the template. Unlike
                            // openTemplateOrDownload, no identification extra is added.
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            if (downloadDialog != null && downloadDialog.isShowing()) {
                                FrameLayout adLayout = downloadDialog.findViewById(R.id.frame_ad_container);
                                adLayout.removeAllViews();
                                downloadDialog.dismiss();
                            }
                            TemplatePreviewActivity.this.startActivity(new Intent(TemplatePreviewActivity.this, CreateVideoActivity.class).putExtra("template", TemplatePreviewActivity.this.template));
                        }
                    });
                    TemplatePreviewActivity.this.downloadDialog.findViewById(R.id.imgClose).setVisibility(View.VISIBLE);
                    // Closes the dialog without opening the editor. The extracted template stays
                    // in the cache, so a later create tap opens it directly through
                    // openTemplateOrDownload.
                    TemplatePreviewActivity.this.downloadDialog.findViewById(R.id.imgClose).setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            if (downloadDialog != null && downloadDialog.isShowing()) {
                                FrameLayout adLayout = downloadDialog.findViewById(R.id.frame_ad_container);
                                adLayout.removeAllViews();
                                downloadDialog.dismiss();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // On a cancelled or failed download, the dialog is closed after its ad
                    // container is emptied, if it is still open.
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        FrameLayout adLayout = downloadDialog.findViewById(R.id.frame_ad_container);
                        adLayout.removeAllViews();
                        downloadDialog.dismiss();
                    }
                    // Remove a partly extracted template after a cancelled or failed download
                    if (new File(TemplatePreviewActivity.this.downloadFolder + File.separator + TemplatePreviewActivity.this.template.getZipName()).exists()) {
                        // openTemplateOrDownload checks only that this folder exists, so a partial
                        // folder left here would be opened as if complete.
                        AppUtils.deleteRecursively(new File(TemplatePreviewActivity.this.downloadFolder + File.separator + TemplatePreviewActivity.this.template.getZipName()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Pauses or resumes the preview, and both branches hide the pause control and the
     * tap-to-preview hint. playbackEnabled is flipped before the call, so the first tap after
     * start turns it from true to false and pauses.
     */
    private void applyPlaybackState(boolean playbackEnabled) {
        if (!playbackEnabled) {
            ((View) findViewById(R.id.exo_pause)).setVisibility(View.GONE);
            ((View) findViewById(R.id.txtTaptoPreview)).setVisibility(View.GONE);
            this.player.pause();
            return;
        }
        this.player.play();
        ((View) findViewById(R.id.exo_pause)).setVisibility(View.GONE);
        ((View) findViewById(R.id.txtTaptoPreview)).setVisibility(View.GONE);
    }

    /**
     * A template counts as downloaded when a folder named after its zip name exists in the
     * Template cache. In that case the editor opens with identification set to "Template";
     * otherwise the download dialog starts.
     */
    private void openTemplateOrDownload() {
        if (new File(AppUtils.getCacheSubdir("Template") + File.separator + TemplatePreviewActivity.this.template.getZipName()).exists()) {
            startActivity(new Intent(TemplatePreviewActivity.this, CreateVideoActivity.class).putExtra("template", TemplatePreviewActivity.this.template).putExtra("identification", "Template"));
        } else {
            showDownloadDialog();
        }
    }

    /**
     * Looks up the views, shows the favorite and premium state, sizes the preview card and wires
     * the click handlers. It reads template, so onCreate calls it only after the null check; any
     * exception finishes the activity.
     */
    private void bindViews() {
        try {
            this.backImage = findViewById(R.id.backImg);
            this.createLayout = findViewById(R.id.createRL);
            this.titleText = findViewById(R.id.videoNameTxt);
            this.cardView = findViewById(R.id.cvmain);
            this.contentLayout = findViewById(R.id.clmainvideo);
            this.noInternetView = findViewById(R.id.llyNoInternet);
            this.bottomLayout = findViewById(R.id.llbottom);
            this.tryAgainText = findViewById(R.id.txtTryAgain);
            this.premiumImage = findViewById(R.id.imgPremium);
            this.favoriteAnimation = findViewById(R.id.lottieFavorite);
            this.favoriteAnimation.setVisibility(View.VISIBLE);
            // Frame 200 is the resting frame for a favorite and frame 20 for a non-favorite; the
            // click handler uses the same two frames.
            if (FavoriteUtils.isFavorite(activity, template.getId())) {
                favoriteAnimation.setFrame(200);
            } else {
                favoriteAnimation.setFrame(20);
            }
            // Removing a favorite snaps the animation to frame 20. Adding one plays the animation
            // at 1.5x speed, stores the favorite, and settles on frame 200 when the animation
            // ends.
            this.favoriteAnimation.setOnClickListener(v -> {
                try {
                    if (FavoriteUtils.isFavorite(activity, template.getId())) {
                        FavoriteUtils.removeFavorite(activity, template.getId());
                        favoriteAnimation.setFrame(20);
                        favoriteAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                favoriteAnimation.setFrame(20);
                            }
                        });
                    } else {
                        favoriteAnimation.setSpeed(1.5f);
                        favoriteAnimation.playAnimation();
                        FavoriteUtils.addFavorite(activity, template.getId());
                        favoriteAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                favoriteAnimation.setFrame(200);
                            }
                        });
                    }
                    // The broadcast carries the template id. When the launching intent had them,
                    // it also carries the position and row_position the preview was opened from.
                    Intent intent = new Intent("com.torvolin.statusmaker.activity.BROADCAST_FAVORITE");
                    if (getIntent().hasExtra("position")) {
                        intent.putExtra("position", getIntent().getIntExtra("position", -1));
                    }
                    if (getIntent().hasExtra("row_position")) {
                        intent.putExtra("row_position", getIntent().getIntExtra("row_position", -1));
                    }
                    intent.putExtra("template_id", template.getId());
                    intent.setAction("com.torvolin.statusmaker.activity.BROADCAST_FAVORITE");
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // A null isPremium counts as free here; the badge shows only for "1", compared without
            // regard to case.
            if (this.template.getIsPremium() != null && this.template.getIsPremium().equalsIgnoreCase("1")) {
                this.premiumImage.setVisibility(View.VISIBLE);
            }
            this.premiumImage.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    TemplatePreviewActivity.this.showPremiumDialog();
                }
            });
            // Retry acts only when the network is back. It builds the player that onCreate skipped
            // and swaps the no-internet view for the content.
            this.tryAgainText.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (AppHelper.isNetworkAvailable()) {
                        TemplatePreviewActivity.this.initPlayer();
                        TemplatePreviewActivity.this.noInternetView.setVisibility(View.GONE);
                        TemplatePreviewActivity.this.bottomLayout.setVisibility(View.VISIBLE);
                        TemplatePreviewActivity.this.contentLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Size the preview card to the template's width:height ratio
            androidx.constraintlayout.widget.ConstraintSet cs = new androidx.constraintlayout.widget.ConstraintSet();
            cs.clone(this.contentLayout);
            // For a 1080 by 1920 template the ratio string is "1080:1920", so the card keeps a
            // 9:16 portrait shape inside contentLayout.
            cs.setDimensionRatio(this.cardView.getId(), this.template.getWidth() + ":" + this.template.getHeight());
            cs.applyTo(this.contentLayout);

            if (this.template.getTitle() != null) {
                this.titleText.setText(this.template.getTitle());
                // Selecting the title lets a TextView set to marquee in the layout scroll a long
                // name.
                this.titleText.setSelected(true);
            }
            findViewById(R.id.viewall).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    TemplatePreviewActivity.this.playbackEnabled = !TemplatePreviewActivity.this.playbackEnabled;
                    TemplatePreviewActivity.this.applyPlaybackState(TemplatePreviewActivity.this.playbackEnabled);
                }
            });
            this.createLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The flag is reset on each attempt so that an earlier cancel does not stop
                    // the next download.
                    downloadCancelled = false;
                    // Storage permission is checked first. When it is missing,
                    // onRequestPermissionsResult continues the flow after the user answers.
                    if (AppHelper.hasPermissions(TemplatePreviewActivity.this.getApplicationContext(), AppUtils.getStoragePermissions())) {
                        // Premium templates need a watched reward ad first
                        if (TemplatePreviewActivity.this.template.getIsPremium().equalsIgnoreCase("1") && !rewardEarned) {
                            TemplatePreviewActivity.this.showPremiumDialog();
                            return;
                        } else {
                            TemplatePreviewActivity.this.openTemplateOrDownload();
                            return;
                        }
                    } else {
                        AppHelper.requestStoragePermissions(TemplatePreviewActivity.this);
                        return;
                    }
                }
            });
            this.backImage.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    TemplatePreviewActivity.this.onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }


    /**
     * Replaces any existing player with a new one bound to the PlayerView, prepares it with the
     * template video looping, and starts playback once it is ready. Its listener prepares again
     * after an error, and on a ready state with no held ad it starts the native ad load for the
     * download dialog. onCreate and the retry handler call it.
     */
    private final void initPlayer() {
        // Releasing first means a retry does not leave an old player running.
        if (this.player != null) {
            this.player.release();
        }
        this.player = new SimpleExoPlayer.Builder(this).build();
        PlayerView playerView = findViewById(R.id.pv_video_player);
        if (playerView != null) {
            playerView.setPlayer(this.player);
        }
        final MediaSource mediaSource = createMediaSource();
        // If the source cannot be built, the player is still created and set to play, but it has
        // nothing to play.
        if (mediaSource != null) {
            final SimpleExoPlayer preparedPlayer = this.player;
            if (preparedPlayer != null) {
                // LoopingMediaSource built without a count repeats the clip indefinitely.
                preparedPlayer.prepare(new LoopingMediaSource(mediaSource));
                preparedPlayer.addListener(new Player.EventListener() {
                    @Override
                    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                        Log.e("Player  playWhenReady", "---->" + playWhenReady);
                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        error.printStackTrace();
                        // Each playback error prepares the player again with its current source,
                        // so playback is retried.
                        preparedPlayer.prepare();
                        Log.e("Player Error", "---->" + error.getMessage());
                    }

                    @Override
                    public void onPlaybackStateChanged(int state) {
                        Log.e("Player  onPlaybackStateChanged", "---->" + state);
                        // STATE_READY can fire more than once, so the nativeAd null check keeps the
                        // ad from being loaded twice.
                        if (state == Player.STATE_READY) {
                            Log.e("Player  Ready", "---->" + state);
                            // Preload an ad for the download dialog when the template isn't downloaded yet
                            if (nativeAd == null && !new File(AppUtils.getCacheSubdir("Template") + File.separator + template.getZipName()).exists()) {
                                loadNativeAd();
                            }
                        }
                    }
                });
            }
        }
        if (this.player != null) {
            // The player starts once it has buffered, and the pause control and the hint are
            // hidden to match.
            this.player.setPlayWhenReady(true);
            ((View) findViewById(R.id.exo_pause)).setVisibility(View.GONE);
            ((View) findViewById(R.id.txtTaptoPreview)).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a progressive source for the template video. It uses the remote URL unless the
     * extracted template folder contains output.mp4, in which case that local file is played. It
     * returns null on any failure, which initPlayer checks.
     */
    private final MediaSource createMediaSource() {
        try {
            com.google.android.exoplayer2.upstream.DefaultDataSourceFactory dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, "sample");
            String videoPath = this.template.getVideoUrl();
            // Prefer the locally rendered preview when it exists
            if (new File(AppUtils.getCacheSubdir("Template") + File.separator + this.template.getZipName() + File.separator + "output.mp4").exists())
                videoPath = AppUtils.getCacheSubdir("Template") + File.separator + this.template.getZipName() + File.separator + "output.mp4";
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoPath));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the rewarded ad that unlocks premium templates. On load it installs a full-screen
     * callback and, if the user already tapped to watch, shows the ad at once. Dismissal clears
     * the waiting flag, closes the premium dialog, drops the used ad, and continues to the
     * template only when the reward was earned. A failure to show continues to the template
     * anyway.
     */
    private void loadRewardAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        com.google.android.gms.ads.rewarded.RewardedAd.load(
                this,
                this.getApplicationContext()
                        .getString(R.string.admob_unlock_premium),
                adRequest,
                new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
                    String tag = "rewardAd";

                    @Override
                    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                        Log.d(tag, loadAdError.getMessage());
                        // A failed load leaves rewardAd null, so the next showPremiumDialog call
                        // starts another load.
                        rewardAd = null;
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd ad) {
                        rewardAd = ad;
                        Log.d(tag, "Ad was loaded.");

                        rewardAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(tag, "Ad was dismissed.");
                                waitingForReward = false;
                                if (premiumDialog != null && premiumDialog.isShowing()) {
                                    premiumDialog.dismiss();
                                    premiumDialog = null;
                                }
                                // A rewarded ad can be shown only once, so the reference is
                                // dropped and the next premium dialog loads a fresh ad.
                                rewardAd = null;
                                if (rewardEarned) {
                                    openTemplateOrDownload();
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                Log.e("Show Reward Ad","-->adError"+"->"+adError.getMessage());
                                // If the ad cannot be displayed, the create flow continues without
                                // a reward.
                                openTemplateOrDownload();
                            }

                        });
                        // The user already asked for the ad while it was loading
                        if (waitingForReward) {
                            showRewardAd();
                        }
                    }
                });
    }

    /**
     * Set when the user taps watch before the ad has loaded; onAdLoaded then shows the ad, and its
     * dismissal clears the flag.
     */
    private boolean waitingForReward = false;

    /**
     * Opens the unlock dialog, and first starts an ad load if no ad is held so the load can finish
     * while the dialog is open. With a loaded ad, the watch button shows it at once. Otherwise the
     * button sets waitingForReward and reveals the spinner, and loadRewardAd shows the ad when it
     * arrives.
     */
    public void showPremiumDialog() {
        if (rewardAd == null) {
            loadRewardAd();
        }
        // When offline at start initPlayer was never run, so there is no player to pause.
        if (this.player != null) this.player.pause();
        this.premiumDialog = new Dialog(this);
        this.premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.premiumDialog.setContentView(R.layout.dialog_layout_premium);
        this.premiumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Unlike the download dialog, this one closes on an outside touch or back, which leaves
        // the template locked.
        this.premiumDialog.setCanceledOnTouchOutside(true);
        this.premiumDialog.setCancelable(true);
        this.premiumDialog.show();
        // The spinner starts hidden and appears only while the user waits for the ad.
        premiumDialog.findViewById(R.id.pbLoadVideoAd).setVisibility(View.GONE);
        ImageView imgClose = this.premiumDialog.findViewById(R.id.imgClose);
        RelativeLayout closeLayout = this.premiumDialog.findViewById(R.id.cv_yes);
        imgClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                TemplatePreviewActivity.this.premiumDialog.dismiss();
            }
        });
        closeLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // With a loaded ad, the dialog closes before the ad covers the screen.
                if (rewardAd != null) {
                    premiumDialog.dismiss();
                    showRewardAd();
                } else {
                    waitingForReward = true;
                    premiumDialog.findViewById(R.id.pbLoadVideoAd).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The player is released before leaving. When the screen was opened from a notification, back
     * starts HomeActivity and finishes instead of the default back behaviour.
     */
    public void onBackPressed() {
        releasePlayer();
        if (this.fromNotification) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (this.player != null) {
                this.player.setPlayWhenReady(false);
            }
            if (isFinishing()) {
                releasePlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Handles the storage permission result for request code 1003. When permission is granted, the
     * flow resumes where the create handler would be: a free or already unlocked template is
     * opened or downloaded, and a locked premium one shows the unlock dialog.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1003) {
            // An empty result means the request was interrupted. Both it and a denial show the
            // toast.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Please allow app to access storage!", Toast.LENGTH_LONG).show();
            } else if (!TemplatePreviewActivity.this.template.getIsPremium().equalsIgnoreCase("1") || rewardEarned) {
                TemplatePreviewActivity.this.openTemplateOrDownload();
            } else {
                TemplatePreviewActivity.this.showPremiumDialog();
            }
        }
    }
}
