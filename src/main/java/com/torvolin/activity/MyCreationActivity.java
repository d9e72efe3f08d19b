/*
 * Builds a two-column grid of the videos saved in the app's downloads folder and lets the user
 * play or delete them. loadTemplates lists that folder newest first and turns each readable video
 * into a TemplateDetails entry in the shared templates list, which the adapter displays directly.
 * The adapter calls back into onItemPlay and onItemRemove with a list position. Deletion takes one
 * of two routes. On Android 11 and later it goes through a system delete request whose outcome
 * arrives in onActivityResult, using pendingPosition. On earlier versions it uses an in-app
 * confirmation dialog that deletes the file itself.
 */
package com.torvolin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvolin.adapter.VideoListAdapter;
import com.torvolin.listener.OnSoundActionListener;
import com.torvolin.model.TemplateDetails;
import com.torvolin.utils.AppHelper;
import com.torvolin.utils.AppUtils;
import com.torvolin.videostatusmaker.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class MyCreationActivity extends AppCompatActivity implements OnSoundActionListener {
    /**
     * Holds only TemplateDetails objects, cast back at each use; the adapter is given this same
     * list, so any add or remove here must be followed by notifyDataSetChanged to keep the grid in
     * step.
     */
    public ArrayList<Object> templates = new ArrayList<>();
    public Activity activity;
    public Context context;
    public RecyclerView recyclerView;
    public LinearLayout noDataLayout;
    public VideoListAdapter adapter;
    public GridLayoutManager gridLayoutManager;
    ImageView backImage;
    TextView titleText;
    CardView progressCard;
    private Button refreshButton;

    /**
     * Remembers the position passed to onItemRemove, because the system delete result comes back
     * later in onActivityResult without it.
     */
    int pendingPosition = 0;

    /**
     * Rebuilds the list from disk on the UI thread, so the progress card is shown and hidden
     * within one call; entries are appended, never cleared first, so calling this twice would
     * duplicate them.
     */
    private void loadTemplates() {
        progressCard.setVisibility(View.VISIBLE);
        // listFiles gives null when the folder is missing or unreadable, which lands in the
        // empty-state branch just like an empty folder.
        File[] files = new File(AppHelper.getDownloadsAppDir(activity)).listFiles();
        if (files != null && files.length > 0) {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Sorting before the loop fixes the grid order, newest file at position 0.
            Arrays.sort(files, new FileDateComparator());
            for (File toDisplay : files) {
                try {
                    // Files of 1024 bytes or less are skipped even when they carry a video
                    // extension.
                    if (AppUtils.isVideoFile(toDisplay.getPath()) && toDisplay.length() > 1024) {

                        TemplateDetails templateDetails = new TemplateDetails();
                        // The name shown is everything before the last underscore; a video file
                        // with no underscore shows its whole name.
                        templateDetails.setTitle(toDisplay.getName().replaceFirst("_[^_]*$", ""));
                        templateDetails.setVideoPath(toDisplay.getPath());
                        // The thumbnail is taken from the video file itself, so both paths are the
                        // same.
                        templateDetails.setThumbnailPath(toDisplay.getPath());

                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(toDisplay.getPath());

                        // Any of width, height or rotation missing or malformed makes parseInt
                        // throw, and the catch below skips the file, as it does one the retriever
                        // cannot read.
                        int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                        retriever.release();

                        // Portrait videos report their dimensions before rotation
                        if (rotation == 90 || rotation == 270) {
                            // For example, a clip stored as 1920x1080 with rotation 90 is recorded
                            // as width 1080, height 1920.
                            int temp = width;
                            width = height;
                            height = temp;
                        }

                        templateDetails.setWidth(width);
                        templateDetails.setHeight(height);
                        templateDetails.setLocked(false);
                        templateDetails.setDownloading(false);
                        templateDetails.setCategoryId("0");

                        templates.add(templateDetails);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // One notify after the whole loop, rather than per item, redraws the grid once.
            adapter.notifyDataSetChanged();
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        progressCard.setVisibility(View.GONE);
    }

    /**
     * Must run after activity is set, since it reads strings and builds the adapter with it; it
     * ends by filling the list.
     */
    private void initViews() {
        progressCard = findViewById(R.id.cvProgress);
        backImage = findViewById(R.id.backImg);
        recyclerView = findViewById(R.id.rvTemplates);
        noDataLayout = findViewById(R.id.llNoData);
        refreshButton = findViewById(R.id.btnRefresh);

        titleText = findViewById(R.id.videoNameTxt);
        titleText.setText(activity.getString(R.string.my_collection));

        gridLayoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new VideoListAdapter(activity, this.templates, this, true);
        recyclerView.setAdapter(adapter);

        // Refresh opens HomeActivity and closes this screen instead of reloading the list in
        // place.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadTemplates();
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the given absolute path; if several
     * rows match, the last one wins, and if none match, or the cursor is null, the result is 0.
     */
    public long getMediaId(String filePath, Context context) {
        long id = 0;
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns._ID};
        String selection = MediaStore.Files.FileColumns.DATA + "=?";
        String[] selectionArgs = new String[]{filePath};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                id = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
            }
            cursor.close();
        }

        return id;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "onActivityResult: RESULT");
        // 13 is the request code of the system delete request
        if (requestCode == 13 && resultCode != Activity.RESULT_CANCELED) {
            templates.remove(pendingPosition);
            adapter.notifyDataSetChanged();

            if (templates.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mycreation_list);
        try {
            // Keeps the screen awake while this activity is in front; a failure here is only
            // logged.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These fields are assigned before initViews because it and the listeners use activity and
        // context.
        this.activity = this;
        this.context = this;
        initViews();
    }

    @Override
    public void onItemPlay(View v, int position) {
        Intent intent = new Intent(activity, ShareVideoActivity.class);
        intent.putExtra("template", (TemplateDetails) templates.get(position));
        intent.putExtra("export", false);
        startActivity(intent);
    }

    @Override
    public void onItemRemove(View v, int position) {
        pendingPosition = position;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File f = new File(((TemplateDetails) templates.get(position)).getVideoPath());
            String path = f.getAbsolutePath();
            long mediaId = getMediaId(path, context);
            // A missing MediaStore row yields id 0, so the URI then ends in /0.
            Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri("external"), mediaId);
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(uri);
            try {
                // The system shows its own confirmation; the list is updated only in
                // onActivityResult, and a failure to launch is just logged.
                startIntentSenderForResult(MediaStore.createDeleteRequest(getContentResolver(), uris).getIntentSender(), 13, null, 0, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Below Android 11 the app shows its own dialog and deletes the file directly.
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.delete_confirmation_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);

            // These wrap-content attributes only take effect once applied after dialog.show()
            // further down.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.setCancelable(true);

            ImageView close = dialog.findViewById(R.id.imgClose);
            Button yesButton = dialog.findViewById(R.id.btnYes);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Deletion happens before the list removal, so if it throws, the entry
                        // stays visible.
                        AppUtils.deleteFile(((TemplateDetails) templates.get(position)).getVideoPath());
                        templates.remove(position);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("FILE", "onLongClicked: " + e.toString());
                    }

                    if (templates.size() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
            // Window attributes are set after show() so they apply to the dialog that is now on
            // screen.
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onCancel() {

    }

    // Sorts files by last modification time, newest first
    class FileDateComparator implements Comparator<File> {
        @Override
        public int compare(File o1, File o2) {
            // Each time is formatted to whole seconds and parsed back, so files modified within
            // the same second compare equal; comparing d2 to d1 puts later times first, and a
            // parse failure counts as equal.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US);
            String d1 = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US).format(o1.lastModified());
            String d2 = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US).format(o2.lastModified());

            try {
                return inputFormat.parse(d2).compareTo(inputFormat.parse(d1));
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }
}
