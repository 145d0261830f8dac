/*
 * Robolectric tests start each player activity through start with its one extra, then check how it
 * handled the source. The stream player is pointed at a loopback HTTP server that serves a live
 * HLS playlist with no segments. The RTMP player goes through RtmpDataSourceFactory, whose sources
 * record the opened URI and then throw. The YouTube player is judged by its WebView's settings and
 * last loaded URL.
 */
package com.bralatia.junio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.bralatia.junio.R;
import com.bralatia.junio.TestSupport;
import com.bralatia.junio.activities.ActivityRtmpPlayer;
import com.bralatia.junio.activities.ActivityStreamPlayer;
import com.bralatia.junio.activities.ActivityYoutubePlayer;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    /**
     * setup drives the activity through create, start and resume, so a player has begun loading
     * before the test checks anything.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> type, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void streamPlayerFetchesTheHlsPlaylistAndKeepsPlaying() throws Exception {
        // Atomic because the server thread writes the count while the test thread reads it.
        AtomicInteger gets = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back later by getAddress; backlog 0 takes
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/live.m3u8", exchange -> {
            gets.incrementAndGet();
            // With no end-list tag this counts as a live playlist, so a player keeps waiting for
            // segments instead of reaching its end.
            byte[] body = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n".getBytes();
            exchange.getResponseHeaders().add("Content-Type", "application/vnd.apple.mpegurl");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/live.m3u8";
            ActivityController<ActivityStreamPlayer> controller = start(ActivityStreamPlayer.class, "url", url);
            // Proves the player reached the server before the test checks whether it is still
            // running.
            assertTrue(TestSupport.idleUntil(() -> gets.get() > 0));
            // Read as HLS, an empty live playlist waits for segments (read as a file it fails at once).
            for (int i = 0; i < 50; i++) {
                // Fifty rounds of 20 ms give the loading thread about a second, and idling passes
                // any error it posted on to the activity.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertFalse(controller.get().isFinishing());
            // Tears the player down while the server is still up, before finally stops it.
            controller.pause().stop().destroy();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void rtmpPlayerOpensTheUrlThroughTheRtmpFactoryAndClosesOnItsError() throws Exception {
        // The field is static and outlives each test, so it is reset to keep an older URI from
        // passing the check.
        RtmpDataSourceFactory.lastOpenedUri = null;
        String url = "rtmp://localhost/live/canal";
        ActivityStreamPlayer activity = start(ActivityRtmpPlayer.class, "url", url).get();
        // open throws IOException, so the activity should finish on the player error.
        assertTrue(TestSupport.idleUntil(activity::isFinishing));
        // String.valueOf turns a null into "null", so a source that was never opened fails the
        // comparison.
        assertEquals(url, String.valueOf(RtmpDataSourceFactory.lastOpenedUri));
    }

    @Test
    public void youtubePlayerLoadsTheEmbedPageOfTheId() {
        Activity activity = start(ActivityYoutubePlayer.class, "id", "Xk3pQ9vLm2A").get();
        WebView webView = activity.findViewById(R.id.web_view);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("https://www.youtube.com/embed/Xk3pQ9vLm2A", shadowOf(webView).getLastLoadedUrl());
    }
}
