/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived reads the
 * payload's "data" JSON twice: Gson maps it to FCM for channel id, title and body, and org.json
 * turns its "mv_data" object into a TemplateDetails. showNotification then posts one of two
 * notifications, creating the channel first on Android O and later. With a template, it posts a
 * big-picture notification that opens TemplatePreviewActivity with that template; without one, a
 * plain notification that opens HomeActivity. loadBitmap fetches the template's thumbnail over
 * HTTP and returns null on any failure, which picks the layout without a picture.
 */
package com.torvolin.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.torvolin.activity.HomeActivity;
import com.torvolin.activity.TemplatePreviewActivity;
import com.torvolin.model.FCM;
import com.torvolin.model.TemplateDetails;
import com.torvolin.videostatusmaker.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {



    /**
     * A non-null mTemplate selects the TemplatePreviewActivity path and null selects the
     * HomeActivity path; both take title, body and channel id from mFCM. Every exception is
     * printed and nothing is posted, including the one thrown when fields of a null mFCM are read.
     */
    private void showNotification(Context context, FCM mFCM, TemplateDetails mTemplate) {
        NotificationCompat.Builder notificationBuilder;
        // getSystemService may return null; each later use is guarded, so a missing manager skips
        // channel creation and posting without failing.
        NotificationManager notificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );

        try {
            if (mTemplate != null) {
                Intent intent = new Intent(getApplicationContext(), TemplatePreviewActivity.class);
                intent.putExtra("isNotification", true);
                intent.putExtra("template", mTemplate);
                // A random request code gives every template notification its own PendingIntent,
                // so a newer template extra does not replace the one in older, still-visible
                // notifications.
                PendingIntent contentIntent = PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Sound resource bundled with the app
                Uri notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound);
                // Channels exist only from Android O; on older versions NotificationCompat ignores
                // the channel id and the builder's setSound supplies the sound.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel id is also its visible name. Re-creating an existing id does not
                    // change its sound or importance, so edits to these settings reach only a new
                    // id.
                    NotificationChannel mChannel = new NotificationChannel(mFCM.androidChannelId,
                            mFCM.androidChannelId, NotificationManager.IMPORTANCE_DEFAULT);
                    // Configure the notification channel.
                    mChannel.setDescription("template_notification");
                    mChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                    mChannel.enableLights(true);
                    mChannel.enableVibration(true);
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();

                    mChannel.setSound(notificationSound, audioAttributes);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }

                }
                // This blocking download is allowed because onMessageReceived runs off the main
                // thread. fromJson stores "" for a missing notification_thumb_url; "" fails as a
                // URL, so loadBitmap returns null and the branch without a picture runs.
                if (loadBitmap(mTemplate.getNotificationThumbUrl()) != null) {
                    notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, mFCM.androidChannelId);
                    notificationBuilder.setSmallIcon(R.drawable.ic_notification_logo);

                    // The style is created around a separate builder; setStyle below rebinds it to
                    // notificationBuilder, so that separate builder is never built.
                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(new NotificationCompat.Builder(context, mFCM.androidChannelId));
                    // loadBitmap runs a second time here, so the image is fetched again; if this
                    // fetch fails the big picture is null.
                    style.bigPicture(loadBitmap(mTemplate.getNotificationThumbUrl()));
                    notificationBuilder.setStyle(style);

                    notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
                    notificationBuilder.setContentTitle(mFCM.title);
                    notificationBuilder.setContentText(mFCM.body);
                    notificationBuilder.setSound(notificationSound);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setContentIntent(contentIntent);
                } else {
                    notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, mFCM.androidChannelId);
                    notificationBuilder.setSmallIcon(R.drawable.ic_notification_logo);
                    // Same settings as the picture branch, except that the BigPictureStyle has no
                    // bitmap.
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle(new NotificationCompat.Builder(context, mFCM.androidChannelId)));
                    notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
                    notificationBuilder.setContentTitle(mFCM.title);
                    notificationBuilder.setContentText(mFCM.body);
                    notificationBuilder.setSound(notificationSound);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setContentIntent(contentIntent);
                }
                // A new random id per post makes each message a separate notification instead of
                // replacing an earlier one under the same tag.
                Random rand = new Random();
                int notificationId = rand.nextInt();
                if (notificationManager != null) {
                    // The channel id doubles as the tag; tag and id together identify the
                    // notification, so cancelling it needs both.
                    notificationManager.notify(mFCM.androidChannelId, notificationId, notificationBuilder.build());
                }
            } else {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.putExtra("isNotification", true);
                // Targets a different activity from the template intents, so its PendingIntent
                // stays distinct from theirs.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Sound resource bundled with the app
                Uri notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(mFCM.androidChannelId,
                            mFCM.androidChannelId, NotificationManager.IMPORTANCE_DEFAULT);
                    // Configure the notification channel.
                    mChannel.setDescription("normal_notification");
                    mChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                    mChannel.enableLights(true);
                    mChannel.enableVibration(true);
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();

                    mChannel.setSound(notificationSound, audioAttributes);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }

                }
                // No style is set on this path, so the notification shows only title, body and
                // icon.
                notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, mFCM.androidChannelId);
                notificationBuilder.setSmallIcon(R.drawable.ic_notification_logo);
                notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
                notificationBuilder.setContentTitle(mFCM.title);
                notificationBuilder.setContentText(mFCM.body);
                notificationBuilder.setSound(notificationSound);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentIntent(contentIntent);
                Random rand = new Random();
                int notificationId = rand.nextInt();
                if (notificationManager != null) {
                    notificationManager.notify(mFCM.androidChannelId, notificationId, notificationBuilder.build());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> mRemoteMsg = remoteMessage.getData();
        FCM fcm = null;
        try {
            // Gson gets "" + value, so a missing "data" entry becomes the text "null", which
            // parses to a null FCM.
            fcm = new Gson().fromJson("" + mRemoteMsg.get("data"), FCM.class);
            String data = mRemoteMsg.get("data");
            // A missing "mv_data" falls back to the plain HomeActivity notification. A missing
            // "data" or bad JSON leaves no title or channel to show, so nothing is posted.
            JSONObject object = new JSONObject(data);
            JSONObject jsonData = object.getJSONObject("mv_data");
            // fromJson returns a new object and leaves the empty receiver unused; if it fails it
            // returns null, and showNotification then takes the HomeActivity path.
            TemplateDetails details = new TemplateDetails().fromJson(jsonData);
            showNotification(getApplicationContext(), fcm, details);
        } catch (Exception e) {
            e.printStackTrace();
            // showNotification catches its own exceptions, so this fallback runs only after a
            // parse failure, never after a template notification was posted.
            showNotification(getApplicationContext(), fcm, null);

        }
    }


    /**
     * Only defers to the superclass; the token is neither stored nor sent anywhere here.
     */
    @Override
    public void onNewToken(String token) {


        super.onNewToken(token);

    }

    /**
     * Returns null for a null or malformed url, a failed connection or read, or bytes
     * BitmapFactory cannot decode. The connection is wrapped by Firebase Performance Monitoring,
     * so the download is recorded as a network request.
     */
    public Bitmap loadBitmap(String url) {
        if (url == null)
            return null;
        HttpURLConnection conn;

        try {
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(
                    url).openConnection());

            conn.setDoInput(true);
            // For HTTP error codes getInputStream throws, and the outer catch turns that into
            // null.
            conn.connect();
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Runs after try-with-resources has closed the stream, whether or not decoding
                // succeeded.
                conn.disconnect();
            }
        } catch (Exception ex) {
            return null;
        }
    }


}
