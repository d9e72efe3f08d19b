/*
 * Shows a rendered video whose template arrives in the launching intent, loops it in an ExoPlayer
 * preview, and offers buttons that hand the file to other apps through ACTION_SEND intents
 * carrying a FileProvider URI. The Instagram button goes through InstaSquareVideoActivity instead,
 * and the outcome returns as a BR_INSTA_CROP broadcast whose receiver starts the actual Instagram
 * share. An interstitial ad is loaded at creation and shown either on returning from a share
 * (request code 1) or from the home button, where the ad's dismiss or failure callback then
 * navigates home. The player is released when the activity finishes.
 */
package com.torvolin.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.ads.AdRequest;
import com.google.android.play.core.review.ReviewInfo;
import com.torvolin.AppController;
import com.torvolin.listener.OnItemSelectListener;
import com.torvolin.model.TemplateDetails;
import com.torvolin.network.PostRequestTask;
import com.torvolin.utils.AppHelper;
import com.torvolin.utils.AppUtils;
import com.torvolin.videostatusmaker.R;

import java.io.File;
import java.util.HashMap;

public class ShareVideoActivity extends AppCompatActivity implements View.OnClickListener, OnItemSelectListener {

    private SimpleExoPlayer player;
    private com.torvolin.model.TemplateDetails template;
    Intent shareIntent;
    Activity activity;
    Uri videoUri;
    private BroadcastReceiver receiver;
    private LinearLayout whatsappLayout, instagramLayout, facebookLayout, otherLayout,rateUsLayout;
    ConstraintLayout mainVideoLayout;
    CardView cardView;
    TextView videoNameText, tapToPreviewText;
    ImageView backButton,homeButton;
    /**
     * Starts true so initPlayer begins playback automatically; every share button sets it false.
     */
    boolean previewPlaying = true;
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    /**
     * Set only by the home button; the ad callbacks navigate home only when it is true, so an ad
     * shown after a share returns leaves the user on this screen.
     */
    boolean homeRequested = false;

    public ShareVideoActivity() {
        // The returned value is not kept; the call is made only for whatever it does inside
        // AppUtils.
        AppUtils.getCacheSubdir("Template");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share_view);
        try {
            // Keeps the display awake while the preview loops.
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.activity = this;
        // The caller must supply a non-null template under the "template" extra, because the next
        // line dereferences it to build the shareable URI.
        this.template = (com.torvolin.model.TemplateDetails) getIntent().getSerializableExtra("template");
        // This URI is reused by the Facebook, WhatsApp and Other share branches, while the two
        // Instagram methods build their own from getPackageName() + ".provider".
        videoUri = FileProvider.getUriForFile(this, "com.torvolin.videostatusmaker.provider", new File(template.getVideoPath()));

        // A missing "export" extra defaults to true, so usage is reported unless the caller
        // explicitly passes false and the template has an id.
        if (getIntent().getBooleanExtra("export", true) && template != null && template.getId() != null)
            reportTemplateUsage(template.getId());

        loadInterstitialAd();
        initViews();
        initPlayer();

        // When the broadcast carries ShareToFeeds=true, the copy in the Downloads app folder is
        // shared after a 500 ms delay; otherwise the original video path is shared right away.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null)
                    return;
                if (intent.getBooleanExtra("ShareToFeeds", false)) {
                    new Handler().postDelayed(() -> shareSavedVideoToInstagram(), 500);
                } else
                    shareVideoToInstagram();
            }
        };
        // Registered for the activity's whole lifetime and unregistered in onDestroy, so it still
        // receives the broadcast while InstaSquareVideoActivity is in front.
        registerReceiver(receiver, new IntentFilter("com.torvolin.statusmaker.BR_INSTA_CROP"));
    }

    /**
     * Shares the copy under getSaveDirectory; since that path ends with a separator, a video named
     * clip.mp4 resolves to Downloads/<app_name>/clip.mp4.
     */
    private void shareSavedVideoToInstagram() {
        File sourceFile = new File(getSaveDirectory(activity) + template.getVideoName());
        Intent shareIntent = new Intent();
        shareIntent.setType("video/*");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setAction(Intent.ACTION_SEND);
        Uri fileUri = FileProvider.getUriForFile(activity, getPackageName() + ".provider", sourceFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.setPackage("com.instagram.android");
        // Request code 100 is ignored by onActivityResult, so returning from this share does not
        // trigger the interstitial.
        startActivityForResult(Intent.createChooser(shareIntent,
                activity.getResources().getString(R.string.app_name)),
                100);
    }

    /**
     * Does nothing without a network connection; otherwise builds the parameter map with the
     * endpoint URL and template id and hands it to PostRequestTask with request code 105 and this
     * activity.
     */
    private void reportTemplateUsage(String templateId) {
        if (AppHelper.isNetworkAvailable()) {

            HashMap<String, String> params = new HashMap<>();
            params.put("url", AppUtils.ApiEndpoints.incrementCreatedCountUrl);
            params.put("template_id", templateId);

            PostRequestTask mPostRequestTask = new PostRequestTask(getApplicationContext(),
                    AppUtils.defaultIndex, params, 105, ShareVideoActivity.this);
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.backImg);
        homeButton = (ImageView) findViewById(R.id.imgHome);
        RelativeLayout headerTopbar = findViewById(R.id.createRL);
        videoNameText = (TextView) findViewById(R.id.videoNameTxt);
        LinearLayout saveVideoLayout = (LinearLayout) findViewById(R.id.llySaveVideo);
        rateUsLayout = (LinearLayout) findViewById(R.id.llyRateUs);
        mainVideoLayout = (ConstraintLayout) findViewById(R.id.clmainvideo);
        cardView = (CardView) findViewById(R.id.cvmain);
        tapToPreviewText = findViewById(R.id.txtTaptoPreview);

        videoNameText.setText(template.getVideoName());

        homeButton.setVisibility(View.VISIBLE);
        tapToPreviewText.setVisibility(View.GONE);

        // Constrains the card to the video's aspect ratio, e.g. width 720 and height 1280 give the
        // ratio string "720:1280", so the preview frame matches the clip's shape.
        androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
        constraintSet.clone(mainVideoLayout);
        constraintSet.setDimensionRatio(cardView.getId(), template.getWidth() + ":" + template.getHeight());
        constraintSet.applyTo(mainVideoLayout);

        backButton.setOnClickListener(v -> onBackPressed());

        // Pauses first so the video does not keep playing behind the review sheet or store page;
        // the showInAppReview flag chooses the in-app review flow, otherwise the store listing
        // opens, and any failure shows a toast.
        rateUsLayout.setOnClickListener(v -> {
            try {
                AppHelper.logAnalyticsEvent(this, "click_rateus_share_video");
                pausePlayback();
                if (AppController.showInAppReview) {
                    requestInAppReview();
                } else {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torvolin.videostatusmaker"));
                    startActivity(marketIntent);
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                        "Unable to Connect Try Again...", Toast.LENGTH_LONG)
                        .show();
                e.printStackTrace();
            }
        });

        findViewById(R.id.viewall).setOnClickListener(view -> {
            // Sets the flag to the opposite of the player's own state and passes it, so each tap
            // alternates between play and pause even after the preview was paused elsewhere.
            ShareVideoActivity.this.setPreviewPlaying(previewPlaying = !player.getPlayWhenReady());
        });

        // Playback pauses and the flag is set before showing the ad, because navigation then
        // happens in the ad's dismiss or failure callback; with no loaded ad it navigates
        // directly.
        homeButton.setOnClickListener(view -> {
            player.pause();
            homeRequested = true;
            if (interstitialAd != null) {
                interstitialAd.show(activity);
            } else {
                goToHome();
            }
        });

        whatsappLayout = (LinearLayout) findViewById(R.id.llWhatsapp);
        instagramLayout = (LinearLayout) findViewById(R.id.llInstagram);
        facebookLayout = (LinearLayout) findViewById(R.id.llFacebook);
        otherLayout = (LinearLayout) findViewById(R.id.llOther);

        // All four share rows route to onClick, which dispatches on the view id.
        whatsappLayout.setOnClickListener(ShareVideoActivity.this);
        instagramLayout.setOnClickListener(ShareVideoActivity.this);
        facebookLayout.setOnClickListener(ShareVideoActivity.this);
        otherLayout.setOnClickListener(ShareVideoActivity.this);
    }

    /**
     * The plain file path parses to a scheme-less Uri, which DefaultDataSource reads as a local
     * file.
     */
    private MediaSource createMediaSource() {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "sample");
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(template.getVideoPath()));
    }

    /**
     * Any exception during setup is printed and swallowed, so the screen still opens without a
     * working preview.
     */
    private void initPlayer() {
        try {
            this.player = new SimpleExoPlayer.Builder(this).build();

            PlayerView playerView = (PlayerView) findViewById(R.id.pv_video_player);
            if (playerView != null) {
                playerView.setPlayer(this.player);
            }

            MediaSource mediaSource = createMediaSource();
            if (mediaSource != null && this.player != null) {
                // Wrapping in LoopingMediaSource repeats the clip indefinitely.
                this.player.prepare(new LoopingMediaSource(mediaSource));
                player.addListener(new Player.EventListener() {
                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        error.printStackTrace();
                        releasePlayer();
                        Log.e("Player Error(Share)", "---->" + error.getMessage());
                    }
            });
            }
            // Autoplay happens only while previewPlaying is still true, which is the case on first
            // creation.
            if (player != null && previewPlaying) {
                player.setPlayWhenReady(true);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a successful request the review flow launches and the flag clears only when that flow
     * also succeeds; a failed request clears it at once, so later Rate Us taps open the store
     * instead.
     */
    private void handleReviewInfo(com.google.android.play.core.review.ReviewManager manager, com.google.android.gms.tasks.Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = task.getResult();
            com.google.android.gms.tasks.Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(flowTask -> {
                if (flowTask.isSuccessful()) {
                    AppController.showInAppReview = false;
                }
            });
        } else {
            AppController.showInAppReview = false;
        }
    }

    /**
     * Both the request and the flow are asynchronous Play Core tasks, so handleReviewInfo runs
     * later on completion, not inside this call.
     */
    private void requestInAppReview() {
        com.google.android.play.core.review.ReviewManager manager = com.google.android.play.core.review.ReviewManagerFactory.create(this);
        com.google.android.gms.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            handleReviewInfo(manager, task);
        });
    }

    /**
     * Hides the exo_pause control before pausing, matching what setPreviewPlaying does.
     */
    private void pausePlayback() {
        findViewById(R.id.exo_pause).setVisibility(View.GONE);
        player.pause();
    }

    /**
     * Both branches hide the exo_pause control and the tap-to-preview text; only the player call
     * differs.
     */
    private void setPreviewPlaying(boolean play) {
        if (!play) {
            this.findViewById(R.id.exo_pause).setVisibility(View.GONE);
            this.findViewById(R.id.txtTaptoPreview).setVisibility(View.GONE);
            this.player.pause();
        } else {
            this.player.play();
            this.findViewById(R.id.exo_pause).setVisibility(View.GONE);
            this.findViewById(R.id.txtTaptoPreview).setVisibility(View.GONE);
        }
    }

    private void releasePlayer() {
        if (this.player != null) {
            this.player.release();
        }
    }

    /**
     * Shares the original video path, unlike shareSavedVideoToInstagram, and uses request code
     * 100, so no ad follows on return.
     */
    public void shareVideoToInstagram() {
        File sourceFile = new File(template.getVideoPath());
        Intent shareIntent = new Intent();
        shareIntent.setType("video/*");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        shareIntent.setAction(Intent.ACTION_SEND);
        Uri fileUri = FileProvider.getUriForFile(activity, getPackageName() + ".provider", sourceFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.setPackage("com.instagram.android");
        startActivityForResult(Intent.createChooser(shareIntent,
                activity.getResources().getString(R.string.app_name)),
                100);
    }

    /**
     * Creates Downloads/<app_name> when it does not exist and returns it with a trailing
     * separator, so callers append a file name directly.
     */
    public String getSaveDirectory(Context ctx) {
        Environment.getExternalStorageDirectory().toString();
        String localSaveFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        File file = new File(localSaveFolderPath + File.separator + ctx.getResources().getString(R.string.app_name));
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + File.separator;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is used by every share button; homeRequested is false here, so dismissing the ad
        // keeps the user on this screen.
        if (requestCode == 1) {
            if (interstitialAd != null)
                interstitialAd.show(activity);
        }
    }

    /**
     * Each branch first marks the preview as not playing and pauses the player, then launches a
     * share. Facebook and WhatsApp target one package and show a toast when it is missing. Other
     * uses a chooser, so no single package is required. Instagram opens InstaSquareVideoActivity
     * with the path, file name, template and dimensions, and that activity's broadcast drives the
     * final share.
     */
    @Override
    public void onClick(View view) {
        try {
            previewPlaying = false;
            switch (view.getId()) {
                case R.id.llFacebook:
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.setPackage("com.facebook.katana");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    try {
                        startActivityForResult(shareIntent, 1);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(),
                                "Facebook not installed.", Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                case R.id.llInstagram:
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    File sourceFile = new File(template.getVideoPath());
                    System.out.println(sourceFile.getName());
                    String currentFileName = sourceFile.getName();

                    Intent cropIntent = new Intent(activity, InstaSquareVideoActivity.class);
                    cropIntent.putExtra("FilePath", template.getVideoPath());
                    cropIntent.putExtra("FileName", currentFileName);
                    cropIntent.putExtra("template", template);
                    cropIntent.putExtra("width", template.getWidth());
                    cropIntent.putExtra("height", template.getHeight());

                    startActivityForResult(cropIntent, 1);


                    break;
                case R.id.llOther:
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    startActivityForResult(Intent.createChooser(shareIntent, "Share to"), 1);
                    break;
                case R.id.llWhatsapp:
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.setPackage("com.whatsapp");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    try {
                        startActivityForResult(shareIntent, 1);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(),
                                "Whatsapp not installed.", Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering and releasing are wrapped together; any exception is swallowed so teardown
     * always completes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiver);
            releasePlayer();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Playback stops whenever the screen is hidden, but the player is released only when
     * finishing, so returning from a share app resumes with the same player.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (player != null)
            player.setPlayWhenReady(false);
        if (isFinishing())
            releasePlayer();
    }

    /**
     * Selections from OnItemSelectListener are ignored by this screen.
     */
    @Override
    public void onItemSelected(String parentName, int position) {
    }

    /*-------------  Ads Code  -------------*/
    void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        // On failure the field is nulled, so the home button falls back to navigating directly.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, activity.getString(R.string.admob_home_button_full_ad), adRequest,
                new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                        Log.i("TAG", loadAdError.getMessage());
                        ShareVideoActivity.this.interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        ShareVideoActivity.this.interstitialAd = interstitialAd;
                        Log.i("TAG", "onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                if (homeRequested)
                                    goToHome();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                                if (homeRequested)
                                    goToHome();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // The reference is cleared so the ad is not shown a second time.
                                ShareVideoActivity.this.interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }
                });
    }

    /**
     * Starts HomeActivity and finishes this screen so it is not left on the back stack.
     */
    void goToHome() {
        Intent homeIntent = new Intent(ShareVideoActivity.this,
                HomeActivity.class);
        startActivity(homeIntent);
        finish();
    }
}
