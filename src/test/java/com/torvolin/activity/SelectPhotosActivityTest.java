package com.torvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.torvolin.EditFixtures;
import com.torvolin.TestUtil;
import com.torvolin.videostatusmaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotosActivityTest {
    private CreateVideoActivity editor;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditFixtures.mediaStore();
        editor = Robolectric.buildActivity(CreateVideoActivity.class, new Intent().putExtra("template",
                EditFixtures.template("photos01", "0", "0", null))).setup().get();
    }

    static void click(RecyclerView list, int position, int id) {
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    /** Runs the crop screen as started, in the given mode, and hands its result back to the picker. */
    static String crop(SelectPhotosActivity picker, int mode) {
        IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(600, started.intent.getIntExtra("height", 0));
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        crop.findViewById(mode).performClick();
        TestUtil.waitUntil("the crop view's picture", 5000, () -> mode == R.id.tv_crop || crop.binding.ivBlurImage.getDrawable() != null);
        crop.findViewById(R.id.iv_done).performClick();
        TestUtil.waitUntil("the saved crop", 5000, crop::isFinishing);
        Intent result = shadowOf(crop).getResultIntent();
        String path = result.getStringExtra("FilePath");
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertTrue(path, path.startsWith(crop.getCacheDir() + "/PictureCrop") && path.endsWith(".jpg"));
        assertEquals(2.0, saved.getHeight() / (double) saved.getWidth(), 0.02);
        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        return path;
    }

    /** A tap on a slot of the editor's strip opens the picker for it. */
    private SelectPhotosActivity openPicker(int slot) {
        click(editor.findViewById(R.id.rvImages), slot, R.id.rlmainlayout);
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(SelectPhotosActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(slot, open.getIntExtra("position", -1));
        SelectPhotosActivity picker = Robolectric.buildActivity(SelectPhotosActivity.class, EditFixtures.delivered(open)).setup().get();
        ShadowLooper.idleMainLooper();
        return picker;
    }

    private long imageBroadcasts() {
        return shadowOf(editor.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.torvolin.statusmaker.BR_NEW_IMAGE_CHANGE".equals(i.getAction())).count();
    }

    @Test
    public void slotsTakeCroppedGalleryAndCameraPhotosAndTheNextRenderUsesThem() throws Exception {
        File beach = EditFixtures.photo("Holiday", "beach.jpg", 400, 300, 2);
        EditFixtures.photo("Holiday", "hill.jpg", 400, 300, 1);
        EditFixtures.photo("Pets", "cat.jpg", 300, 300, 3);

        SelectPhotosActivity picker = openPicker(0);

        // Folders from the media store, newest first, after the camera cell
        GridView folders = picker.findViewById(R.id.gv_folder);
        String[] cells = new String[folders.getAdapter().getCount()];
        for (int i = 0; i < cells.length; i++) {
            View cell = folders.getAdapter().getView(i, null, folders);
            cells[i] = ((TextView) cell.findViewById(R.id.tv_folder)).getText() + " " + ((TextView) cell.findViewById(R.id.tv_folder2)).getText();
        }
        assertEquals("Open Camera |Pets 1|Holiday 2", String.join("|", cells));

        folders.performItemClick(null, 2, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Holiday", ((TextView) picker.findViewById(R.id.tvSelectPhotosTitle)).getText().toString());
        RecyclerView grid = picker.findViewById(R.id.imageGrid);
        assertEquals(2, grid.getAdapter().getItemCount());
        click(grid, 0, R.id.iv_image);
        assertEquals(beach.getPath(), shadowOf(picker).peekNextStartedActivityForResult().intent.getStringExtra("selected_image_path"));
        String first = crop(picker, R.id.tv_crop);
        assertEquals(first, SelectPhotosActivity.imagesModels.get(0).getImagePath());
        assertEquals(1, SelectPhotosActivity.selectedPosition);

        // Back to the folders; the camera cell takes a photo for the next slot
        picker.onBackPressed();
        ShadowLooper.idleMainLooper();
        folders.performItemClick(null, 0, 0);
        IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(ImagePicker.REQUEST_CODE, pick.requestCode);
        ImagePickerActivity camera = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        // The camera app writes the file behind the FileProvider uri it was given
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.torvolin.videostatusmaker.provider/external_cache/", output.toString().replace(output.getLastPathSegment(), ""));
        try (OutputStream out = new FileOutputStream(new File(camera.getExternalCacheDir(), output.getLastPathSegment()))) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        shadowOf(picker).receiveResult(pick.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        String second = crop(picker, R.id.tv_no_crop);
        assertEquals(second, SelectPhotosActivity.imagesModels.get(1).getImagePath());

        picker.findViewById(R.id.tvSelectPhotosDone).performClick();
        assertTrue(picker.isFinishing());
        ShadowLooper.idleMainLooper();
        assertEquals(first, editor.imagesModels.get(0).getImagePath());

        // The next render (preview) takes the new pictures as its inputs
        editor.findViewById(R.id.viewall).performClick();
        assertEquals(second, editor.imagesModels.get(1).getCachedPath());
        String command = editor.configHelper.buildCommand(editor, editor.templateDir, editor.configPath, "out.mp4",
                editor.imagesModels, editor.textsList, true, "", "");
        assertTrue(command, command.startsWith("-i \"" + first + "\"  -i \"" + second + "\""));
    }

    @Test
    public void doneWithoutChangesSendsNothingTheLastSlotEndsTheCropsAndAClosedSlotGetsTheTemplatePictureBack() throws Exception {
        EditFixtures.photo("Holiday", "beach.jpg", 400, 300, 1);
        openPicker(1).findViewById(R.id.tvSelectPhotosDone).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, imageBroadcasts());

        SelectPhotosActivity picker = openPicker(1);
        ((GridView) picker.findViewById(R.id.gv_folder)).performItemClick(null, 1, 0);
        ShadowLooper.idleMainLooper();
        RecyclerView grid = picker.findViewById(R.id.imageGrid);
        click(grid, 0, R.id.iv_image);
        String crop = crop(picker, R.id.tv_crop);
        shadowOf(picker).clearNextStartedActivities();
        click(grid, 0, R.id.iv_image);
        assertNull(shadowOf(picker).peekNextStartedActivityForResult());
        click(picker.findViewById(R.id.rvSelectPhotosSlots), 0, R.id.imgClose);
        picker.findViewById(R.id.tvSelectPhotosDone).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, imageBroadcasts());
        assertTrue(editor.imagesModels.get(0).getImagePath().endsWith("/Torvolin/Template/photos01/s1.png"));
        assertEquals(crop, editor.imagesModels.get(1).getImagePath());
    }
}
