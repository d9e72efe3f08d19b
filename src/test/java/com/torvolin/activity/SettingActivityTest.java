/*
 * Robolectric tests check the settings screen: its count of saved videos, its version label and
 * the intent each row starts. setUp places the public folders in external storage through
 * ShareVideoActivityTest.deviceStorage, grants storage permissions and writes four files into the
 * app's downloads folder, all before the activity is built so that the count is taken from them.
 * open clicks a row and returns the intent recorded for it; link returns that intent's data uri.
 * The second test registers only an https browser, so the screen must fall back to web links.
 */
package com.torvolin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.widget.TextView;

import com.torvolin.*;
import com.torvolin.utils.*;
import com.torvolin.videostatusmaker.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        ShareVideoActivityTest.deviceStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppUtils.getStoragePermissions());
        String folder = AppHelper.getDownloadsAppDir(RuntimeEnvironment.getApplication());
        // Two saved videos; an empty (broken) export and a non-video file are not counted.
        Files.write(new File(folder, "Intro_1.mp4").toPath(), new byte[2048]);
        Files.write(new File(folder, "Birthday_2.mp4").toPath(), new byte[2048]);
        Files.write(new File(folder, "Broken_3.mp4").toPath(), new byte[10]);
        Files.write(new File(folder, "notes.txt").toPath(), new byte[2048]);
        // Built only after the files are written, so the screen counts them.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private Intent open(int row) {
        activity.findViewById(row).performClick();
        // getNextStartedActivity removes the intent it returns, so each row is checked against its
        // own click. A row that starts nothing gives null and fails the caller's assertion.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String link(int row) {
        return open(row).getDataString();
    }

    @Test
    public void showsCountAndVersionAndOpensEachLink() {
        TextView count = activity.findViewById(R.id.tvTotalCollection);
        // The count is filled in asynchronously, so it is polled for up to ten seconds.
        TestUtil.waitUntil("the video count", 10000, () -> count.getText().toString().equals("2"));
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.txtVerstion)).getText().toString());

        assertEquals(MyCreationActivity.class.getName(), open(R.id.llMyVideo).getComponent().getClassName());
        assertEquals(FavoriteListActivity.class.getName(), open(R.id.llFavorite).getComponent().getClassName());
        // Share starts a chooser, and the actual send intent is wrapped in EXTRA_INTENT.
        Intent share = open(R.id.llShareApp).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String store = "https://play.google.com/store/apps/details?id=com.torvolin.videostatusmaker";
        // The share text is followed by a blank line and then the store link.
        assertEquals(activity.getString(R.string.share_text) + "\n\n" + store, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(store, link(R.id.llRateApp));
        assertEquals("fb://page/123456789012345", link(R.id.llLikeOnFb));
        Intent insta = open(R.id.llLikeOnInsta);
        assertEquals("com.instagram.android", insta.getPackage());
        assertEquals("https://www.instagram.com/example.account/", insta.getDataString());
        assertEquals("https://example.com/privacy-policy", link(R.id.llPrivacyPolicy));
        assertEquals("https://example.com/terms-and-conditions", link(R.id.llTermsCondition));
        Intent mail = open(R.id.llContacctUsNav).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The selector's mailto: data limits the choice to email apps, while the SEND intent
        // itself carries the address and subject.
        assertEquals("mailto:", mail.getSelector().getDataString());
        assertArrayEquals(new String[]{"contact@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Acme Inquiry", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void withoutFacebookAndInstagramAppsThePagesOpenInTheBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        assertEquals("https://m.me/example.account/", link(R.id.llLikeOnFb));
        Intent insta = open(R.id.llLikeOnInsta);
        // With no package set, any browser may open the page.
        assertNull(insta.getPackage());
        assertEquals("https://www.instagram.com/example.account/", insta.getDataString());
    }
}
