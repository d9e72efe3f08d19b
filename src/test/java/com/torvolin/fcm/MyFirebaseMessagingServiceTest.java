/*
 * Feeds data messages to the messaging service and checks the one notification it posts: title,
 * text, channel, picture and where a tap leads, read from the PendingIntent's saved intent. The
 * template test then starts that intent to check the preview screen and its back navigation. setUp
 * calls TestBackend.url() before each test, and the template test builds its file URLs from the
 * same call.
 */
package com.torvolin.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.torvolin.*;
import com.torvolin.activity.HomeActivity;
import com.torvolin.activity.TemplatePreviewActivity;
import com.torvolin.model.TemplateDetails;
import com.torvolin.videostatusmaker.R;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * Shadowed through shadowOf to list posted notifications, and also used to look up the created
     * channel.
     */
    NotificationManager manager;

    @Before
    public void setUp() {
        TestBackend.url();
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The payload goes in under the key "data" on a freshly created service, and exactly one
     * notification must be posted afterwards.
     */
    private Notification deliver(String data) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", data)));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void templateMessageShowsPictureAndOpensThePreviewWhoseBackGoesHome() throws Exception {
        String files = TestBackend.url() + "/templates/birthday01/";
        // notification_thumb_url and video_url point at files under the backend URL's
        // templates/birthday01 folder.
        JSONObject template = new JSONObject().put("id", "1").put("title", "Happy Birthday Wishes").put("width", 360).put("height", 640)
                .put("zip", "birthday01.zip").put("video_url", files + "output.mp4").put("notification_thumb_url", files + "thumbnail.jpg");
        Notification notification = deliver(new JSONObject().put("title", "New template").put("body", "Try Birthday")
                .put("android_channel_id", "templates").put("mv_data", template).toString());

        assertEquals("New template", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Try Birthday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("templates", notification.getChannelId());
        // The channel named by android_channel_id exists after delivery.
        assertNotNull(manager.getNotificationChannel("templates"));
        // A picture is attached; the only image the message names is notification_thumb_url.
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TemplatePreviewActivity.class.getName(), open.getComponent().getClassName());
        // The template travels as a Serializable TemplateDetails extra under "template", keeping
        // id "1".
        assertEquals("1", ((TemplateDetails) open.getSerializableExtra("template")).getId());

        TemplatePreviewActivity preview = Robolectric.buildActivity(TemplatePreviewActivity.class, open).setup().get();
        assertFalse(preview.isFinishing());
        assertEquals("Happy Birthday Wishes", ((TextView) preview.findViewById(R.id.videoNameTxt)).getText().toString());
        // Back from a preview opened by the notification starts HomeActivity and finishes the
        // preview.
        preview.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void messageWithoutTemplateOpensHome() throws Exception {
        // A message whose data is not JSON is dropped without stopping the service.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("data", "Hello")));
        // Had the non-JSON message posted anything, deliver() would find two notifications and
        // fail; with no mv_data the tap opens HomeActivity.
        Notification notification = deliver(new JSONObject().put("title", "Hello").put("body", "News").put("android_channel_id", "news").toString());
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(HomeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
