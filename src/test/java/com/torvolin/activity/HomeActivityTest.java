/*
 * Robolectric tests for the home screen. It shows an offline notice and a retry. It lists a
 * category strip and one row of cards per category with an ad slot among them. Cards, "see all",
 * chips and search each open their screen with the right extras. Remote config arrives as JSON in
 * system properties: it can change the backend URL and raise an update dialog and a one-time
 * custom message. A fresh start shows a policy dialog that requests storage access, and back asks
 * for confirmation through an exit dialog.
 */
package com.torvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvolin.TestBackend;
import com.torvolin.model.TemplateDetails;
import com.torvolin.utils.AppUtils;
import com.torvolin.utils.FavoriteUtils;
import com.torvolin.videostatusmaker.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        // Called before each test for its effect; one test also reads the returned URL to check
        // the backend address.
        TestBackend.url();
    }

    @After
    public void tearDown() {
        // System properties live for the whole JVM, so the remote-config values set by a test are
        // cleared to keep them out of later tests.
        System.clearProperty("remote_config.app_update");
        System.clearProperty("remote_config.custom_message");
    }

    /**
     * Pops the next started intent from the shadow queue, so each call checks a new start; it
     * fails on the wrong screen class or on a different value of one string extra.
     */
    private static void assertOpened(HomeActivity home, Class<?> screen, String extra, String value) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(extra));
    }

    @Test
    public void homeShowsCategoriesAndOpensPreviewCategoryAndSearch() throws Exception {
        JSONArray categories = Browse.categories();
        // Starting offline shows the no-internet layout; going online alone does not reload, the
        // "try again" tap below does.
        Browse.online(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View noInternet = home.findViewById(R.id.llyNoInternet);
        assertEquals(View.VISIBLE, noInternet.getVisibility());

        Browse.online(true);
        home.findViewById(R.id.txtTryAgain).performClick();
        RecyclerView strip = home.findViewById(R.id.rvcCategory);
        RecyclerView rows = home.findViewById(R.id.rvcTemplatesName);
        // Waits until the strip holds one chip per category, which means the reload finished.
        Browse.waitFor("categories", () -> strip.getAdapter().getItemCount() == categories.length());
        assertEquals(View.GONE, noInternet.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llyNestedScroll).getVisibility());
        // one row per category, in the backend's order, and one ad slot (which stays empty) among them
        assertEquals(categories.length() + 1, rows.getAdapter().getItemCount());
        // row is the adapter position and runs one ahead of i once the ad slot is passed; view
        // type 2 marks that slot, so it is skipped. If the slot sat at position 2, category 2
        // would be read from row 3.
        int row = 0;
        for (int i = 0; i < categories.length(); i++, row++) {
            if (rows.getAdapter().getItemViewType(row) == 2) {
                row++;
            }
            String name = categories.getJSONObject(i).getString("name");
            assertEquals(name, ((TextView) Browse.row(strip, i).findViewById(R.id.titleTab)).getText().toString());
            assertEquals(name, ((TextView) Browse.row(rows, row).findViewById(R.id.txtVideoName)).getText().toString());
        }

        // a card opens the preview (the interstitial never loads)
        JSONObject first = categories.getJSONObject(0);
        // Row 0 is expected to hold the first category, so its cards must match that category's
        // template count.
        RecyclerView cards = Browse.row(rows, 0).findViewById(R.id.rvcTemplates);
        assertEquals(first.getJSONArray("templates").length(), cards.getAdapter().getItemCount());
        // Tapping a thumbnail starts the preview directly, since the interstitial never loads in
        // this test environment.
        Browse.row(cards, 1).findViewById(R.id.imgThumbnail).performClick();
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplatePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(first.getJSONArray("templates").getJSONObject(1).getString("id"),
                ((TemplateDetails) preview.getSerializableExtra("template")).getId());
        // position is the card's index within the row and row_position the row's adapter position;
        // the preview uses these to refresh just that card.
        assertEquals(1, preview.getIntExtra("position", -1));
        assertEquals(0, preview.getIntExtra("row_position", -1));

        // "see all" and a chip open the category list
        Browse.row(rows, 0).findViewById(R.id.txtSeeAll).performClick();
        // Peeking leaves the intent queued, so assertOpened on the next line checks the same start
        // and then consumes it.
        Intent category = shadowOf(home).peekNextStartedActivity();
        assertEquals(first.getString("sort_by"), category.getStringExtra("sort_by"));
        assertEquals(first.getString("name"), category.getStringExtra("categoryName"));
        assertOpened(home, CategoryListActivity.class, "categoryId", first.getString("id"));
        // The chip for the second category opens that category's list, by id.
        Browse.row(strip, 1).findViewById(R.id.llyCategory).performClick();
        assertOpened(home, CategoryListActivity.class, "categoryId", categories.getJSONObject(1).getString("id"));

        // the search box opens the search screen
        home.findViewById(R.id.imgSearch).performClick();
        // The search icon first reveals the search card; the query is then submitted, since the
        // second argument is true.
        assertEquals(View.VISIBLE, home.findViewById(R.id.llyCardSearch).getVisibility());
        ((SearchView) home.findViewById(R.id.llySearch)).setQuery("birthday", true);
        assertOpened(home, SearchCategoryListActivity.class, "searchKeyword", "birthday");
    }

    @Test
    public void aHeartInThePreviewRefreshesItsCardInARowBelowTheAdSlot() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rows = home.findViewById(R.id.rvcTemplatesName);
        Browse.waitFor("categories", () -> rows.getAdapter().getItemCount() > 0);
        int last = rows.getAdapter().getItemCount() - 1;
        RecyclerView cards = Browse.row(rows, last).findViewById(R.id.rvcTemplates);
        Browse.row(cards, 0).findViewById(R.id.imgThumbnail).performClick();
        Intent preview = shadowOf(home).getNextStartedActivity();
        // Below the ad slot, row_position is the adapter position of the last row, not the
        // category index.
        assertEquals(last, preview.getIntExtra("row_position", -1));
        Robolectric.buildActivity(TemplatePreviewActivity.class, preview).setup().get().findViewById(R.id.lottieFavorite).performClick();
        // The heart in that lower row must still reach the filled frame, so the refresh goes by
        // adapter position.
        Browse.waitFor("refresh", () -> ((LottieAnimationView) Browse.row(cards, 0).findViewById(R.id.lottieFavorite)).getFrame() == 200);
    }

    @Test
    public void remoteConfigSetsBackendAndShowsUpdateAndMessageOnce() {
        String url = TestBackend.url();
        // The base URL is set to an address that differs from the test backend, so the next check
        // proves remote config replaced it.
        AppUtils.baseUrl = "http://127.0.0.1:9/";
        // A forced update ("force_update" "Y") must make the update dialog impossible to cancel.
        System.setProperty("remote_config.app_update", "{\"current_version_code\":99,\"force_update\":\"Y\",\"update_message\":\"Update now\"}");
        // A display-once message with id 7; after OK its shown flag is stored under "custome_"
        // plus the id, here "custome_7".
        System.setProperty("remote_config.custom_message", "{\"display\":true,\"display_once\":true,\"id\":7,\"cancelable\":true,"
                + "\"title\":\"Hello\",\"message\":\"News\",\"button_text\":\"OK\",\"button_action\":\"\"}");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Remote config rewrote the base URL to the backend URL followed by the API path.
        assertEquals(url + AppUtils.apiPath, AppUtils.baseUrl);

        Dialog update = Browse.dialog(R.id.tvUpdateMessage);
        assertEquals("Update now", ((TextView) update.findViewById(R.id.tvUpdateMessage)).getText().toString());
        assertFalse(shadowOf(update).isCancelable());
        Dialog message = Browse.dialog(R.id.tvMessage);
        assertEquals("Hello", ((TextView) message.findViewById(R.id.tvTitle)).getText().toString());
        message.findViewById(R.id.btnYes).performClick();
        assertFalse(message.isShowing());
        assertTrue(FavoriteUtils.getPreferences().getBoolean("custome_7", false));
        // The update dialog is dismissed by hand because a forced one cannot be cancelled.
        update.dismiss();

        // next start: the message was shown once; an update that is not forced can be dismissed
        System.setProperty("remote_config.app_update", "{\"current_version_code\":99,\"force_update\":\"N\",\"update_message\":\"Later\"}");
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(Browse.dialog(R.id.tvMessage));
        assertTrue(shadowOf(Browse.dialog(R.id.tvUpdateMessage)).isCancelable());
    }

    @Test
    public void backAsksBeforeLeavingAndPolicyAsksForStorage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Without storage permission, a fresh start shows the policy dialog; agreeing closes it
        // and requests permission with code 1003.
        Dialog policy = Browse.dialog(R.id.btnAgree);
        policy.findViewById(R.id.btnAgree).performClick();
        assertFalse(policy.isShowing());
        assertEquals(1003, shadowOf(home).getLastRequestedPermission().requestCode);
        // an interrupted request answers with empty arrays: a denial
        home.onRequestPermissionsResult(1003, new String[0], new int[0]);
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(denied.isShowing());
        denied.dismiss();

        // Back does not finish at once but shows an exit dialog holding the ad container; closing
        // it keeps the activity running.
        home.onBackPressed();
        Dialog exit = Browse.dialog(R.id.frame_ad_container);
        assertNotNull(exit);
        exit.findViewById(R.id.imgClose).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // Only "yes" in a second exit dialog finishes the activity.
        Browse.dialog(R.id.frame_ad_container).findViewById(R.id.btnYes).performClick();
        assertTrue(home.isFinishing());

        // with storage granted, no policy dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(Browse.dialog(R.id.btnAgree));
    }
}
