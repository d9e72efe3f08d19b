/*
 * Robolectric tests follow a photo from the editor's slot strip through the photo picker and the
 * crop screen back into the editor. setUp grants storage permissions, fills the media store and
 * opens CreateVideoActivity on the birthday04 template. openPicker taps a slot and builds
 * SelectPhotosActivity from the intent the editor recorded; crop builds PhotoCropActivity from the
 * picker's pending request for a result and returns the saved JPEG to the picker. Robolectric
 * starts no activity by itself, so each step is rebuilt from a recorded intent and each answer is
 * handed back with receiveResult. The picker's choices are read from the static
 * SelectPhotosActivity.imagesModels list.
 */
package com.torvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotosActivityTest {
    /**
     * A fresh editor is built before every test, and all of a test's pickers report back to it.
     */
    private CreateVideoActivity editor;

    @Before
    public void setUp() throws Exception {
        // Granted before any activity is built, so neither the editor nor the picker has to ask
        // for storage access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditFixtures.mediaStore();
        editor = Robolectric.buildActivity(CreateVideoActivity.class,
                new Intent().putExtra("template", EditFixtures.template("birthday04"))).setup().get();
    }

    /**
     * Idling first lets pending layout run so the view holder exists.
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, and the
     * click would then fail with a NullPointerException.
     */
    static void click(RecyclerView list, int position, int id) {
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    /** A tap on a slot of the editor's strip opens the picker for that slot. */
    private SelectPhotosActivity openPicker(int slot) {
        click(editor.findViewById(R.id.rvImages), slot, R.id.rlmainlayout);
        // getNextStartedActivity also removes the intent it returns, so each openPicker call sees
        // only the intent from its own tap.
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(slot, open.getIntExtra("position", -1));
        SelectPhotosActivity picker = Robolectric.buildActivity(SelectPhotosActivity.class, EditFixtures.delivered(open)).setup().get();
        ShadowLooper.idleMainLooper();
        return picker;
    }

    /** Runs the crop screen as started (crop or no-crop tab), and hands its JPEG back to the picker. */
    static String crop(SelectPhotosActivity picker, int tab) {
        // The same started intent is used at the end to route the crop's result back to the
        // picker's original request.
        IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        crop.findViewById(tab).performClick();
        // Nothing extra is awaited for the crop tab. For the no-crop tab the wait holds up to five
        // seconds, until the blurred background image has been set.
        TestUtil.waitUntil("the photo over its blurred copy", 5000, () -> tab == R.id.tv_crop || crop.binding.ivBlurImage.getDrawable() != null);
        crop.findViewById(R.id.iv_done).performClick();
        // Done does not finish the crop screen at once, so the result intent is read only after
        // isFinishing turns true.
        TestUtil.waitUntil("the saved crop", 5000, crop::isFinishing);
        Intent result = shadowOf(crop).getResultIntent();
        String path = result.getStringExtra("FilePath");
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The JPEG must be a new file named PictureCrop... .jpg in the crop screen's cache
        // directory.
        assertTrue(path, path.startsWith(crop.getCacheDir() + "/PictureCrop") && path.endsWith(".jpg"));
        // Whatever the source (400x300 or 200x200), the saved picture must be 640 high for every
        // 360 wide, that is about 1.778, within 0.02.
        assertEquals(640 / 360.0, saved.getHeight() / (double) saved.getWidth(), 0.02);
        // Delivers the crop's result to the picker as the answer to its request, as the framework
        // would when the crop screen returns.
        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        return path;
    }

    @Test
    public void slotsTakeCroppedGalleryAndCameraPhotosAndTheNextRenderUsesThem() throws Exception {
        File beach = EditFixtures.photo("Holiday", "beach.jpg", 400, 300, 2);
        EditFixtures.photo("Holiday", "hill.jpg", 400, 300, 1);
        EditFixtures.photo("Pets", "cat.jpg", 300, 300, 3);
        SelectPhotosActivity picker = openPicker(0);

        // Folders from the media store, newest first, after the camera cell
        GridView folders = picker.findViewById(R.id.gv_folder);
        // Each cell's two texts are joined with "|" so that the whole folder order is checked in
        // one string; the camera cell's second text is empty, which gives "Open Camera |".
        String cells = "";
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            View cell = folders.getAdapter().getView(i, null, folders);
            cells += ((TextView) cell.findViewById(R.id.tv_folder)).getText() + " " + ((TextView) cell.findViewById(R.id.tv_folder2)).getText() + "|";
        }
        assertEquals("Open Camera |Pets 1|Holiday 2|", cells);

        // Position 2 is Holiday, because the camera cell is at 0 and Pets at 1.
        folders.performItemClick(null, 2, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Holiday", ((TextView) picker.findViewById(R.id.tvSelectPhotosTitle)).getText().toString());
        click(picker.findViewById(R.id.imageGrid), 0, R.id.iv_image);
        // peekNextStartedActivityForResult leaves the request in place, so crop() can still take
        // it next; grid position 0 must be beach.jpg.
        assertEquals(beach.getPath(), shadowOf(picker).peekNextStartedActivityForResult().intent.getStringExtra("selected_image_path"));
        String first = crop(picker, R.id.tv_crop);
        // The first crop fills slot 0, the slot the picker was opened for.
        assertEquals(first, SelectPhotosActivity.imagesModels.get(0).getImagePath());

        // Back to the folders; the camera cell takes a photo for the next slot
        picker.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Position 0 is the camera cell, and it starts the image-picker library's activity with
        // its REQUEST_CODE.
        folders.performItemClick(null, 0, 0);
        IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(ImagePicker.REQUEST_CODE, pick.requestCode);
        // The library's activity is built from that intent, and it asks a camera app for a capture
        // written to EXTRA_OUTPUT.
        ImagePickerActivity camera = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture uri must be served by the app's own provider under external_cache, carrying
        // the file name it writes to.
        assertEquals("content://com.torvolin.videostatusmaker.provider/external_cache/" + output.getLastPathSegment(), output.toString());
        // The file is created in the same external cache directory under the uri's last segment,
        // so the provider uri resolves to it.
        EditFixtures.image(new File(camera.getExternalCacheDir(), output.getLastPathSegment()), 200, 200); // the camera app's photo
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // The camera answers RESULT_OK with an empty intent, and the library's result code and
        // intent are then passed on to the picker unchanged.
        shadowOf(picker).receiveResult(pick.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        String second = crop(picker, R.id.tv_no_crop);
        // The second picture goes to slot 1, so after a pick the picker moves on to the next slot.
        assertEquals(second, SelectPhotosActivity.imagesModels.get(1).getImagePath());

        picker.findViewById(R.id.tvSelectPhotosDone).performClick();
        assertTrue(picker.isFinishing());
        // The picker finishes as soon as Done is clicked; idling lets what it sent reach the
        // editor.
        ShadowLooper.idleMainLooper();

        // The next render (preview) takes the new pictures as its inputs
        editor.findViewById(R.id.viewall).performClick();
        // Opening the preview has made the editor's slot 0 cache the first crop's path.
        assertEquals(first, editor.imagesModels.get(0).getCachedPath());
        String command = editor.configHelper.buildCommand(editor, editor.templateDir, editor.configPath, "out.mp4",
                editor.imagesModels, editor.textsList, true, "", "");
        // Both JPEGs must appear as quoted ffmpeg inputs in the command the editor would render
        // with.
        assertTrue(command, command.contains(" -i \"" + first + "\" ") && command.contains(" -i \"" + second + "\" "));
        // The render runs off the main thread. Each poll advances the main looper by 50 ms so that
        // callbacks posted to it run, and polling stops once the private isExporting flag, read by
        // reflection, is false.
        TestUtil.waitUntil("the preview render", 60000, () -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return !(boolean) ReflectionHelpers.getField(editor, "isExporting");
        });
        // After the render no changes are left pending, so the new pictures count as rendered.
        assertFalse(editor.hasPendingChanges);
    }

    @Test
    public void doneWithoutChangesSendsNothingTheLastSlotEndsTheCropsAndAClosedSlotGetsTheTemplatePictureBack() throws Exception {
        EditFixtures.photo("Holiday", "beach.jpg", 400, 300, 1);
        openPicker(1).findViewById(R.id.tvSelectPhotosDone).performClick();
        ShadowLooper.idleMainLooper();
        // Done with nothing changed sends no broadcast to the editor; the count covers every
        // broadcast sent so far in the test.
        assertEquals(0, shadowOf(editor.getApplication()).getBroadcastIntents().size());

        SelectPhotosActivity picker = openPicker(1);
        ((GridView) picker.findViewById(R.id.gv_folder)).performItemClick(null, 1, 0);
        ShadowLooper.idleMainLooper();
        click(picker.findViewById(R.id.imageGrid), 0, R.id.iv_image);
        String crop = crop(picker, R.id.tv_crop);
        // Clears the recorded starts so that the check below sees only what the second tap starts.
        shadowOf(picker).clearNextStartedActivities();
        click(picker.findViewById(R.id.imageGrid), 0, R.id.iv_image);
        // Once slot 1 is filled, a further tap starts no crop screen, so picking ends with the
        // last slot.
        assertNull(shadowOf(picker).peekNextStartedActivityForResult());
        picker.findViewById(R.id.tvSelectPhotosDone).performClick();
        ShadowLooper.idleMainLooper();
        // Done hands the crop to the editor's slot 1.
        assertEquals(crop, editor.imagesModels.get(1).getImagePath());

        picker = openPicker(1);
        // The close icon on item 1 of the picker's slot strip empties that slot.
        click(picker.findViewById(R.id.rvSelectPhotosSlots), 1, R.id.imgClose);
        picker.findViewById(R.id.tvSelectPhotosDone).performClick();
        ShadowLooper.idleMainLooper();
        // Two broadcasts in all, one for each Done that changed something and none for the first,
        // unchanged one.
        assertEquals(2, shadowOf(editor.getApplication()).getBroadcastIntents().size());
        // The emptied slot falls back to the template's own img2.jpg in its folder.
        assertTrue(editor.imagesModels.get(1).getImagePath().endsWith("/Torvolin/Template/birthday04/img2.jpg"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as a device does
    public void theCropScreenRefusesAMissingOrUnreadablePhoto() throws Exception {
        File notAPhoto = new File(editor.getCacheDir(), "notes.jpg");
        Files.write(notAPhoto.toPath(), "text".getBytes());
        // The three cases are no path extra at all, a path to a file that does not exist, and a
        // text file with a .jpg name.
        for (String path : new String[] {null, editor.getCacheDir() + "/gone.jpg", notAPhoto.getPath()}) {
            PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class,
                    new Intent().putExtra("selected_image_path", path)).setup().get();
            // Each case must toast and finish during setup, without any user action.
            assertEquals("File not valid!", ShadowToast.getTextOfLatestToast());
            assertTrue(path, crop.isFinishing());
            // Resetting the toasts keeps the next case from passing on an earlier toast.
            ShadowToast.reset();
        }
    }
}
