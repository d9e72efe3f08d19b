package com.torvolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.torvolin.AppController;
import com.torvolin.adapter.ImagePickAdapter;
import com.torvolin.fragments.TabsFragment;
import com.torvolin.listener.OnViewClickListener;
import com.torvolin.model.ImagesModel;
import com.torvolin.model.TemplateDetails;
import com.torvolin.utils.AppUtils;
import com.torvolin.videostatusmaker.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Photo picker for the template's slots: the slot strip on top of the album browser. The fragments
 * read and write the static members; Done sends the changed slots back to CreateVideoActivity by
 * broadcast.
 */
public class SelectPhotosActivity extends AppCompatActivity implements OnViewClickListener {
    private static final int CROP_REQUEST_CODE = 3;

    /**
     * Static so the fragments can reach them; they outlive the activity and are set again in
     * onCreate.
     */
    public static TextView titleView;
    public static int selectedPosition = 0;
    public static ArrayList<ImagesModel> imagesModels = new ArrayList<>();
    public static ImagePickAdapter imagesAdapter;
    public static boolean isImageUpdated = false;

    private TemplateDetails template;
    // Each slot's picture when the screen opened; Done compares against these.
    private final ArrayList<String> startPaths = new ArrayList<>();
    private CharSequence defaultTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photos);

        template = (TemplateDetails) getIntent().getSerializableExtra("template");
        selectedPosition = getIntent().getIntExtra("position", 0);
        // The caller may pass no list; an empty one keeps the adapter and the loops below working.
        imagesModels = (ArrayList<ImagesModel>) getIntent().getSerializableExtra("imagesModels");
        if (imagesModels == null) {
            imagesModels = new ArrayList<>();
        }
        // The static flag would otherwise carry over from an earlier opening.
        isImageUpdated = false;
        // Paths are copied now because the same model objects are changed in place later.
        for (int i = 0; i < imagesModels.size(); i++) {
            startPaths.add(imagesModels.get(i).getImagePath());
        }

        titleView = findViewById(R.id.tvSelectPhotosTitle);
        // Kept so leaving a photo grid can put the opening title back.
        defaultTitle = titleView.getText();
        ImageView backImage = findViewById(R.id.ivSelectPhotosBack);
        TextView doneText = findViewById(R.id.tvSelectPhotosDone);
        RecyclerView imagesRecycler = findViewById(R.id.rvSelectPhotosSlots);

        imagesAdapter = new ImagePickAdapter(this, imagesModels, this, selectedPosition);
        imagesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imagesRecycler.setAdapter(imagesAdapter);
        // The given position may lie past the slots; scrolling is skipped then.
        if (selectedPosition < imagesModels.size()) {
            imagesRecycler.scrollToPosition(selectedPosition);
        }

        // TabsFragment hands its own fragment manager (this one) to its pager, and the album
        // grid stacks PhotoGridFragment on R.id.container through it.
        if (savedInstanceState == null) {
            // After recreation the fragment manager has already restored TabsFragment; adding it
            // again would stack a second one.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new TabsFragment())
                    .commit();
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and the back icon finish without this, so only Done sends the slots.
                applyChanges();
                finish();
            }
        });
    }

    /**
     * A changed slot takes its new picture as cachedPath too, so the next render uses it. A slot
     * left empty gets the template's own picture back. Nothing is sent when no slot changed.
     */
    private void applyChanges() {
        if (!isImageUpdated) {
            return;
        }
        for (int i = 0; i < imagesModels.size(); i++) {
            ImagesModel model = imagesModels.get(i);
            // Example of the fallback path: "<Template cache dir><zipName>/<fileName>".
            if (model.getImagePath().equals("") && template != null) {
                model.setImagePath(AppUtils.getCacheSubdir("Template") + template.getZipName() + File.separator + model.getFileName());
            }
            // Slots beyond those present at opening always count as changed.
            if (i >= startPaths.size() || !model.getImagePath().equals(startPaths.get(i))) {
                model.setCachedPath(model.getImagePath());
            }
        }
        // The whole list goes out, not only the changed slots.
        sendBroadcast(new Intent("com.torvolin.statusmaker.BR_NEW_IMAGE_CHANGE")
                .putExtra("IsTextPicker", false)
                .putExtra("imagesModels", imagesModels));
    }

    /**
     * An open photo grid goes back to the album list first.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            titleView.setText(defaultTitle);
        } else {
            finish();
        }
    }

    /**
     * The close icon of a filled slot empties it.
     */
    @Override
    public void onItemClicked(View v, int position) {
        // Both paths are cleared; applyChanges later refills the image path from the template.
        imagesModels.get(position).setImagePath("");
        imagesModels.get(position).setCachedPath("");
        isImageUpdated = true;
    }

    /**
     * A tap on a slot makes it the one the next photo goes into; the adapter moves its highlight.
     */
    @Override
    public void onItemLongClicked(View v, int position) {
        selectedPosition = position;
    }

    /**
     * super passes PhotoGridFragment its crop result. The camera's photo (started by the album
     * list with this activity) is cropped to the selected slot, and the crop is then taken in the
     * same way as the grid's.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called first so fragments that started a request get their result whatever follows here.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and crops change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == ImagePicker.REQUEST_CODE) {
            Uri uri = data.getData();
            // The camera photo is used only while selectedPosition points at a slot.
            if (uri != null && selectedPosition < imagesModels.size()) {
                Intent intent = new Intent(this, PhotoCropActivity.class);
                intent.putExtra("selected_image_path", uri.getPath());
                // The crop takes the slot's size; getHeight and getWidth must hold whole numbers
                // or parseInt throws.
                intent.putExtra("height", Integer.parseInt(imagesModels.get(selectedPosition).getHeight()));
                intent.putExtra("width", Integer.parseInt(imagesModels.get(selectedPosition).getWidth()));
                startActivityForResult(intent, CROP_REQUEST_CODE);
            }
        } else if (requestCode == CROP_REQUEST_CODE) {
            try {
                String filePath = data.getStringExtra("FilePath");
                // The last crop's path is also kept under "path" in the app preferences.
                AppController.preferences.edit().putString("path", filePath).apply();
                imagesModels.get(selectedPosition).setImagePath(filePath);
                imagesAdapter.notifyItemChanged(selectedPosition);
                isImageUpdated = true;
                // Moves on to the following slot; after the last one the index equals
                // imagesModels.size().
                if (selectedPosition < imagesModels.size()) {
                    selectedPosition = selectedPosition + 1;
                }
                imagesAdapter.setSelectedPosition(selectedPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
