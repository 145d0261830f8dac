/*
 * Goes from the splash screen into MainActivity before each test, with the test server running,
 * and checks the home grid, the channels pages and the update screen. until advances the main
 * looper's clock in steps of 50 ms, with short real sleeps between them, so that delayed fragment
 * requests get sent and answers from other threads can arrive. emptyData writes a folder with no
 * listas and no channels, which is passed to startServer for the empty cases. pull calls the
 * refresh listener through reflection, and drawer picks a navigation item and idles the looper.
 */
package com.bralatia.junio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bralatia.junio.R;
import com.bralatia.junio.TestSupport;
import com.bralatia.junio.activities.ActivityDetailChannel;
import com.bralatia.junio.activities.ActivityDetailListaMoreContent;
import com.bralatia.junio.activities.ActivitySplash;
import com.bralatia.junio.activities.MainActivity;
import com.bralatia.junio.fragments.ChannelFragment;
import com.bralatia.junio.fragments.HomeFragment;
import com.bralatia.junio.fragments.UpdateFragment;
import com.bralatia.junio.models.Channel;
import com.bralatia.junio.models.ListaMoreContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity main;

    @Before
    public void start() throws Exception {
        TestSupport.startServer(null);
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The splash screen finishes at once, and the intent it started is used to build the main
        // screen.
        assertTrue(splash.isFinishing());
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    @After
    public void stop() throws Exception {
        TestSupport.stopServer();
    }

    /** The fragments ask 250 ms later: the looper's clock is moved on while the answer comes. */
    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds, which is 10 s of looper time and at least 4 s of real time. It
        // returns the final check, so a condition that never holds makes the caller's assertTrue
        // fail.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    private File emptyData() throws Exception {
        File dir = tmp.newFolder();
        // A listas object with no entries and an empty channel array, so both the home page and
        // the channels page load successfully with zero items.
        Files.write(new File(dir, "database.json").toPath(), "{\"listas\": {}}".getBytes());
        Files.write(new File(dir, "channels.json").toPath(), "[]".getBytes());
        return dir;
    }

    private RecyclerView grid() {
        return main.findViewById(R.id.recyclerViewHome);
    }

    private int rows() {
        return grid().getAdapter().getItemCount();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return main.findViewById(id).isShown();
    }

    /**
     * What the layout calls when a pull is let go (a real drag does get it refreshing, but its
     * spinner animation, which ends in this call, never ends under Robolectric).
     */
    private void pull() throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_refresh_layout_home))).onRefresh();
    }

    private void drawer(int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheListasOfTheServer() throws Exception {
        assertTrue(until(() -> grid().getChildCount() == 4));
        HashSet<String> names = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            names.add(text(grid().getChildAt(i), R.id.lista_name));
        }
        // The names are compared as a set, so the test does not depend on the order of the grid.
        assertEquals(new HashSet<>(Arrays.asList("Deportes", "Películas", "Fútbol", "Estrenos")), names);
    }

    @Test
    public void homeFailsRetriesShowsEmptyAndRefreshes() throws Exception {
        assertTrue(until(() -> grid().getChildCount() == 4));
        // A pull with the server down replaces the grid with the failure layout and the generic
        // failure text.
        TestSupport.stopServer();
        pull();
        assertTrue(until(() -> shown(R.id.lyt_failed_home)));
        assertEquals(main.getString(R.string.failed_text), text(main.getWindow().getDecorView(), R.id.failed_message));
        // Screens left before they ask, or while their read is out, get no answer.
        try (ServerSocket silent = new ServerSocket(8089)) { // takes each read, answers none
            // Each fragment is committed and then at once replaced through the home item, so it
            // leaves while its read is pending on the silent socket. The failure layout must still
            // be showing afterwards.
            for (Fragment f : new Fragment[]{new HomeFragment(), new ChannelFragment()}) {
                main.getSupportFragmentManager().beginTransaction().replace(R.id.lyt_content, f).commitNow();
                drawer(R.id.nav_home);
            }
        }
        assertTrue(until(() -> shown(R.id.lyt_failed_home)));
        // Retrying against empty data shows the empty layout and hides the failure layout.
        TestSupport.startServer(emptyData());
        main.findViewById(R.id.failed_retry).performClick();
        assertTrue(until(() -> shown(R.id.lyt_no_item_home)));
        assertFalse(shown(R.id.lyt_failed_home));
        // Starting the server again without a folder serves the full data, and a pull brings back
        // all four listas.
        TestSupport.startServer(null);
        pull();
        assertTrue(until(() -> grid().getChildCount() == 4));
        assertFalse(shown(R.id.lyt_no_item_home));
    }

    @Test
    public void tappingAListaOpensIt() throws Exception {
        assertTrue(until(() -> grid().getChildCount() == 4));
        View row = grid().getChildAt(1);
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDetailListaMoreContent.class.getName(), next.getComponent().getClassName());
        ListaMoreContent lista = (ListaMoreContent) next.getSerializableExtra("key.EXTRA_OBJC");
        assertEquals(text(row, R.id.lista_name), lista.nombre);
        assertTrue(lista.url.endsWith(".w3u"));
    }

    @Test
    public void channelsPageFailRetryRefreshEmptyAndTap() throws Exception {
        drawer(R.id.nav_channels);
        // The first page holds 15 channels, and tapping the first one opens its detail with
        // channel id 1.
        assertTrue(until(() -> rows() == 15));
        View first = grid().findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Noticias 24 Horas", text(first, R.id.channel_name));
        first.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDetailChannel.class.getName(), next.getComponent().getClassName());
        assertEquals("1", ((Channel) next.getSerializableExtra("key.EXTRA_OBJC")).channel_id);

        TestSupport.stopServer();
        // Scrolling to the end with the server down adds a 16th row that spans two columns. When
        // its request fails, that row is removed, leaving 15 rows, and the failure layout is
        // shown.
        grid().scrollBy(0, 100000);
        assertEquals(16, rows());
        assertEquals(2, ((GridLayoutManager) grid().getLayoutManager()).getSpanSizeLookup().getSpanSize(15));
        assertTrue(until(() -> shown(R.id.lyt_failed_home)));
        assertEquals(15, rows());
        TestSupport.startServer(null);
        // Retry fetches the next page, and the list grows from 15 to 20 rows.
        main.findViewById(R.id.failed_retry).performClick();
        assertTrue(until(() -> rows() == 20));

        // A refresh resets the list to the first page, so 20 rows go back to 15.
        pull();
        pull(); // again before the first asks: one page only
        assertTrue(until(() -> rows() == 15));
        TestSupport.startServer(emptyData());
        // A refresh against empty data leaves 0 rows and shows the empty layout.
        pull();
        assertTrue(until(() -> shown(R.id.lyt_no_item_home)));
        assertEquals(0, rows());
    }

    @Test
    public void updateAsksStorageThenDownloadsOrOpensTheUrl() throws Exception {
        String url = main.getString(R.string.url_new_version_when_caduco);
        drawer(R.id.nav_update);
        View root = main.getWindow().getDecorView();
        assertEquals(main.getString(R.string.txt_aviso_update_version_2), text(root, R.id.txtUpdateText2));
        assertEquals(main.getString(R.string.txt_call_to_action_update_version), text(root, R.id.txtDescargarActualizacion));
        // The tap asks for storage permission first, and no download is queued until the
        // permission is granted.
        root.findViewById(R.id.txtDescargarActualizacion).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Activity.DOWNLOAD_SERVICE));
        assertEquals(0, downloads.getRequestCount());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting the permission through onRequestPermissionsResult queues exactly one request
        // for the update URL, with its destination in the Download folder.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(url, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().contains("Download"));

        // With an empty Bundle as arguments, the same tap opens the URL through ACTION_VIEW and
        // finishes the main screen instead of downloading.
        UpdateFragment caduco = new UpdateFragment();
        caduco.setArguments(new Bundle());
        main.getSupportFragmentManager().beginTransaction().replace(R.id.lyt_content, caduco).commitNow();
        caduco.getView().findViewById(R.id.txtDescargarActualizacion).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertTrue(main.isFinishing());
    }
}
