package com.torvolin.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.torvolin.activity.HomeActivity;
import com.torvolin.activity.TemplatePreviewActivity;
import com.torvolin.model.TemplateDetails;
import com.torvolin.videostatusmaker.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    HttpServer server;
    NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/thumb.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Notification deliver(String data) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", data)));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void templateMessageShowsPictureAndOpensThePreviewWhoseBackGoesHome() throws Exception {
        JSONObject template = new JSONObject().put("id", "7").put("title", "Birthday").put("width", 540).put("height", 960)
                .put("zip", "birthday.zip").put("notification_thumb_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/thumb.png");
        Notification notification = deliver(new JSONObject().put("title", "New template").put("body", "Try Birthday")
                .put("android_channel_id", "templates").put("mv_data", template).toString());

        assertEquals("New template", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Try Birthday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("templates", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("templates"));
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(64, picture.getWidth());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TemplatePreviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("7", ((TemplateDetails) open.getSerializableExtra("template")).getId());

        TemplatePreviewActivity preview = Robolectric.buildActivity(TemplatePreviewActivity.class, open).setup().get();
        assertFalse(preview.isFinishing());
        assertEquals("Birthday", ((TextView) preview.findViewById(R.id.videoNameTxt)).getText().toString());
        preview.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void messageWithoutTemplateOpensHome() throws Exception {
        Notification notification = deliver(new JSONObject().put("title", "Hello").put("body", "News").put("android_channel_id", "news").toString());
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(HomeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
