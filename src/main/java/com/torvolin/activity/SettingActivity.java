/*
 * Shows the settings screen: a count of saved videos, plus rows that open other screens, the store
 * page, social pages, policy pages, an email composer and a share sheet. onCreate stores the
 * activity in context before anything else, because hasPermissions, the count task and every click
 * handler read that field. When storage permissions are granted, VideoCountTask counts video files
 * on a worker thread and writes the total into totalCollectionText. Each external link is opened
 * with startActivity inside a try block, which falls back to a second target or a toast when no
 * app can handle it.
 */
package com.torvolin.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvolin.utils.AppHelper;
import com.torvolin.utils.AppUtils;
import com.torvolin.videostatusmaker.R;

import java.io.File;
import java.util.Arrays;

public class SettingActivity extends AppCompatActivity {
    ImageView backImage;
    TextView titleText;
    TextView totalCollectionText;
    TextView versionText;
    LinearLayout myCreationLayout;
    LinearLayout shareAppLayout;
    LinearLayout soundDashLayout;
    LinearLayout notificationLayout;
    LinearLayout rateAppLayout;
    LinearLayout likeOnFbLayout;
    LinearLayout likeOnInstaLayout;
    LinearLayout privacyPolicyLayout;
    LinearLayout termsLayout;
    LinearLayout contactUsLayout;
    LinearLayout favoriteLayout;

    /**
     * Set to this activity in onCreate and null before that; hasPermissions treats a null value as
     * granted.
     */
    Context context;
    /**
     * Tries the Instagram app first by pinning the intent to its package. If that package is
     * missing, ActivityNotFoundException sends the same link to any app that can view it, such as
     * a browser, and a second failure is ignored without a message.
     */
    public static void openInstagram(Context context){
        Uri uri = Uri.parse("https://www.instagram.com/example.account/");
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
        instagramIntent.setPackage("com.instagram.android");
        try {

            context.startActivity(instagramIntent);

        } catch (ActivityNotFoundException e) {
            try {
                //Open url web page.
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e2) {

            }
        }
    }

    // Counts the saved videos in the app folder and shows the total
    private class VideoCountTask extends AsyncTask<Void, Void, Void> {

        /**
         * Used only to post the result; the folder path and the target view come from the outer
         * activity's fields.
         */
        Activity activity;
        /**
         * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        int videoCount = 0;

        VideoCountTask(SettingActivity activity) {
            super();
            this.activity = activity;

        }

        @Override
        public Void doInBackground(Void... voids) {

            // Creates the downloads folder on first run so there is a directory to list; listFiles
            // returns null if the path is not a readable directory, and the null checks below
            // cover that.
            File folder = new File(AppHelper.getDownloadsAppDir(context)+"/");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File[] files = folder.listFiles();
            if (files != null) {
                Arrays.sort(files, FileLastModifiedComparator.INSTANCE);
            }
            try {
                if (files != null) {
                    for (File file : files) {
                        // Counts a file only when its path passes the video check and it is larger
                        // than 1024 bytes, so a file of exactly 1024 bytes is left out.
                        if (AppUtils.isVideoFile(file.getPath()) && file.length() > 1024) {
                            videoCount++;
                        }
                    }
                }
            }catch (Exception e )
            {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        public void onPostExecute(final Void result) {
            super.onPostExecute(result);
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        totalCollectionText.setText(videoCount+"");
                    }
                });
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Returns true when every listed permission is granted, and also on versions before
     * Marshmallow, where permissions are granted at install, or when context or the list is null.
     * The first permission not granted ends the loop with false.
     */
    private boolean hasPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Tries a fb page link, which needs an app that handles that scheme. Any exception, such as
     * ActivityNotFoundException when no app does, falls back to a web messenger link, and a toast
     * reports it if both fail.
     */
    public void openFacebook() {
        try {
            AppHelper.logAnalyticsEvent(context, "click_facebook");
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
            String facebookUrl = "fb://page/123456789012345";
            facebookIntent.setData(Uri.parse(facebookUrl));
            startActivity(facebookIntent);
        }catch (Exception e )
        {
            try {
                String messengerUrl = "https://m.me/example.account/";
                Intent messengerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(messengerUrl));
                startActivity(messengerIntent);
            }catch (Exception e1)
            {
                Toast.makeText(context, "No Application Found to Open", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Logs the click, then opens the privacy policy URL from string resources in any app that can
     * view it; the toast covers a missing handler.
     */
    public void openPrivacyPolicy() {
        try {
            AppHelper.logAnalyticsEvent(context, "click_privacy");
            String url = getResources().getString(R.string.privacy_policy);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {

            Toast.makeText(context, "NO App Found to Open", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as openPrivacyPolicy, using the terms URL and its own analytics event.
     */
    public void openTermsAndConditions() {
        try {
            AppHelper.logAnalyticsEvent(context, "click_terms_and_conditions");
            String url = getResources().getString(R.string.terms_and_conditions);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
        catch (Exception e) {

            Toast.makeText(context, "NO App Found to Open", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Binds the rows and wires their clicks. It must run after setContentView and after context is
     * set, since the version lookup and several handlers use context.
     */
    public void initViews() {
        backImage = findViewById(R.id.backImg);
        titleText = findViewById(R.id.videoNameTxt);
        myCreationLayout = findViewById(R.id.llMyVideo);
        soundDashLayout = findViewById(R.id.llSoundDash);
        notificationLayout= findViewById(R.id.llSnotification);
        shareAppLayout = findViewById(R.id.llShareApp);
        rateAppLayout = findViewById(R.id.llRateApp);
        favoriteLayout = findViewById(R.id.llFavorite);
        likeOnFbLayout = findViewById(R.id.llLikeOnFb);
        likeOnInstaLayout = findViewById(R.id.llLikeOnInsta);
        privacyPolicyLayout = findViewById(R.id.llPrivacyPolicy);
        termsLayout = findViewById(R.id.llTermsCondition);
        contactUsLayout = findViewById(R.id.llContacctUsNav);
        totalCollectionText = findViewById(R.id.tvTotalCollection);
        versionText = findViewById(R.id.txtVerstion);

        titleText.setText("Settings");

        // The sound and notification rows are hidden and get no click handlers.
        soundDashLayout.setVisibility(View.GONE);
        notificationLayout.setVisibility(View.GONE);
        versionText.setText(AppHelper.getAppVersionName(context));

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        myCreationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.logAnalyticsEvent(context, "click_my_creation");
                Intent myCreationIntent = new Intent(context, MyCreationActivity.class);
                startActivity(myCreationIntent);
            }
        });

        shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });

        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FavoriteListActivity.class);
                startActivity(intent);
            }
        });

        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AppHelper.logAnalyticsEvent(context, "click_rateus");
                    Intent rateAppIntent = new Intent(Intent.ACTION_VIEW);
                    // The store link is built from this app's package name, so it points at
                    // whichever app is installed.
                    rateAppIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(rateAppIntent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        likeOnFbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFacebook();
            }
        });

        likeOnInstaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.logAnalyticsEvent(context, "click_insta");
                openInstagram(context);
            }
        });

        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPrivacyPolicy();
            }
        });

        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTermsAndConditions();
            }
        });

        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:")); // This ensures only email apps will handle it
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{"contact@mail.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Acme Inquiry");
                    // setSelector makes the system find handlers with the mailto intent but
                    // deliver the ACTION_SEND intent with its address and subject extras; the
                    // chooser then lets the user pick one.
                    emailIntent.setSelector(intent);
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                } catch (Exception e) {
                    // A failure is only logged, and the user sees no message.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds plain text from the share_text resource, a blank line and the store link for this
     * package, then opens a chooser titled with the app name.
     */
    public void shareApp() {
        AppHelper.logAnalyticsEvent(context, "click_shareapp");
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = getString(R.string.share_text)+"\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivityForResult(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.app_name)), 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context = this;
        // The count runs only when storage permissions are granted; otherwise totalCollectionText
        // keeps the text set in the layout.
        if (hasPermissions(AppUtils.getStoragePermissions())) {
            new VideoCountTask(this).execute();

        }
        initViews();
    }
}
