/*
 * Previews a template video and renders a personalised copy of it with FFmpeg from the images,
 * texts and optional music the user picks. onCreate derives every template path from the
 * "template" intent extra, builds one image slot per config entry and starts a looping ExoPlayer
 * preview of the template's bundled video. The photo picker, text editor and music list report
 * back through broadcasts caught by audioReceiver, and each report sets hasPendingChanges. Preview
 * and export both go through startPreviewOrExport, which picks a fresh outputPath and hands a
 * TemplateCommandBuilder command to startVideoExport. While isExporting is true, most buttons
 * first ask the user before they cancel the render. Earning the rewarded ad sets showAds to false,
 * which leaves the watermark out of later renders.
 */
package com.torvolin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.torvolin.AppController;
import com.torvolin.adapter.SelectedImagesAdapter;
import com.torvolin.binding.ChangeSoundDialogBinding;
import com.torvolin.binding.EditSoundDialogBinding;
import com.torvolin.listener.OnViewClickListener;
import com.torvolin.model.ImagesModel;
import com.torvolin.model.TemplateDetails;
import com.torvolin.model.TextsModel;
import com.torvolin.utils.AppHelper;
import com.torvolin.utils.AppUtils;
import com.torvolin.utils.TemplateCommandBuilder;
import com.torvolin.videostatusmaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnViewClickListener so the thumbnail strip's adapter can report long clicks on an
 * image slot back to this screen.
 */
public class CreateVideoActivity extends androidx.appcompat.app.AppCompatActivity implements OnViewClickListener {

    /**
     * Set to this in onCreate and used as the Context for dialogs, toasts, intents and ad calls.
     */
    private Activity activity;
    /**
     * Preview player, rebuilt in initPlayer. It is released in onStop when the activity is
     * finishing, and again in onDestroy.
     */
    private SimpleExoPlayer player;
    PlayerView playerView;
    ImageView backImage, musicIcon;
    TextView titleText;
    RelativeLayout exportLayout, removeWatermarkLayout, removeWatermarkTopBar;
    RecyclerView imagesRecycler;
    private SelectedImagesAdapter imagesAdapter;
    /**
     * One entry per image slot, in the order of the config's image array. The same list is shown
     * by imagesAdapter, passed to SelectPhotosActivity and handed to the command builder, so
     * replacing entries changes all three.
     */
    ArrayList<ImagesModel> imagesModels = new ArrayList<>();
    private TemplateDetails template;
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;
    View exportPanel;
    ProgressBar exportProgress;
    TextView percentText,craftingText, craftingSubText;
    ConstraintLayout mainLayout;
    CardView mainCard;
    private BroadcastReceiver audioReceiver;
    /**
     * The template's bundled output.mp4. It is the first preview source and gives the expected
     * length used for the render percentage.
     */
    private String outputVideoPath = "";
    /**
     * Index of the last long-clicked thumbnail, or -1 before any long click. It is sent to the
     * photo picker as "position".
     */
    int selectedPosition = -1;
    /**
     * Target file of the next render in the internal app dir, named <title>_<millis>.mp4. It is
     * renamed before each render and after each gallery copy, so a file already handed to the
     * share screen is never overwritten.
     */
    String outputPath;
    /**
     * templateDir and configPath both start with the getCacheSubdir("Template") prefix followed by
     * the template's zip name.
     */
    String templateDir, configPath = "";
    TemplateCommandBuilder configHelper;
    /**
     * True when images, texts, music or watermark state differ from the file now previewed. Play
     * and export render first while it is set.
     */
    public boolean hasPendingChanges = false;
    /**
     * Stays null unless the template reports hasText "1". It is replaced wholesale by the text
     * editor's broadcast.
     */
    ArrayList<TextsModel> textsList;
    /**
     * Kept in a field so the ad callbacks can close the remove-watermark dialog after the ad.
     */
    Dialog watermarkDialog;

    /**
     * True from the start of a render until its completion callback or a successful cancelExport.
     * Most click handlers branch on it.
     */
    private boolean isExporting = false;
    private long previewStart = 0;
    /**
     * Starts true so initPlayer autoplays. An image-change broadcast clears it, which makes
     * setPlayerSource force playback after the next render.
     */
    private boolean playWhenReady = true;
    /**
     * Set after the first successful render. The export button then copies that render instead of
     * the template's bundled video.
     */
    private boolean hasExported = false;
    /**
     * Expected length of the rendered video in ms, read fresh at each render start.
     */
    private int videoDurationMs = 0;
    /**
     * Empty while the template's own soundtrack is used. Otherwise it holds the path of a
     * user-chosen track, delivered by broadcast.
     */
    private String audioPath = "";
    /**
     * Start offset in the chosen track as text from AppUtils.formatTimestampMillis. It is passed
     * to the command builder with audioPath.
     */
    private String audioCutValue = "";
    /**
     * showAds goes to the command builder and turns false once the watermark is earned.
     * textEditPending is only ever cleared here.
     */
    boolean showAds = true, textEditPending;
    /**
     * Id returned by FFmpeg.executeAsync. While it is 0, cancelExport does nothing.
     */
    long ffmpegExecutionId = 0;
    /**
     * Until the text editor has returned values, startPreviewOrExport resets every text to its
     * default before rendering.
     */
    boolean textsChanged = false;

    /**
     * Position in ms in the chosen track where the looping music segment starts.
     */
    public long audioStartPos = 0;
    /**
     * Length in seconds of the music segment, taken from the preview video's duration in
     * openMusicList. It sets both the loop period and the trim bar's fixed gap.
     */
    private long audioDurationSec = 0;
    /**
     * Start position in ms that the trim dialog and prepareMusic open the track at.
     */
    private long seekPosition = 0;
    /**
     * Full length in ms of the chosen track. It is the trim bar's maximum.
     */
    public long audioDurationMs = 0;

    /**
     * seekHandler runs seekLoopTask and loopHandler runs restartLoopTask. Both are created in
     * onCreate, before any music can play.
     */
    public Handler seekHandler;
    public Handler loopHandler;
    /**
     * A single MediaPlayer reused for every track heard in the trim dialog. It is released in
     * onDestroy.
     */
    public MediaPlayer audioPlayer;
    private boolean adRequested = false;
    /**
     * Each time it runs, it queues seekLoopTask one second later. With a 15 s segment,
     * prepareMusic queues this task at 15 s, the seek back happens at 16 s, and the next one at 32
     * s. Each loop therefore lasts the segment length plus one second.
     */
    public final Runnable restartLoopTask = new Runnable() {
        @Override
        public void run() {
            seekHandler.removeCallbacks(seekLoopTask);
            seekHandler.postDelayed(seekLoopTask, 1000);
        }
    };

    // Jumps back to the selected audio start so the chosen segment keeps looping
    final Runnable seekLoopTask = new Runnable() {
        @Override
        public void run() {
            try {
                // A failing seek is swallowed so that the task below still schedules the next
                // round.
                audioPlayer.seekTo((int) audioStartPos);
            } catch (Exception ignored) {
            }

            loopHandler.removeCallbacks(restartLoopTask);
            loopHandler.postDelayed(restartLoopTask, audioDurationSec * 1000);
        }
    };

    /**
     * Wraps a local path, parsed with Uri.parse, in a progressive source. Every caller wraps the
     * result in a LoopingMediaSource so the preview repeats.
     */
    private final MediaSource createMediaSource(String videoPath) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "sample");
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoPath));
    }

    /**
     * Shown when the music title is tapped during a render. Confirming goes to
     * onMusicChangeConfirmed, which cancels the render before any music screen opens.
     */
    private void showChangeMusicDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_music_screen);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        Button btnYes = dialog.findViewById(R.id.btnYes);

        imgClose.setOnClickListener(v -> dialog.dismiss());

        // The lambda passes its dialog and view so that onMusicChangeConfirmed can dismiss the
        // dialog itself.
        btnYes.setOnClickListener(v -> onMusicChangeConfirmed(dialog, v));
    }

    /**
     * Shown when a thumbnail is long-clicked during a render. It cannot be dismissed by outside
     * taps or back, only by its two buttons.
     */
    private void showChangeImagesDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_changes_images_page);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        dialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (isExporting)
                    cancelExport();
                // Resets the stored "selected_list_size" to 0 before the picker opens, the same
                // step onItemLongClicked takes.
                AppController.preferences.edit().putInt("selected_list_size", 0).apply();
                startActivity(new Intent(CreateVideoActivity.this,
                        SelectPhotosActivity.class).putExtra("template", template)
                        .putExtra("position", selectedPosition)
                        .putExtra("imagesModels", imagesModels));
            }
        });
    }

    /**
     * Shown when text editing is requested during a render. Confirming cancels the render and then
     * opens the editor.
     */
    private void showExitEditTextDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit_edit_text_screen);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        Button btnYes = dialog.findViewById(R.id.btnYes);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (isExporting)
                    cancelExport();
                openTextEditor();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Offered only when a custom track is already chosen. From here the user can re-trim it, pick
     * another track or go back to the template's soundtrack.
     */
    private void showMusicSelectionDialog() {
        player.pause();

        ChangeSoundDialogBinding dialogBinding = ChangeSoundDialogBinding.inflate(LayoutInflater.from(activity));
        final Dialog dialog = new Dialog(activity, R.style.MyAlertDialog);
        dialog.setContentView(dialogBinding.getRootView());
        dialog.setCancelable(false);
        if (!dialog.isShowing()) dialog.show();

        dialogBinding.dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogBinding.tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogBinding.btnRecutMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppUtils.playSound(activity, R.raw.tap_sound);
                // The trim dialog opens at seekPosition with the current audioPath.
                showMusicTrimDialog();
            }
        });

        dialogBinding.btnChooseMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(activity, MusicListActivity.class);
                // Passes the segment length in seconds as "audio_gap", so the music list can cut a
                // track to match the video.
                intent.putExtra("audio_gap", audioDurationSec);
                startActivity(intent);
            }
        });

        dialogBinding.btnRestoreMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the path makes the next render use the template's own audio. Setting
                // hasPendingChanges forces that render on the next play or export.
                audioPath = "";
                hasPendingChanges = true;
                titleText.setText(getString(R.string.change_music));
                AppUtils.playSound(activity, R.raw.tap_sound);
                craftingText.setText("Preparing your video…");
                craftingSubText.setText("Please wait a moment!");
                dialog.dismiss();
            }
        });

    }

    /**
     * Lets the user slide a fixed-length window over the chosen track while it plays in a loop. OK
     * stores the window start for the next render, and close only stops the music.
     */
    private void showMusicTrimDialog() {
        EditSoundDialogBinding dialogBinding = EditSoundDialogBinding.inflate(LayoutInflater.from(activity));
        final Dialog dialog = new Dialog(activity, R.style.MyAlertDialog);
        dialog.setContentView(dialogBinding.getRootView());
        dialog.setCancelable(false);
        if (!dialog.isShowing()) dialog.show();

        dialogBinding.ivMusicWave.setColorFilter(androidx.core.content.ContextCompat.getColor(activity, R.color.red_pure));
        try {
            Glide.with(activity).load(R.drawable.wave).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(dialogBinding.ivMusicWave);
        } catch (Exception e) {
        }
        long currentPos = seekPosition;
        long maxDuration = audioDurationMs;
        long thumbGap = audioDurationSec * 1000L;
        long leftValue;
        // With a 60000 ms track and a 15000 ms gap, a seekPosition of 45000 is the last possible
        // start, so the right thumb is placed 100 ms short, at 59900. A seekPosition of 10000
        // gives 25000.
        if (currentPos == maxDuration - thumbGap) {
            leftValue = (currentPos - 100L) + thumbGap;
            audioStartPos = currentPos;
        } else {
            leftValue = currentPos + thumbGap;
            audioStartPos = currentPos;
        }

        CrystalRangeSeekbar seekBar = dialogBinding.audioSeekBar;
        seekBar.setMinValue(0.0f);
        seekBar.setMaxValue(audioDurationMs);
        // Fixing the gap to the segment length keeps the thumbs exactly one segment apart, so only
        // the start can really change.
        seekBar.setFixGap(audioDurationSec * 1000);
        seekBar.setMaxStartValue(leftValue);
        seekBar.setLeftThumbDrawable(R.drawable.ic_sound_left_thumb);
        seekBar.setLeftThumbHighlightDrawable(R.drawable.ic_sound_left_thumb);
        seekBar.setRightThumbDrawable(R.drawable.ic_music_thimb_right);
        seekBar.setRightThumbHighlightDrawable(R.drawable.ic_music_thimb_right);
        seekBar.setDataType(2);
        // The range bar's setters above take effect only once apply() is called.
        seekBar.apply();

        dialogBinding.tvStartDur.setText(AppUtils.formatDuration(0));
        dialogBinding.tvEndDur.setText(AppUtils.formatDuration(audioDurationMs));
        dialogBinding.tvGapStartDur.setText(AppUtils.formatDuration(seekPosition));
        dialogBinding.tvGapEndDur.setText(AppUtils.formatDuration(seekPosition + thumbGap));

        // Starts the track at seekPosition and arms the loop timer, so the segment is audible
        // while the dialog is open.
        prepareMusic(audioPath);

        dialogBinding.audioSeekBar.setOnRangeSeekbarChangeListener(new com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener() {
            @Override
            public final void valueChanged(Number minValue, Number maxValue) {
                // The range bar reports boxed Longs here. The labels show the window's start and
                // end while a thumb is dragged.
                dialogBinding.tvGapStartDur.setText(AppUtils.formatDuration((Long) minValue));
                dialogBinding.tvGapEndDur.setText(AppUtils.formatDuration((Long) maxValue));
            }
        });

        dialogBinding.audioSeekBar.setOnRangeSeekbarFinalValueListener(new com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener() {
            @Override
            public final void finalValue(Number minValue, Number maxValue) {
                // Runs when a thumb is released. The track restarts at the new start, and the loop
                // timer is rearmed so the next jump back comes one full segment later.
                long startMs = (Long) minValue;
                long endMs = (Long) maxValue;
                audioStartPos = startMs;
                try {
                    if (!audioPlayer.isPlaying()) audioPlayer.start();
                    audioPlayer.seekTo((int) startMs);
                } catch (Exception ignored) {
                }
                loopHandler.removeCallbacks(restartLoopTask);
                loopHandler.postDelayed(restartLoopTask, audioDurationSec * 1000);
            }
        });

        dialogBinding.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playSound(activity, R.raw.tap_sound);
                // OK reads both thumbs, but seekPosition ends up equal to audioStartPos below, so
                // the dialog reopens at the chosen start.
                audioStartPos = (Long) dialogBinding.audioSeekBar.getSelectedMinValue();
                seekPosition = (Long) dialogBinding.audioSeekBar.getSelectedMaxValue();
                previewStart = audioStartPos;
                dialog.dismiss();
                // Stopping the player and removing both tasks ends the loop before the render
                // picks up the new offset.
                audioPlayer.stop();
                loopHandler.removeCallbacks(restartLoopTask);
                seekHandler.removeCallbacks(seekLoopTask);
                craftingText.setText("Preparing your video…");
                craftingSubText.setText("Please wait a moment!");
                // The start becomes the offset text the command builder receives with audioPath.
                audioCutValue = AppUtils.formatTimestampMillis(audioStartPos);
                seekPosition = audioStartPos;
                hasPendingChanges = true;
            }
        });

        // Closing stops the music and the loop without touching audioCutValue or seekPosition.
        // audioStartPos keeps whatever value the last thumb release set.
        dialogBinding.dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playSound(activity, R.raw.tap_sound);
                dialog.dismiss();
                audioPlayer.stop();
                loopHandler.removeCallbacks(restartLoopTask);
                seekHandler.removeCallbacks(seekLoopTask);
            }
        });

    }


    /**
     * Shown by onBackPressed during a render. Confirming cancels FFmpeg, deletes the partial file
     * at outputPath and leaves through the superclass, so this class's own back handling does not
     * run again.
     */
    private void showEditVideoDialog() {
        try {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_edit_video_page);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();

            ImageView imgClose = dialog.findViewById(R.id.imgClose);
            Button btnYes = dialog.findViewById(R.id.btnYes);

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    hasPendingChanges = false;
                    cancelExport();
                    new File(outputPath).delete();
                    CreateVideoActivity.super.onBackPressed();
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one FFmpeg render into outputPath and wires its progress to the export panel. On
     * success, mode "export" copies the result to the downloads folder and opens the share screen.
     * Any other mode swaps the preview to the new file.
     */
    private void startVideoExport(final String mode) {
        exportPanel.setVisibility(View.VISIBLE);
        // The command carries the current slots, texts, watermark flag and music choice. Later
        // edits do not reach a render that is already running.
        String command = configHelper.buildCommand(activity, templateDir, configPath, outputPath,
                imagesModels, textsList, showAds, audioPath, audioCutValue);
        isExporting = true;
        // videoDurationMs is the denominator for the progress percentage. When it is 0, no progress
        // is shown.
        videoDurationMs = AppUtils.getAudioDuration(activity, outputVideoPath);

        try {
            // Routes FFmpeg's log lines to logcat under "mobile-ffmpeg". A failure to install the
            // callback is only printed.
            Config.enableLogCallback(log -> Log.e("mobile-ffmpeg", log.getText()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Statistics arrive off the UI thread, so the percentage work is posted to it before any
        // view is touched.
        Config.enableStatisticsCallback(new com.arthenica.mobileffmpeg.StatisticsCallback() {
            @Override
            public void apply(com.arthenica.mobileffmpeg.Statistics statistics) {
                Log.e("mobile-ffmpeg", String.format("frame: %d, time: %d", statistics.getVideoFrameNumber(), statistics.getTime()));
                if (statistics == null) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Milliseconds of output encoded so far. It is compared with
                        // videoDurationMs to get the percentage.
                        int encodedMs = statistics.getTime();
                        if (encodedMs <= 0 || videoDurationMs == 0) return;

                        // The percentage is rounded half up.
                        // For example, 4500 against a total of 15000 gives "30".
                        final String percent = new BigDecimal(encodedMs)
                                .multiply(new BigDecimal(100))
                                .divide(new BigDecimal(videoDurationMs), 0, RoundingMode.HALF_UP)
                                .toString();

                        // Only values from 6 to 99 are shown, so the bar stays at 0 for the first
                        // few percent and never displays 100. For example, 30 is shown and 3 is
                        // not. The completion callback resets the bar to 0 anyway.
                        if (Integer.parseInt(percent) > 5 && Integer.parseInt(percent) < 100) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    percentText.setText(percent + "%");
                                    exportProgress.setProgress(Integer.parseInt(percent));
                                }
                            });
                            exportProgress.setProgress(Integer.parseInt(percent));
                        }
                        Log.e("FFMPEG>>>", String.format("Encoding video: %% %s", percent));
                    }
                });
            }
        });

        // The returned id is kept so that cancelExport can stop this execution.
        ffmpegExecutionId = com.arthenica.mobileffmpeg.FFmpeg.executeAsync(command, new com.arthenica.mobileffmpeg.ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                // Every outcome first resets the progress display and hides the export panel.
                percentText.setText("0%");
                exportProgress.setProgress(0);
                exportPanel.setVisibility(View.GONE);

                if (returnCode == 0) {
                    template.setVideoPath(outputPath);
                    // After a render that still carries the watermark, the remove-watermark button
                    // moves from the in-layout one to the top bar.
                    if (showAds) {
                        removeWatermarkTopBar.setVisibility(View.VISIBLE);
                        removeWatermarkLayout.setVisibility(View.GONE);
                    }
                    hasPendingChanges = false;
                    hasExported = true;

                    // The 200 ms wait is guarded by isExporting, so a cancelExport in that window,
                    // which clears the flag, skips the gallery copy or preview swap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isExporting) {
                                isExporting = false;
                                if (mode.equalsIgnoreCase("export")) {
                                    resetPlayerPosition();
                                    String path = copyVideoToGallery(outputPath);
                                    // If the gallery copy fails, the method stops here with
                                    // isExporting and hasPendingChanges both false, and the
                                    // preview keeps the old source.
                                    if (path == null) return;
                                    setPlayerSource(path);
                                    template.setVideoPath(path);
                                    // Once the gallery copy exists, the internal render is deleted
                                    // and a fresh outputPath is chosen, so the share screen works
                                    // only on the downloads copy.
                                    if(new File(outputPath).exists()){
                                        new File(outputPath).delete();
                                    }
                                    outputPath = AppHelper.getInternalAppDir(getApplicationContext())
                                            + "/" + template.getTitle() + "_" + System.currentTimeMillis() + ".mp4";
                                    hasPendingChanges = false;
                                    Intent intent = new Intent(CreateVideoActivity.this, ShareVideoActivity.class);
                                    intent.putExtra("template", template);
                                    startActivity(intent);
                                    
                                } else {
                                    hasPendingChanges = false;
                                    // For a preview, the render stays at outputPath and is played
                                    // in place. The next startPreviewOrExport deletes it.
                                    resetPlayerPosition();
                                    template.setVideoPath(outputPath);
                                    setPlayerSource(outputPath);
                                }
                            }
                        }
                    }, 200);
                }
                else if(returnCode == 255){
                    if(!mode.equalsIgnoreCase("export")){
                        hasPendingChanges = true;
                        isExporting = false;
                    }
                }
                else {
                    // Any other failure clears the busy flag and leaves the changes pending, so
                    // the next play or export tries the render again.
                    isExporting = false;
                    hasPendingChanges = true;
                }
            }
        });
    }

    /**
     * Ensures the template folder exists under the app's files dir. It returns only the
     * getCacheSubdir prefix, which loadImageModels extends with the zip name and file name.
     */
    private String getTemplateFolder(Context context) {
        File cacheDir = new File(context.getFilesDir().getAbsolutePath()
                + File.separator + AppUtils.getCacheSubdir("Template"));
        if (!cacheDir.exists()) cacheDir.mkdirs();
        return AppUtils.getCacheSubdir("Template");
    }

    /**
     * Returns false at the first storage permission not granted. If the list is empty, it returns
     * true.
     */
    private boolean hasStoragePermissions() {
        for (String perm : AppUtils.getStoragePermissions()) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Must run after onCreate has set template and configPath, because loadImageModels reads the
     * config first thing.
     */
    private void initViews() {
        loadImageModels();
        musicIcon = findViewById(R.id.imgMusic);
        exportPanel = findViewById(R.id.llexport);
        percentText = findViewById(R.id.tvPercent);
        craftingText = findViewById(R.id.tvCrafting);
        craftingSubText = findViewById(R.id.tvCrafting2);
        exportProgress = findViewById(R.id.pbExportVideo);
        playerView = findViewById(R.id.pv_video_player);
        backImage = findViewById(R.id.backImg);
        titleText = findViewById(R.id.videoNameTxt);
        titleText.setText(template.getTitle());
        titleText.setSelected(true);
        imagesRecycler = findViewById(R.id.rvImages);
        mainCard = findViewById(R.id.cvmain);
        mainLayout = findViewById(R.id.clmainvideo);
        removeWatermarkLayout = findViewById(R.id.removewatermark);
        removeWatermarkTopBar = findViewById(R.id.removewatermarkTopbar);

        exportProgress.setProgress(0);
        percentText.setText("0%");

        androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
        constraintSet.clone(mainLayout);
        // The card takes the template's aspect ratio as a "width:height" string, for example
        // "720:1280".
        constraintSet.setDimensionRatio(mainCard.getId(), template.getWidth() + ":" + template.getHeight());
        constraintSet.applyTo(mainLayout);

        // The music button exists only when the template's isMusicChange is "1". The title text
        // then turns into that button.
        if (template.getIsMusicChange() != null && template.getIsMusicChange().equalsIgnoreCase("1")) {
            titleText.setText("Change Music");
            musicIcon.setVisibility(View.VISIBLE);
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Idle with a custom track opens the choice dialog. Idle without one goes
                    // straight to the music list. During a render, the user must confirm first.
                    if (!audioPath.equals("") && !isExporting)
                        showMusicSelectionDialog();
                    else if (!isExporting)
                        openMusicList();
                    else
                        showChangeMusicDialog();
                }
            });
        }

        removeWatermarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveWatermarkDialog();
            }
        });

        removeWatermarkTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveWatermarkDialog();
            }
        });

        findViewById(R.id.viewall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending edits turn a play tap into a preview render. With nothing pending, the
                // tap simply toggles playback. While a render runs, the tap does nothing.
                if (hasPendingChanges && !isExporting) {
                    startPreviewOrExport("preview");
                } else if (!isExporting) {
                    if (player.isPlaying())
                        pausePlayback();
                    else
                        startPlayback();
                }
            }
        });

        findViewById(R.id.cv_edit_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlayback();
                if (!isExporting)
                    openTextEditor();
                else
                    showExitEditTextDialog();
            }
        });

        // Passing this as the listener routes thumbnail long clicks to onItemLongClicked.
        imagesAdapter = new SelectedImagesAdapter(this, imagesModels, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imagesRecycler.setLayoutManager(layoutManager);
        imagesRecycler.setAdapter(imagesAdapter);

        exportLayout = findViewById(R.id.exportRL);
        exportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.pause();
                // Without storage permission the export stops here. onRequestPermissionsResult
                // starts the export if request code 1003 comes back granted.
                if (!AppHelper.hasPermissions(getApplicationContext(), AppUtils.getStoragePermissions())) {
                    AppHelper.requestStoragePermissions(CreateVideoActivity.this);
                    return;
                }

                if (hasPendingChanges && !isExporting) {
                    startPreviewOrExport("export");
                } else if (!isExporting) {
                    if (hasPendingChanges) {
                        startPreviewOrExport("export");
                    } else if (!hasExported) {
                        if(!showAds){
                            hasPendingChanges = false;
                            String path = copyVideoToGallery(template.getVideoPath());
                            if (path == null) return;
                            template.setVideoPath(path);
                            outputPath = AppHelper.getInternalAppDir(getApplicationContext())
                                    + "/" + template.getTitle() + "_" + System.currentTimeMillis() + ".mp4";
                            Intent intent = new Intent(CreateVideoActivity.this, ShareVideoActivity.class);
                            intent.putExtra("template", template);
                            startActivity(intent);
                        }
                        else{
                            isExporting = true;
                            startPreviewOrExport("export");
                        }
                    } else {
                        // A render exists and nothing is pending. After 200 ms, that render is
                        // copied to the gallery, its internal copy is deleted, and the share
                        // screen opens with the gallery path.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hasPendingChanges = false;
                                String path = copyVideoToGallery(template.getVideoPath());
                                if (path == null) return;
                                setPlayerSource(path);
                                if(new File(template.getVideoPath()).exists()){
                                    new File(template.getVideoPath()).delete();
                                }
                                template.setVideoPath(path);
                                outputPath = AppHelper.getInternalAppDir(getApplicationContext())
                                        + "/" + template.getTitle() + "_" + System.currentTimeMillis() + ".mp4";
                                Intent intent = new Intent(CreateVideoActivity.this, ShareVideoActivity.class);
                                intent.putExtra("template", template);
                                startActivity(intent);
                            }
                        }, 200);
                    }
                }
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Registered last, after imagesAdapter exists, because image broadcasts update the
        // adapter. onDestroy unregisters it.
        registerAudioReceiver();
    }

    /**
     * Releases any earlier player, then plays the bundled template video in a loop. It autoplays
     * while playWhenReady still has its initial true value.
     */
    private final void initPlayer() {
        try {
            if (player != null) {
                player.release();
            }
            player = new SimpleExoPlayer.Builder(this).build();
            if (playerView != null) {
                playerView.setPlayer(player);
            }
            MediaSource mediaSource = createMediaSource(outputVideoPath);
            if (mediaSource != null && player != null) {
                player.prepare(new LoopingMediaSource(mediaSource));
            }
            if (player != null && playWhenReady) {
                player.setPlayWhenReady(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only once an execution id has been recorded. Before the first render it changes
     * nothing, not even isExporting.
     */
    private void cancelExport() {
        try {
            if (ffmpegExecutionId != 0) {
                com.arthenica.mobileffmpeg.FFmpeg.cancel(ffmpegExecutionId);
                percentText.setText("0%");
                exportProgress.setProgress(0);
                exportPanel.setVisibility(View.GONE);
                isExporting = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any running render and shows the play overlay. It then opens the music list when no
     * custom track is set, or the music choice dialog otherwise.
     */
    private void onMusicChangeConfirmed(Dialog dialog, View view) {
        dialog.dismiss();
        if (isExporting) {
            isExporting = false;
            cancelExport();
        }
        player.pause();
        findViewById(R.id.exo_play).setVisibility(View.VISIBLE);
        if (audioPath.equals(""))
            openMusicList();
        else
            showMusicSelectionDialog();
    }

    /**
     * Loads the remove-watermark rewarded ad from the unit id in the string resources. If the user
     * tapped remove while it was loading, the ad is shown as soon as it arrives.
     */
    private void loadRewardedAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        com.google.android.gms.ads.rewarded.RewardedAd.load(this,
                activity.getString(R.string.admob_remove_watermark), adRequest,
                new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
                    String tag = "rewardAd";

                    @Override
                    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                        Log.d(tag, loadAdError.getMessage());
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd ad) {
                        rewardedAd = ad;
                        Log.d(tag, "Ad was loaded.");
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(tag, "Ad was dismissed.");
                                // After the ad closes, a reward earned (showAds false) triggers a
                                // watermark-free preview render when a render exists or changes
                                // are pending. Without a reward, the next ad is preloaded.
                                adRequested = false;
                                if (watermarkDialog != null && watermarkDialog.isShowing()) {
                                    watermarkDialog.dismiss();
                                    watermarkDialog = null;
                                }
                                rewardedAd = null;
                                if(!showAds) {
                                    if (hasExported || hasPendingChanges) {
                                        startPreviewOrExport("preview");
                                    }
                                }
                                else{
                                    loadRewardedAd();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                Log.d(tag, "Ad failed to show.");
                                rewardedAd = null;
                                // If the ad cannot be shown, a preview render runs whenever a
                                // render exists or changes are pending, whether or not showAds was
                                // cleared.
                                if (hasExported || hasPendingChanges) {
                                    startPreviewOrExport("preview");
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d(tag, "Ad was shown.");
                            }
                        });
                        if (adRequested)
                            showRewardedAd();
                    }
                });
    }

    private void openMusicList() {
        // audioDurationSec is the whole video length in seconds. A 75000 ms video gives 75.
        long duration = player.getDuration();
        audioDurationSec = TimeUnit.MILLISECONDS.toSeconds(duration);
        Intent intent = new Intent(activity, MusicListActivity.class);
        intent.putExtra("audio_gap", audioDurationSec);
        startActivity(intent);
    }

    /**
     * Sends the current text list as "TextJSON". The edited values come back through the
     * image-change broadcast with IsTextPicker set.
     */
    private void openTextEditor() {
        Intent intent = new Intent(activity, TextEditorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TextJSON", textsList);
        startActivity(intent);
    }

    private void pausePlayback() {
        // Hides the player's pause control along with pausing, as startPlayback also does.
        findViewById(R.id.exo_pause).setVisibility(View.GONE);
        player.pause();
    }

    /**
     * reset() is called before setDataSource because the MediaPlayer is reused between tracks. Any
     * failure is shown in a toast, and no loop is scheduled in that case.
     */
    private void prepareMusic(String path) {
        try {
            audioPlayer.reset();
            audioPlayer.setDataSource(path);
            audioPlayer.prepare();
            try {
                audioPlayer.seekTo((int) seekPosition);
            } catch (Exception ignored) {
            }
            audioPlayer.start();
            loopHandler.removeCallbacks(restartLoopTask);
            loopHandler.postDelayed(restartLoopTask, audioDurationSec * 1000);
        } catch (Exception e) {
            Toast.makeText(activity, "Unable to play this music!", Toast.LENGTH_SHORT).show();
        }
    }

    private void startPlayback() {
        player.play();
        findViewById(R.id.exo_pause).setVisibility(View.GONE);
    }

    /**
     * Listens for two actions: a chosen audio file, and an image or text change. From Android 13
     * on, the receiver is registered as not exported.
     */
    private void registerAudioReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torvolin.statusmaker.activity.BROADCAST_AUDIO_FILE");
        filter.addAction("com.torvolin.statusmaker.BR_NEW_IMAGE_CHANGE");
        audioReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction().equals("com.torvolin.statusmaker.activity.BROADCAST_AUDIO_FILE")) {
                    if (intent.hasExtra("audio_path")) {
                        audioPath = intent.getStringExtra("audio_path");
                        // The track's extras are read only when the file exists on disk. Otherwise
                        // a toast is shown.
                        if (audioPath != null && new File(audioPath).exists()) {
                            craftingText.setText(getString(R.string.video_export_text));
                            craftingSubText.setText("Preparing Your Video.");
                            audioCutValue = intent.getStringExtra("audio_cut_value");
                            // "seek_pos" becomes the start the trim dialog and prepareMusic open
                            // the track at.
                            seekPosition = intent.getLongExtra("seek_pos", 0L);
                            previewStart = intent.getLongExtra("gap_end_value", 0L);
                            String title = intent.getStringExtra("audio_title");
                            // The track's full length sets the trim bar's maximum.
                            audioDurationMs = AppUtils.getAudioDuration(activity, audioPath);
                            titleText.setText(title);
                            titleText.setSelected(true);
                            hasPendingChanges = true;
                        } else {
                            Toast.makeText(activity, "Audio file does not exits", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (intent != null && intent.getAction().equals("com.torvolin.statusmaker.BR_NEW_IMAGE_CHANGE")) {
                    hasPendingChanges = true;
                    // Without IsTextPicker the broadcast carries a new image list. With it, the
                    // broadcast carries the edited texts under "TextValues".
                    if (!intent.getBooleanExtra("IsTextPicker", false)) {
                        hasPendingChanges = true;
                        ArrayList<ImagesModel> models = (ArrayList) intent.getSerializableExtra("imagesModels");
                        // The old slots are cleared and announced before the new ones are inserted
                        // one by one, keeping the adapter in step with the shared list.
                        imagesModels.clear();
                        imagesAdapter.notifyDataSetChanged();
                        try {
                            if (imagesAdapter != null && models != null) {
                                for (int i = 0; i < models.size(); i++) {
                                    // A cleared cached path makes the next render take the slot's
                                    // current image path.
                                    models.get(i).setCachedPath("");
                                    imagesModels.add(models.get(i));
                                    imagesAdapter.notifyItemInserted(i);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Clearing the flag makes setPlayerSource force playback once the next
                        // render finishes.
                        playWhenReady = false;
                    } else {
                        try {
                            // Setting the flag stops startPreviewOrExport from overwriting these
                            // edits with the default texts.
                            textsChanged = true;
                            textsList = (ArrayList) intent.getSerializableExtra("TextValues");
                            textEditPending = false;
                            craftingText.setText(getString(R.string.video_export_text));
                            craftingSubText.setText("Preparing Your Video.");
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(audioReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(audioReceiver, filter);
        }
    }

    /**
     * Releases the player without clearing the field. It is reached from onStop when finishing and
     * from onDestroy.
     */
    private final void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * Copies a video to the downloads folder under a timestamped name and asks the media scanner
     * to index it. When the copy fails, the user is told, any partial copy is removed and null is
     * returned.
     */
    private String copyVideoToGallery(String sourcePath) {
        File downloadDir = new File(AppHelper.getDownloadsAppDir(activity) + "/" + template.getTitle() + "_" + System.currentTimeMillis() + ".mp4");
        File videoFile = new File(sourcePath);
        // Both channels are closed by try-with-resources, whether the copy succeeds or fails.
        try (FileChannel source = new FileInputStream(videoFile).getChannel();
             FileChannel dest = new FileOutputStream(downloadDir).getChannel()) {
            source.transferTo(0, source.size(), dest);
            // The media scanner broadcast lets gallery apps index the new file.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(downloadDir));
            activity.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            downloadDir.delete();
            Toast.makeText(activity, "Unable to save the video!", Toast.LENGTH_SHORT).show();
            return null;
        }
        return downloadDir.getPath();
    }

    /**
     * With a loaded ad, the watermark is removed only when its reward callback fires. With no ad
     * loaded, the watermark is removed at once and the dialog is closed.
     */
    private void showRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.show(activity,
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                            showAds = false;
                            removeWatermarkLayout.setVisibility(View.GONE);
                            removeWatermarkTopBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            showAds = false;
            removeWatermarkLayout.setVisibility(View.GONE);
            removeWatermarkTopBar.setVisibility(View.GONE);
            if (watermarkDialog != null && watermarkDialog.isShowing()) {
                watermarkDialog.dismiss();
                watermarkDialog = null;
            }
        }
    }

    /**
     * Prepares and starts a render. It recreates the watermark image, gives every slot without a
     * cached path its image path, restores default texts unless the user edited them, deletes the
     * previous render and picks a new outputPath.
     */
    private void startPreviewOrExport(String mode) {
        findViewById(R.id.exo_play).setVisibility(View.GONE);
        AppUtils.createWatermarkImage(activity);
        for (int i = 0; i < imagesModels.size(); i++) {
            // Empty cached paths come from loadImageModels and from image broadcasts. Filling them
            // with the image path means those slots are rendered from their current images.
            if (imagesModels.get(i).getCachedPath().equals("")) {
                imagesModels.get(i).setCachedPath(imagesModels.get(i).getImagePath());
            }
        }

        if (!textsChanged && textsList != null) {
            for (int i = 0; i < textsList.size(); i++) {
                textsList.get(i).setText(textsList.get(i).getDefaultText());
            }
        }

        exportProgress.setProgress(0);
        percentText.setText("0%");
        // The previous render is deleted before the name changes. After an export, that path was
        // never written, so nothing is deleted.
        if (new File(outputPath).exists()) {
            new File(outputPath).delete();
        }
        outputPath = AppHelper.getInternalAppDir(getApplicationContext())
                + "/" + template.getTitle() + "_" + System.currentTimeMillis() + ".mp4";
        startVideoExport(mode);
    }

    /**
     * Loads a rendered file into the existing player as a looping source and logs playback errors.
     */
    public void setPlayerSource(String path) {
        if (playerView != null) {
            MediaSource mediaSource = createMediaSource(path);
            if (mediaSource != null && player != null) {
                player.prepare(new LoopingMediaSource(mediaSource));
                player.addListener(new Player.EventListener() {
                    @Override
                    public void onPlayerError(ExoPlaybackException e) {
                        e.printStackTrace();
                        Log.e("Player Error(VIDEO ACTIVITY)", "---->" + e.getMessage());
                    }
                });
            }
            // Calls setPlayWhenReady(true) only after an image change has cleared the field.
            // Otherwise the player's own play state is left alone.
            if (player != null && !playWhenReady) {
                player.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public void onItemClicked(final View v, final int position) {
    }

    /**
     * Remembers the slot. When idle, it opens the photo picker with the template, slot index and
     * current list. During a render, it asks before cancelling.
     */
    @Override
    public void onItemLongClicked(final View v, int position) {
        selectedPosition = position;
        if (!isExporting) {
            AppController.preferences.edit().putInt("selected_list_size", 0).apply();
            startActivity(new Intent(CreateVideoActivity.this,
                    SelectPhotosActivity.class).putExtra("template", template)
                    .putExtra("position", selectedPosition)
                    .putExtra("imagesModels", imagesModels));
        } else {
            showChangeImagesDialog();
        }
    }

    /**
     * Builds the slots from the config's image array, reading "h", "w" and "name" from each entry.
     * optString yields an empty string for a missing key. An exception stops the loop but keeps
     * the slots already added.
     */
    void loadImageModels() {
        try {
            JSONArray array = configHelper.readImagesArray(configPath);
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    ImagesModel model = new ImagesModel();
                    model.setHeight(object.optString("h"));
                    model.setWidth(object.optString("w"));
                    String fileName = object.optString("name");
                    // The image path is the template folder prefix, then the zip name, then the
                    // entry's file name inside the unpacked template.
                    model.setImagePath(getTemplateFolder(activity) + template.getZipName() + File.separator + fileName);
                    model.setCachedPath("");
                    model.setFileName(fileName);
                    imagesModels.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts loading an ad if none is ready, pauses the preview and cancels any running render.
     * Tapping remove shows a ready ad at once. Otherwise it sets adRequested and shows a spinner
     * until onAdLoaded shows the ad.
     */
    public void showRemoveWatermarkDialog() {
        if (rewardedAd == null) {
            loadRewardedAd();
        }
        pausePlayback();
        if (isExporting) {
            cancelExport();
            findViewById(R.id.exo_play).setVisibility(View.VISIBLE);
        }
        watermarkDialog = new Dialog(this);
        watermarkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        watermarkDialog.setContentView(R.layout.dialog_remove_watermark);
        watermarkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        watermarkDialog.setCanceledOnTouchOutside(true);
        watermarkDialog.setCancelable(true);
        watermarkDialog.show();

        ImageView imgClose = watermarkDialog.findViewById(R.id.imgClose);
        RelativeLayout removeLayout = watermarkDialog.findViewById(R.id.rlyRemove);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watermarkDialog.dismiss();
            }
        });

        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardedAd != null) {
                    watermarkDialog.findViewById(R.id.pbLoadVideoAd).setVisibility(View.GONE);
                    watermarkDialog.dismiss();
                    showRewardedAd();
                } else {
                    adRequested = true;
                    watermarkDialog.findViewById(R.id.pbLoadVideoAd).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A running render needs confirmation first. Otherwise the render at outputPath, which has
        // not been copied to the gallery, is deleted before leaving.
        if (isExporting) {
            showEditVideoDialog();
            return;
        }
        try {
            new File(outputPath).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_create_video);
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // activity, audioPlayer and both handlers must exist before initViews registers the
        // receiver and before any music can start.
        activity = this;
        audioPlayer = new MediaPlayer();
        loopHandler = new Handler();
        seekHandler = new Handler();
        // The launching intent must carry a TemplateDetails under "template". Every path below is
        // built from its zip name.
        template = (TemplateDetails) getIntent().getSerializableExtra("template");
        configHelper = new TemplateCommandBuilder();
        templateDir = AppUtils.getCacheSubdir("Template") + template.getZipName();
        outputVideoPath = AppUtils.getCacheSubdir("Template") + template.getZipName() + File.separator + "output.mp4";
        // The template points at its bundled video until a render replaces the path. An export
        // without a render copies this file.
        template.setVideoPath(outputVideoPath);
        configPath = AppUtils.getCacheSubdir("Template") + template.getZipName() + File.separator + "config.json";
        initViews();
        initPlayer();

        findViewById(R.id.cv_edit_text).setVisibility(View.GONE);
        // The edit-text button appears only when hasText is "1". textsList is then loaded from the
        // same config.
        if (template.getHasText().equalsIgnoreCase("1")) {
            findViewById(R.id.cv_edit_text).setVisibility(View.VISIBLE);
            textsList = new TemplateCommandBuilder().readTextsModels(configPath);
        }

        // Set only after initViews, which just wires listeners, so outputPath exists before any
        // click can reach it.
        outputPath = AppHelper.getInternalAppDir(getApplicationContext())
                + "/" + template.getTitle() + "_" + System.currentTimeMillis() + ".mp4";

        // The watermark image is created early only if permissions are already granted.
        // startPreviewOrExport creates it again before every render.
        if (hasStoragePermissions()) {
            AppUtils.createWatermarkImage(activity);
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        rewardedAd = null;
        // Unregisters the receiver added in initViews, releases the MediaPlayer and removes both
        // loop tasks, so the seek chain stops for good.
        unregisterReceiver(audioReceiver);
        audioPlayer.release();
        loopHandler.removeCallbacks(restartLoopTask);
        seekHandler.removeCallbacks(seekLoopTask);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1003 is the request code this handler waits for. Only the first grant result is checked,
        // and a grant starts an export render directly.
        if (requestCode == 1003) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPreviewOrExport("export");
            } else {
                Toast.makeText(getApplicationContext(), "Please allow app to access storage!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The play overlay comes back on return unless a render is running.
        if (!isExporting) {
            findViewById(R.id.exo_play).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            // The preview stops while the screen is hidden. The player is released here only when
            // the activity is finishing.
            player.setPlayWhenReady(false);
        }
        if (isFinishing()) {
            releasePlayer();
        }
    }

    public void resetPlayerPosition() {
        if (player != null) {
            // Returns the looping player to its default position and then to 0 ms, ready for the
            // newly loaded file.
            player.seekToDefaultPosition();
            player.seekTo(0L);
        }
    }
}
