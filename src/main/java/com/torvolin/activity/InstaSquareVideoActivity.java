/*
 * Plays a looping preview of the video named by the FilePath extra, and on OK runs an FFmpeg
 * command built from the template to write a new video into the external cache, then offers that
 * file through a share chooser. onCreate reads the intent extras, measures the duration, wires the
 * buttons and starts the player. The OK handler encodes only when the output file is missing;
 * otherwise it shares at once. isProcessing is shared by the tap handler, onResume and
 * onBackPressed, so none of them toggle playback or leave while FFmpeg runs. playerPosition
 * carries the resume point between setPlaying calls.
 */
package com.torvolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.torvolin.AppController;
import com.torvolin.binding.InstaCropVideoDialogBinding;
import com.torvolin.model.TemplateDetails;
import com.torvolin.utils.TemplateCommandBuilder;
import com.torvolin.videostatusmaker.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class InstaSquareVideoActivity extends AppCompatActivity {
    InstaCropVideoDialogBinding binding;
    public SimpleExoPlayer player;
    public boolean isProcessing = false;
    public String filePath, fileName;
    private MediaSource mediaSource;
    private DataSource.Factory mediaDataSourceFactory;
    public Activity activity;
    /**
     * The first onResume after onCreate must not toggle playback, because initializePlayer has
     * already started it; this flag marks that case for onPause and onResume.
     */
    private boolean isFirstResume = true;
    private PlayerView playerView;
    /**
     * Resume point in milliseconds. setPlaying(false) stores it and setPlaying(true) seeks back to
     * it; it is reset to 0 when playback ends so the loop restarts from the beginning.
     */
    public long playerPosition = 0;
    /**
     * Duration in milliseconds from getVideoDuration. It is the divisor for encode progress, so 0
     * turns the percent updates off.
     */
    public long videoDuration = 0;
    /**
     * File in the external cache named by the FileName extra. Whether it exists decides if OK
     * encodes or shares directly.
     */
    String outputPath = "";
    private TemplateDetails template;

    /**
     * One factory serves both the HLS and the progressive sources built in buildMediaSource.
     */
    private DataSource.Factory createDataSourceFactory() {
        return AppController.getInstance().buildDataSourceFactory(null);
    }

    /**
     * The type comes from the URI's extension or path. Only HLS and other get a source; any other value
     * throws, and onCreate reaches this through initializePlayer with no catch.
     */
    private MediaSource buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri, null);

        // C.TYPE_OTHER is progressive (4 since ExoPlayer 2.14, where 3 is RTSP)
        if (type == com.google.android.exoplayer2.C.TYPE_HLS) {
            // Chunkless preparation lets HLS prepare from the playlist alone, without first
            // downloading media segments.
            return new HlsMediaSource.Factory(mediaDataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(uri);
        } else if (type == com.google.android.exoplayer2.C.TYPE_OTHER) {
            // A plain local file path such as filePath normally infers as TYPE_OTHER and ends up
            // here.
            return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
        } else {
            throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Playback is paused before encoding so the preview and FFmpeg do not run at once.
     * isProcessing stays true until FFmpeg returns, so back navigation is blocked meanwhile.
     */
    private void processVideo() {
        setPlaying(false);
        isProcessing = true;

        // The bar starts at 1 so it is not empty before the first statistics report arrives.
        binding.progressMakeVideo.setProgress(1);
        // The builder receives the duration in milliseconds, the same unit the progress math below
        // uses.
        List<String> command = new TemplateCommandBuilder().buildBlurBackgroundArgs(activity, filePath, outputPath, template, videoDuration);

        try {
            // The callback is registered in Config before executeAsync starts, so the first report
            // is not missed. Views are touched only inside runOnUiThread.
            Config.enableStatisticsCallback(new StatisticsCallback() {
                @Override
                public void apply(@Nullable final Statistics statistics) {
                    if (statistics != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // getTime is the encoded media time in milliseconds, comparable
                                // with videoDuration.
                                int progress = (int) statistics.getTime();
                                if (progress > 0 && videoDuration != 0) {
                                    // Example: a time of 7500 with a duration of 30000 gives
                                    // 7500*100/30000 = 25, rounded half up to a whole percent.
                                    int percent = new BigDecimal(progress)
                                            .multiply(new BigDecimal(100))
                                            .divide(new BigDecimal((int) videoDuration), 0, BigDecimal.ROUND_HALF_UP)
                                            .intValue();
                                    // Anything under 5 is ignored, so the bar keeps its start
                                    // value of 1 until the encode is at least 5 percent through.
                                    if (percent >= 5) {
                                        binding.progressMakeVideo.setProgress(percent);
                                    }
                                }
                            }
                        });
                    }
                }
            });

            // executeAsync returns at once, and only the return code reaches onFfmpegFinished,
            // which posts its UI work itself.
            com.arthenica.mobileffmpeg.FFmpeg.executeAsync(command.toArray(new String[0]), new com.arthenica.mobileffmpeg.ExecuteCallback() {
                @Override
                public void apply(long executionID, int rc) {
                    onFfmpegFinished(executionID, rc);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A zero code hides the bar, clears isProcessing and shares the output. 255 is treated as a
     * cancel and shows nothing. Any other code shows a toast, hides the bar, clears isProcessing
     * and shows the buttons again.
     */
    public void onFfmpegFinished(long executionID, final int rc) {
        if (rc == 0) {
            // The UI changes are posted with runOnUiThread rather than made directly from the
            // FFmpeg callback.
            runOnUiThread(() -> {
                binding.progressMakeVideo.setVisibility(View.GONE);
                isProcessing = false;
                try {
                    isProcessing = false;
                    // The output file now exists, so any later OK tap takes the share branch
                    // instead of encoding again.
                    shareToInstagram();
                } catch (Exception e) {

                }
            });
        } else if (rc != 255) {
            // 255 means the execution was cancelled
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    binding.progressMakeVideo.setVisibility(View.GONE);
                    // Skip and OK were hidden when encoding began, so they are shown again to
                    // allow a retry.
                    binding.tvSkip.setVisibility(View.VISIBLE);
                    binding.tvOk.setVisibility(View.VISIBLE);
                    isProcessing = false;
                    // A partly written output would otherwise be shared as is by the next OK.
                    new File(outputPath).delete();
                }
            });
        }
    }

    /**
     * The result is in milliseconds, matching the statistics time used for progress. This assumes
     * MediaPlayer.create succeeded, since a null result would fail here. The player is released
     * after reading the duration.
     */
    private int getVideoDuration(String videoPath) {
        MediaPlayer mediaPlayer = MediaPlayer.create(activity, Uri.fromFile(new File(videoPath)));
        int duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        return duration;
    }

    /**
     * Only the first call builds the player. preparePlayerSource runs on every call, so calling
     * again re-prepares the same file on the existing player.
     */
    private void initializePlayer() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(activity).build();
            playerView.setPlayer(player);
            playerView.setBackgroundColor(Color.WHITE);
            // With no controller, taps on viewMain toggle play and pause through setPlaying
            // instead.
            playerView.setUseController(false);
            player.addListener(new Player.EventListener() {
                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onPlaybackStateChanged(int state) {

                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Resetting to 0 and calling setPlaying(true) seeks to the start and plays
                    // again, which loops the preview.
                    if (playbackState == Player.STATE_ENDED) {
                        binding.progressBarExoplayer.setVisibility(View.GONE);
                        playerPosition = 0;
                        setPlaying(true);
                    } else if (playbackState == Player.STATE_BUFFERING) {
                        // The buffering spinner is shown only in this state; every other state
                        // hides it.
                        binding.progressBarExoplayer.setVisibility(View.VISIBLE);
                    } else if (playbackState == Player.STATE_READY) {
                        binding.progressBarExoplayer.setVisibility(View.GONE);
                    } else if (playbackState == Player.STATE_IDLE) {
                        binding.progressBarExoplayer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {

                }

                @Override
                public void onIsLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onMediaItemTransition(MediaItem mediaItem, int reason) {

                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {

                }

                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }

                @Override
                public void onPlayerError(ExoPlaybackException e) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

                }
            });
            // This runs before the source is prepared, so it only seeks to 0 and sets
            // playWhenReady; playback begins as soon as preparation finishes.
            setPlaying(true);
        }
        preparePlayerSource();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once the first resume has passed, leaving the screen pauses playback and stores the
        // position.
        if (!isFirstResume)
            setPlaying(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes restart playback unless an encode is running, since processVideo paused it
        // on purpose; the first resume only clears the flag.
        if (!isFirstResume && !isProcessing)
            setPlaying(true);
        else
            isFirstResume = false;
    }

    private void preparePlayerSource() {
        mediaSource = buildMediaSource(Uri.parse(filePath));
        // resetPosition true starts from the default position; resetState false keeps the rest of
        // the player state.
        player.prepare(mediaSource, true, false);
    }

    private void releasePlayer() {
        if (player != null) {
            // The position is saved before release; in this class releasePlayer is called only
            // from onDestroy.
            playerPosition = player.getCurrentPosition();
            player.release();
            player = null;
            Log.i("Player>>>", "Player released");
        }
    }

    private void shareToInstagram() {
        Intent instagram = new Intent();
        instagram.setType("video/*");
        // The intent is sent through a chooser from an activity context; the flag is kept on the
        // send intent.
        instagram.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instagram.setAction(Intent.ACTION_SEND);
        // getUriForFile throws unless a provider with authority packageName + ".provider" is
        // declared and covers the external cache directory.
        instagram.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, getPackageName() + ".provider", new File(outputPath)));

        // Setting the package limits the share to that one app.
        instagram.setPackage("com.instagram.android");

        // Request code 100 gets no special handling, since onActivityResult only calls super.
        startActivityForResult(Intent.createChooser(instagram, activity.getResources().getString(R.string.app_name)), 100);
        // On the success path isProcessing is cleared just before this call, so onBackPressed
        // closes the screen instead of shaking the views.
        onBackPressed();
    }

    /**
     * Central play and pause switch. true seeks to playerPosition, plays and hides the play icon;
     * false stores the position, pauses and shows the icon. A null player is ignored.
     */
    public void setPlaying(boolean isPlaying) {
        if (player != null) {
            if (isPlaying) {
                player.seekTo(playerPosition);
                player.setPlayWhenReady(true);
                player.getPlaybackState();
                binding.ivPlayVideo.setVisibility(View.GONE);
                binding.progressBarExoplayer.setVisibility(View.GONE);
            } else {
                playerPosition = player.getCurrentPosition();
                player.setPlayWhenReady(false);
                player.getPlaybackState();
                binding.ivPlayVideo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = InstaCropVideoDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        activity = this;

        // The custom progress drawable is applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            binding.progressMakeVideo.setProgress(1);
            binding.progressMakeVideo.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_bar_fill, null));
        }

        // Sets the start value of 1 again once the view's message queue runs.
        binding.progressMakeVideo.post(new Runnable() {
            @Override
            public void run() {
                binding.progressMakeVideo.setProgress(1);
            }
        });

        mediaDataSourceFactory = createDataSourceFactory();
        playerView = binding.exoInsta;
        filePath = getIntent().getStringExtra("FilePath");
        template = (TemplateDetails) getIntent().getSerializableExtra("template");
        getIntent().getIntExtra("width", 500);
        getIntent().getIntExtra("height", 500);
        fileName = getIntent().getStringExtra("FileName");
        // The duration must be known before encoding, because the progress math divides by it.
        videoDuration = getVideoDuration(filePath);
        // A file left by an earlier run under the same FileName makes OK share it without
        // encoding.
        outputPath = new File(getExternalCacheDir(), fileName).getAbsolutePath();

        binding.ivBack.setOnClickListener(v -> onBackPressed());
        // While encoding, a tap shakes the views instead of toggling playback.
        binding.viewMain.setOnClickListener(v -> {
            if (!isProcessing) {
                if (player != null) {
                    if (player.getPlayWhenReady()) {
                        setPlaying(false);
                    } else {
                        setPlaying(true);
                    }
                }
            } else shakeViews();
        });
        // Skip does no encoding; it broadcasts and closes the screen.
        binding.tvSkip.setOnClickListener(v -> sendCropBroadcast());
        binding.tvOk.setOnClickListener(v -> {
            // The existence of the output file is the only check for an encode that has already
            // finished.
            if (!new File(outputPath).exists()) {
                binding.tvTitle.setText("Preparing video...");
                binding.ivThumb.setVisibility(View.VISIBLE);

                try {
                    // Glide shows a still of the source video with both caches turned off, so a
                    // stale image is not reused.
                    com.bumptech.glide.Glide.with(activity).asBitmap().load(filePath).skipMemoryCache(true)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(binding.ivThumb);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                binding.progressMakeVideo.setProgress(1);

                // The bar only appears after 500 ms, so it does not flash on screen for very short
                // work, and not at all once the work has ended.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isProcessing)
                                    binding.progressMakeVideo.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }, 500);
                // OK and Skip are hidden so an encode cannot be started twice.
                binding.tvSkip.setVisibility(View.GONE);
                binding.tvOk.setVisibility(View.GONE);
                processVideo();
            } else {
                shareToInstagram();
            }
        });

        initializePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released only here, after super.onDestroy.
        releasePlayer();
    }

    public void sendCropBroadcast() {
        // Sends this custom action with ShareToFeeds set to false, then leaves the screen.
        Intent intent = new Intent("com.torvolin.statusmaker.BR_INSTA_CROP");
        intent.putExtra("ShareToFeeds", false);
        sendBroadcast(intent);
        onBackPressed();
    }

    /**
     * The shake of the play icon and title is the only feedback when a tap or back press is
     * refused during encoding.
     */
    public void shakeViews() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation shake = AnimationUtils.loadAnimation(activity, R.anim.two_way_shake);
                    binding.ivPlayVideo.startAnimation(shake);
                    binding.tvTitle.startAnimation(shake);
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        if (!isProcessing) {
            super.onBackPressed();
        } else {
            // The views are not animated if the activity is already finishing.
            if (!isFinishing()) shakeViews();
        }
    }
}
