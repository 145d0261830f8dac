/*
 * Drives the channel detail screen and the notification detail screen through Robolectric, using
 * the shared test server and a second in-process HttpServer. The second server records every path
 * it is asked for, so tests can prove the inline player really fetched a playlist. Under /api/ it
 * forwards a request to the test server only after a permit is released on hold, which lets a test
 * keep a load pending. Helpers fetch channels through the REST API or leaves from the deportes
 * list, open screens with the matching extra, and read views, dialogs, started intents and cast
 * sessions. Tests cover display, sharing, favourites, play routing, full screen, casting, retry
 * and redirect.
 */
package com.bralatia.junio.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralatia.junio.R;
import com.bralatia.junio.TestSupport;
import com.bralatia.junio.activities.ActivityDetailChannel;
import com.bralatia.junio.activities.ActivityFCMDetail;
import com.bralatia.junio.activities.ActivityRtmpPlayer;
import com.bralatia.junio.activities.ActivityStreamPlayer;
import com.bralatia.junio.activities.ActivityYoutubePlayer;
import com.bralatia.junio.models.Channel;
import com.bralatia.junio.models.NodoLista;
import com.bralatia.junio.rests.RestAdapter;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    static final String LIVE = "http://localhost:8089/files/streams/live.m3u8";
    /**
     * Paths that hls has served. The set is concurrent because the server thread adds to it while
     * the test thread polls it.
     */
    static final Set<String> fetched = ConcurrentHashMap.newKeySet();
    /**
     * Holds no permits at the start, so each /api/ request blocks until a test calls release, and
     * one release lets exactly one request through.
     */
    static final Semaphore hold = new Semaphore(0);
    static HttpServer hls;
    static String hlsUrl;

    @BeforeClass
    public static void servers() throws Exception {
        TestSupport.startServer(null);
        // Port 0 makes the system choose a free port, so hlsUrl is built afterwards from the port
        // that was actually bound.
        hls = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path outside /api/ gets the same minimal playlist of two lines with status 200,
        // and its path is recorded first so tests can wait for it.
        hls.createContext("/", x -> {
            fetched.add(x.getRequestURI().getPath());
            byte[] b = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n".getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        hls.createContext("/api/", x -> { // the API, answering only once let go
            hold.acquireUninterruptibly();
            // Sends the same path and query on to the test server and returns its bytes unchanged,
            // always with status 200.
            byte[] b = new URL("http://localhost:8089" + x.getRequestURI()).openStream().readAllBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        hls.start();
        hlsUrl = "http://127.0.0.1:" + hls.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stop() throws Exception {
        hold.release(); // should a test have failed before letting the API go
        hls.stop(0);
        TestSupport.stopServer();
    }

    /**
     * Loads the channel through the app's own REST client, so each test sees exactly the fields
     * the server holds for that id.
     */
    static Channel channel(String id) throws Exception {
        return RestAdapter.createAPI().getPostDetail(id).execute().body().post;
    }

    /**
     * Parses the deportes list with Gson and copies the group's name into the chosen station's
     * categoryName, which is the field ListsTest expects the group screen to fill in. For example,
     * leaf(0, 0) is "Partido en Vivo" in group "Fútbol".
     */
    static NodoLista.NodoHoja leaf(int group, int station) throws Exception {
        NodoLista l = new Gson().fromJson(new InputStreamReader(
                new URL("http://localhost:8089/files/lists/deportes.w3u").openStream(), "UTF-8"), NodoLista.class);
        l.groups[group].stations[station].categoryName = l.groups[group].name;
        return l.groups[group].stations[station];
    }

    /**
     * A Channel goes under key.EXTRA_OBJC and any other object goes under nodoHoja. setup() runs
     * the activity through create, start and resume before it is returned.
     */
    static ActivityDetailChannel open(Serializable o) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailChannel.class)
                .putExtra(o instanceof Channel ? "key.EXTRA_OBJC" : "nodoHoja", o);
        return Robolectric.buildActivity(ActivityDetailChannel.class, i).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Player player(Activity a) {
        return ((PlayerView) a.findViewById(R.id.exoPlayerView)).getPlayer();
    }

    static void play(Activity a) {
        a.findViewById(R.id.channel_image).performClick();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields a later intent, or
     * null once none is left.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Returns the latest dialog of the whole run, which may belong to a screen other than the one
     * just tapped.
     */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the "download the external player" prompt. */
    static String prompt() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Registers the external player's package with the shadow package manager. After this, the
     * screens start that player instead of prompting for a download.
     */
    static void install() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.dragonsfeel";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /**
     * Pops the next started intent and checks that it targets the external player's package and
     * carries the expected stream under "url".
     */
    static void assertExternal(Activity a, String url) {
        Intent i = next(a);
        assertEquals("com.dragonsfeel", i.getComponent().getPackageName());
        assertEquals(url, i.getStringExtra("url"));
    }

    static void menu(Activity a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void showsChannelOrLeafSharesAndPlaysInline() throws Exception {
        // Points the channel at hls so that the inline player's request shows up in fetched.
        Channel c = channel("1");
        c.channel_url = hlsUrl + "c.m3u8";
        ActivityDetailChannel a = open(c);
        assertEquals("Noticias 24 Horas", text(a, R.id.channel_name));
        assertEquals("Noticias", text(a, R.id.channel_category));
        WebView w = a.findViewById(R.id.channel_description);
        // The HTML loaded into the WebView is only checked to contain the description.
        assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("<p>Noticias <b>24h</b></p>"));
        menu(a, R.id.share);
        Intent s = next(a);
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals("Mira Noticias 24 Horas\n\n" + a.getString(R.string.share_content)
                + "\n\nhttps://play.google.com/store/apps/details?id=com.bralatia.junio", s.getStringExtra(Intent.EXTRA_TEXT));
        // Nothing is tapped here, so the inline player must start on its own after setup for
        // c.m3u8 to be requested.
        assertTrue(TestSupport.idleUntil(() -> fetched.contains("/c.m3u8")));

        NodoLista.NodoHoja h = leaf(0, 0);
        h.url = hlsUrl + "l.m3u8";
        a = open(h);
        assertEquals("Partido en Vivo", text(a, R.id.channel_name));
        assertEquals("Fútbol", text(a, R.id.channel_category));
        assertTrue(TestSupport.idleUntil(() -> fetched.contains("/l.m3u8")));

        // For channel 8 and for the second station in the group, the screen builds no inline
        // player.
        assertNull(player(open(channel("8"))));
        assertNull(player(open(leaf(0, 1))));
    }

    static int favIcon(Activity a) {
        // getCreatedFromResId tells which drawable the button holds: the outline icon while the
        // channel is not stored and the filled icon once it is.
        return shadowOf(((FloatingActionButton) a.findViewById(R.id.img_fav)).getDrawable()).getCreatedFromResId();
    }

    static String tapFav(Activity a) {
        // The main looper is idled so the Snackbar exists before its text is read.
        a.findViewById(R.id.img_fav).performClick();
        shadowOf(a.getMainLooper()).idle();
        return text(a, android.support.design.R.id.snackbar_text);
    }

    @Test
    public void favouriteTogglesAndIsStored() throws Exception {
        Channel c = channel("2");
        ActivityDetailChannel a = open(c);
        assertEquals(R.drawable.ic_favorite_outline_white, favIcon(a));
        assertEquals(a.getString(R.string.favorite_added), tapFav(a));
        assertEquals(R.drawable.ic_favorite_white, favIcon(a));
        // A fresh screen for the same channel shows it as stored, so the state comes from the
        // database and not from the previous activity.
        a = open(c);
        assertEquals(R.drawable.ic_favorite_white, favIcon(a));
        assertEquals(a.getString(R.string.favorite_removed), tapFav(a));
        assertEquals(R.drawable.ic_favorite_outline_white, favIcon(a));
        // After removal, a new screen shows the outline icon again, so the row is gone from
        // storage.
        assertEquals(R.drawable.ic_favorite_outline_white, favIcon(open(c)));
    }

    /**
     * Takes the in-app route. play shows the player chooser dialog, lyIntPlayer picks the built-in
     * player, and the intent that was started is returned.
     */
    static Intent playInternal(String id) throws Exception {
        ActivityDetailChannel a = open(channel(id));
        play(a);
        assertTrue(TestSupport.idleUntil(() -> dialog() != null && dialog().isShowing()));
        dialog().findViewById(R.id.lyIntPlayer).performClick();
        return next(a);
    }

    @Test
    public void playRoutesByType() throws Exception {
        // Channel 9 starts an activity whose data is a web page address. Channel 11 starts the
        // YouTube player and passes its id under "id".
        ActivityDetailChannel a = open(channel("9"));
        play(a);
        assertEquals("http://localhost:8089/files/web/canal.html", next(a).getDataString());
        a = open(channel("11"));
        play(a);
        Intent i = next(a);
        assertEquals(ActivityYoutubePlayer.class.getName(), i.getComponent().getClassName());
        assertEquals("Xk3pQ9vLm2A", i.getStringExtra("id"));

        // Channel 7 reaches the stream player with LIVE, and channel 6 reaches the RTMP player
        // with its rtmp address.
        i = playInternal("7");
        assertEquals(ActivityStreamPlayer.class.getName(), i.getComponent().getClassName());
        assertEquals(LIVE, i.getStringExtra("url"));
        i = playInternal("6");
        assertEquals(ActivityRtmpPlayer.class.getName(), i.getComponent().getClassName());
        assertEquals("rtmp://localhost:1935/live/canal", i.getStringExtra("url"));

        // For channel 14, choosing the external player without the package shows the download
        // prompt. After install(), the same choice starts that player with LIVE.
        a = open(channel("14"));
        play(a);
        dialog().findViewById(R.id.lyDFPlayer).performClick();
        assertEquals(a.getString(R.string.download_msg), prompt());
        install();
        play(a);
        dialog().findViewById(R.id.lyDFPlayer).performClick();
        assertExternal(a, LIVE);

        // This leaf goes to the external player without a dialog, but only after an asynchronous
        // step. peekNextStartedActivity waits for the intent without removing it, so
        // assertExternal can still pop it.
        ActivityDetailChannel l = open(leaf(0, 1));
        play(l);
        assertTrue(TestSupport.idleUntil(() -> shadowOf(l).peekNextStartedActivity() != null));
        assertExternal(l, LIVE);

        // With no active network, play only shows a toast and starts nothing.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        play(a);
        assertEquals(a.getString(R.string.network_required), ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
    }

    /**
     * The view's rectangle in window coordinates, so that rectangles of different views can be
     * compared.
     */
    static Rect bounds(Activity a, int id) {
        View v = a.findViewById(id);
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        return new Rect(xy[0], xy[1], xy[0] + v.getWidth(), xy[1] + v.getHeight());
    }

    @Test
    public void fullScreenHandsResolvedUrlToExternalPlayer() throws Exception {
        ActivityDetailChannel a = open(channel("7"));
        // The controls are laid out only once the inline player exists. None of the four views may
        // overlap the full-screen button.
        assertTrue(TestSupport.idleUntil(() -> player(a) != null));
        for (int id : new int[]{R.id.img_fav, R.id.exo_progress, R.id.exo_pause, R.id.toolbar})
            assertFalse(Rect.intersects(bounds(a, R.id.exo_fullscreen), bounds(a, id)));
        // The first tap, with no package installed, gives the full-screen variant of the download
        // prompt. After install(), the tap hands LIVE to the external player and finishes the
        // screen.
        a.findViewById(R.id.exo_fullscreen).performClick();
        assertEquals(a.getString(R.string.download_msg_fullscreen), prompt());
        install();
        a.findViewById(R.id.exo_fullscreen).performClick();
        assertExternal(a, LIVE);
        assertTrue(a.isFinishing());
    }

    /**
     * CastContext hands out a shared instance, so its session listeners outlive earlier tests.
     * Clearing the private list through reflection keeps old screens from reacting to the sessions
     * started here.
     */
    static SessionManager sessions() throws Exception {
        SessionManager sessions = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
        Field f = SessionManager.class.getDeclaredField("listeners");
        f.setAccessible(true);
        ((List<?>) f.get(sessions)).clear(); // screens left open by earlier tests
        return sessions;
    }

    @Test
    public void castTakesOverTheInlinePlayer() throws Exception {
        SessionManager sessions = sessions();
        NodoLista.NodoHoja h = leaf(0, 0);
        h.url = hlsUrl + "k.m3u8";
        ActivityDetailChannel a = open(h);
        assertTrue(player(a).getPlayWhenReady());
        // Turning cast on sends the leaf's URL as HLS content with the station name as its title,
        // and pauses the inline player.
        menu(a, R.id.casty_media_route_menu_item);
        MediaInfo m = sessions.getCurrentCastSession().getRemoteMediaClient().getMediaInfo();
        assertEquals(h.url, m.getContentId());
        assertEquals("application/x-mpegurl", m.getContentType());
        assertEquals("Partido en Vivo", m.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertFalse(player(a).getPlayWhenReady());

        // While a session is running, play on another screen sends that channel's mp4 to the
        // session as video/mp4 and opens no chooser dialog.
        ActivityDetailChannel b = open(channel("4"));
        play(b);
        m = sessions.getCurrentCastSession().getRemoteMediaClient().getMediaInfo();
        assertEquals("http://localhost:8089/files/streams/clip.mp4", m.getContentId());
        assertEquals("video/mp4", m.getContentType());
        assertNull(dialog());

        // Turning cast off on the first screen resumes its inline player. Turning it on from b
        // sends b's mp4 again, and the last toggle ends that session.
        menu(a, R.id.casty_media_route_menu_item);
        assertTrue(player(a).getPlayWhenReady());
        menu(b, R.id.casty_media_route_menu_item);
        assertEquals("video/mp4", sessions.getCurrentCastSession().getRemoteMediaClient().getMediaInfo().getContentType());
        menu(b, R.id.casty_media_route_menu_item);
    }

    @Test
    public void fullScreenAndCastWaitForTheResolver() throws Exception {
        sessions();
        try (ServerSocket silent = new ServerSocket(0)) { // takes the resolver's request, never answers
            Channel c = channel("7");
            // The resolver's address is a socket that never replies. Full screen therefore does
            // not finish the screen, the two cast toggles change nothing, and no inline player is
            // ever created.
            c.channel_url = "http://127.0.0.1:" + silent.getLocalPort() + "/r.php";
            ActivityDetailChannel a = open(c);
            install();
            a.findViewById(R.id.exo_fullscreen).performClick();
            assertFalse(a.isFinishing());
            menu(a, R.id.casty_media_route_menu_item);
            menu(a, R.id.casty_media_route_menu_item);
            assertNull(player(a));
        }
    }

    /**
     * The id selects the channel to load, and redirectToPlayerDF asks the screen to go on to
     * playing it once it has loaded.
     */
    static ActivityController<ActivityFCMDetail> fcm(String id, boolean redirect) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityFCMDetail.class)
                .putExtra("id", id).putExtra("redirectToPlayerDF", redirect);
        return Robolectric.buildActivity(ActivityFCMDetail.class, i).setup();
    }

    /**
     * Polls until the failure layout of the screen becomes visible, and returns whether it did.
     */
    static boolean failed(ActivityFCMDetail a) throws Exception {
        return TestSupport.idleUntil(() -> a.findViewById(R.id.lyt_failed_home).getVisibility() == View.VISIBLE);
    }

    @Test
    public void loadsChannelByIdRetriesAndRedirects() throws Exception {
        SessionManager sessions = sessions();
        ActivityController<ActivityFCMDetail> c = fcm("3", false);
        ActivityFCMDetail a = c.get();
        // The screen fetches the channel by id after it starts, so its fields are filled in only
        // when the answer arrives.
        assertTrue(TestSupport.idleUntil(() -> text(a, R.id.channel_name).equals("Ritmo Latino")));
        assertEquals("Música", text(a, R.id.channel_category));
        WebView w = a.findViewById(R.id.channel_description);
        assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("<p>Éxitos de <i>siempre</i></p>"));
        Player inline = player(a);
        // Pausing and resuming keeps the same Player object, and playback goes on afterwards.
        c.pause().resume();
        assertEquals(inline, player(a));
        assertTrue(player(a).getPlayWhenReady());
        menu(a, R.id.casty_media_route_menu_item);
        assertEquals(LIVE, sessions.getCurrentCastSession().getRemoteMediaClient().getMediaInfo().getContentId());
        assertFalse(player(a).getPlayWhenReady());
        menu(a, R.id.casty_media_route_menu_item);
        c.pause().stop().destroy(); // back
        ActivityFCMDetail v = fcm("4", false).get();
        assertTrue(TestSupport.idleUntil(() -> text(v, R.id.channel_name).equals("Cine Clásico")));
        menu(v, R.id.casty_media_route_menu_item);
        assertEquals("video/mp4", sessions.getCurrentCastSession().getRemoteMediaClient().getMediaInfo().getContentType());
        menu(v, R.id.casty_media_route_menu_item);
        // With the base URL set to hls, the screen's request reaches the /api/ handler and blocks
        // on hold. The screen is collapsed and destroyed while the request is pending. The URL is
        // then restored, and the permit lets the late answer go through. A later check confirms
        // that this answer builds no player on the destroyed screen.
        RestAdapter.BASE_URL = hlsUrl;
        ActivityController<ActivityFCMDetail> gone = fcm("3", false);
        ((AppBarLayout) gone.get().findViewById(R.id.appbar)).setExpanded(false, false);
        shadowOf(gone.get().getMainLooper()).idleFor(Duration.ofMillis(100)); // collapsed while loading
        gone.pause().stop().destroy();
        RestAdapter.BASE_URL = "http://localhost:8089/";
        hold.release();

        // An unknown id gives the failure layout and the generic failure text.
        ActivityFCMDetail u = fcm("99", false).get();
        assertTrue(failed(u));
        assertEquals(u.getString(R.string.failed_text), text(u, R.id.failed_message));
        // With no channel, cast, favourite and share do nothing.
        menu(u, R.id.casty_media_route_menu_item);
        menu(u, R.id.casty_media_route_menu_item);
        u.findViewById(R.id.img_fav).performClick();
        menu(u, R.id.share);
        assertNull(next(u));

        // With the server down the load fails. After a restart, tapping retry loads the channel on
        // the same screen.
        TestSupport.stopServer();
        ActivityFCMDetail s = fcm("3", false).get();
        assertTrue(failed(s));
        TestSupport.startServer(null);
        s.findViewById(R.id.failed_retry).performClick();
        assertTrue(TestSupport.idleUntil(() -> text(s, R.id.channel_name).equals("Ritmo Latino")));
        assertNull(player(gone.get()));

        // Robolectric resets installed packages for each test, so with redirect on, channel 7 ends
        // at the download prompt. Channel 1 with redirect ends at the chooser dialog that holds
        // lyIntPlayer.
        ActivityFCMDetail p = fcm("7", true).get();
        assertTrue(TestSupport.idleUntil(() -> dialog() != null));
        assertEquals(p.getString(R.string.download_msg), prompt());
        fcm("1", true);
        assertTrue(TestSupport.idleUntil(() -> dialog().findViewById(R.id.lyIntPlayer) != null));
    }
}
