/*
 * Robolectric tests pass pushes to NotificationExtenderExample the way OneSignal would, as
 * payloads with a title, body, big picture and JSON data. Each posted notification is read back
 * from the shadow NotificationManager by NOTIFICATION_ID. Its text and channel are checked, and so
 * is the intent its tap would fire, which the test then feeds to the splash to see where the
 * splash routes. The last test puts a category screen in front to check the toast and that
 * notifications are cleared when the screen resumes.
 */
package com.bralatia.junio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bralatia.junio.activities.ActivityFCMDetail;
import com.bralatia.junio.activities.ActivityNodoCategoriaDetail;
import com.bralatia.junio.activities.ActivitySplash;
import com.bralatia.junio.models.NodoLista;
import com.bralatia.junio.utils.NotificationExtenderExample;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    /** Hands a push to the service as OneSignal does, and returns the notification it posted. */
    private Notification push(String title, String body, String bigPicture, String data) throws Exception {
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = new OSNotificationPayload();
        result.payload.title = title;
        result.payload.body = body;
        result.payload.bigPicture = bigPicture;
        result.payload.additionalData = new JSONObject(data);
        // Each push builds a new service and posts under the same id, so a later push replaces the
        // earlier notification and getNotification returns the latest.
        Robolectric.buildService(NotificationExtenderExample.class).create().get().onNotificationProcessing(result);
        return shadowOf(manager).getNotification(NotificationExtenderExample.NOTIFICATION_ID);
    }

    private Intent tapped(Notification notification) {
        // Reads the intent the PendingIntent wraps without firing it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushOpensTheChannelThroughTheSplash() throws Exception {
        Notification n = push("Nuevo canal", "Ya está <b>en vivo</b>", null,
                "{\"cat_id\":\"7\",\"cat_name\":\"Noticias\",\"external_link\":\"false\"}");
        assertEquals("Nuevo canal", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The body's <b> tags are stripped from the shown text, so "Ya está <b>en vivo</b>"
        // becomes "Ya está en vivo".
        assertEquals("Ya está en vivo", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("the_stream_app_channel_01", n.getChannelId());
        Intent tap = tapped(n);
        assertEquals(ActivitySplash.class.getName(), tap.getComponent().getClassName());
        assertEquals("Noticias", tap.getStringExtra("cname"));

        // The tap intent is replayed into the splash, and getNextStartedActivity returns what the
        // splash launched next.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, tap).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityFCMDetail.class.getName(), next.getComponent().getClassName());
        // cat_id "7" from the push data comes out as the id extra of the detail screen.
        assertEquals("7", next.getStringExtra("id"));
    }

    @Test
    public void externalLinkOpensOnlyForCategoryZeroWithARealLink() throws Exception {
        // cat_id "0" with an http link gives an ACTION_VIEW intent whose data is that link.
        Intent tap = tapped(push("Web", "Mira", null, "{\"cat_id\":\"0\",\"cat_name\":\"\",\"external_link\":\"http://localhost:8089/files/web/canal.html\"}"));
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("http://localhost:8089/files/web/canal.html", tap.getDataString());

        // Both "false" and a blank link fall back to the splash with no data, even with cat_id
        // "0".
        for (String link : new String[]{"false", " "}) {
            tap = tapped(push("Web", "Mira", null, "{\"cat_id\":\"0\",\"cat_name\":\"\",\"external_link\":\"" + link + "\"}"));
            assertNull(tap.getData());
            assertEquals(ActivitySplash.class.getName(), tap.getComponent().getClassName());
        }
    }

    @Test
    public void unreachableBigPictureStillPostsTheSummary() throws Exception {
        // Port 1 on localhost is not expected to answer, so the image load fails and the body must
        // still appear as the summary.
        Notification n = push("Foto", "Resumen", "http://localhost:1/foto.png",
                "{\"cat_id\":\"7\",\"cat_name\":\"Noticias\",\"external_link\":\"false\"}");
        assertEquals("Resumen", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // Empty data and a null body must still post a notification that carries the title.
        n = push("Foto", null, "http://localhost:1/foto.png", "{}"); // no body
        assertEquals("Foto", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void detailScreenInFrontShowsThePushAndClearsNotificationsOnReturn() throws Exception {
        // A category with no stations is enough to open the detail screen.
        NodoLista.NodoCategoria group = new NodoLista.NodoCategoria();
        group.name = "Fútbol";
        group.stations = new NodoLista.NodoHoja[0];
        ActivityController<ActivityNodoCategoriaDetail> screen = Robolectric.buildActivity(ActivityNodoCategoriaDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityNodoCategoriaDetail.class).putExtra("key.EXTRA_OBJC", group)).setup();

        push("Gol", "Gol en el <b>Partido en Vivo</b>", null, "{\"cat_id\":\"7\",\"cat_name\":\"Noticias\",\"external_link\":\"false\"}");
        // Runs the toast that was posted to the main looper so it can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gol en el Partido en Vivo", ShadowToast.getTextOfLatestToast());

        screen.pause();
        // While the screen is paused the push stays in the tray.
        assertEquals(1, shadowOf(manager).size());
        screen.resume();
        // On resume every posted notification is cleared.
        assertEquals(0, shadowOf(manager).size());
    }
}
