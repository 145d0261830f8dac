/*
 * Tests the list, group and search screens with Robolectric against the local test server, which
 * is started before each test. openLista starts the list screen with a ListaMoreContent that
 * points at a .w3u file on the server. Tapping a row returns the intent that was started, and
 * openGroup uses it to start the group screen. layout waits for items and lays out the
 * RecyclerView at a fixed size, so that rows exist as child views that shown and tap can read or
 * click. Tests cover failure and retry, group contents, empty groups, and search with blank, empty
 * and offline queries.
 */
package com.bralatia.junio.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bralatia.junio.R;
import com.bralatia.junio.TestSupport;
import com.bralatia.junio.activities.ActivityDetailChannel;
import com.bralatia.junio.activities.ActivityDetailListaMoreContent;
import com.bralatia.junio.activities.ActivityNodoCategoriaDetail;
import com.bralatia.junio.activities.ActivitySearch;
import com.bralatia.junio.models.Channel;
import com.bralatia.junio.models.ListaMoreContent;
import com.bralatia.junio.models.NodoLista;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void server() throws Exception {
        TestSupport.startServer(null);
    }

    @AfterClass
    public static void stop() throws Exception {
        TestSupport.stopServer();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ActivityDetailListaMoreContent openLista(String file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailListaMoreContent.class);
        // The file name is used both as the title and as the name, which is why the screen's title
        // reads "deportes".
        intent.putExtra("key.EXTRA_OBJC", new ListaMoreContent(file, file, "http://localhost:8089/files/lists/" + file + ".w3u", null, true, null));
        return start(ActivityDetailListaMoreContent.class, intent);
    }

    private static RecyclerView layout(Activity a) throws Exception {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        assertTrue(TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() > 0));
        // A Robolectric view is not laid out on its own. Measuring and then laying out at 1000 by
        // 2000 makes the RecyclerView create the child views that shown counts and tap clicks.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    /** The names shown by the grid's rows. */
    private static String shown(Activity a) throws Exception {
        RecyclerView rv = layout(a);
        StringBuilder names = new StringBuilder();
        // Reads only the children that were laid out and joins their names, each followed by ';',
        // for example "Fútbol;Motor;".
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.append(((TextView) rv.getChildAt(i).findViewById(R.id.name)).getText()).append(';');
        }
        return names.toString();
    }

    private static Intent tap(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out, so
        // callers run layout first.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static ActivityNodoCategoriaDetail openGroup(String file, int position) throws Exception {
        ActivityDetailListaMoreContent lista = openLista(file);
        layout(lista);
        // The intent from the tapped row is used as is to start the group screen, so the screen
        // receives exactly the extras that the list screen put in.
        return start(ActivityNodoCategoriaDetail.class, tap(lista, position));
    }

    @Test
    public void listaShowsGroupsAndRetriesAfterFailure() throws Exception {
        // The server is stopped before the screen opens, so the first load fails. The title comes
        // from the intent and is already set.
        TestSupport.stopServer();
        ActivityDetailListaMoreContent a = openLista("deportes");
        assertEquals("deportes", a.getSupportActionBar().getTitle());
        View failed = a.findViewById(R.id.lyt_failed);
        assertTrue(TestSupport.idleUntil(() -> failed.getVisibility() == View.VISIBLE));

        TestSupport.startServer(null);
        a.findViewById(R.id.failed_retry).performClick();
        // After retry, shown waits for the rows, and the failure layout must be hidden again.
        assertEquals("Fútbol;Motor;", shown(a));
        assertEquals(View.GONE, failed.getVisibility());
        Intent next = tap(a, 1);
        assertEquals(ActivityNodoCategoriaDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("Motor", ((NodoLista.NodoCategoria) next.getSerializableExtra("key.EXTRA_OBJC")).name);
    }

    @Test
    public void groupShowsItsStationsAndOpensOne() throws Exception {
        ActivityNodoCategoriaDetail a = openGroup("deportes", 0);
        assertEquals("Fútbol", a.getSupportActionBar().getTitle());
        assertEquals("Partido en Vivo;Resumen Jornada;", shown(a));
        SwipeRefreshLayout refresh = a.findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        assertEquals("Partido en Vivo;Resumen Jornada;", shown(a));

        Intent next = tap(a, 1);
        assertEquals(ActivityDetailChannel.class.getName(), next.getComponent().getClassName());
        NodoLista.NodoHoja station = (NodoLista.NodoHoja) next.getSerializableExtra("nodoHoja");
        assertEquals("Resumen Jornada", station.name);
        // The station carries its group's name, filled in by the group screen before it is passed
        // on.
        assertEquals("Fútbol", station.categoryName);

        // The second group of peliculas has no stations, so the empty layout shows and the list is
        // hidden.
        ActivityNodoCategoriaDetail empty = openGroup("peliculas", 1);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.lyt_no_item).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void searchFindsChannels() throws Exception {
        ActivityNodoCategoriaDetail group = openGroup("deportes", 0);
        group.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        ActivitySearch a = start(ActivitySearch.class, shadowOf(group).getNextStartedActivity());
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        View noItem = a.findViewById(R.id.lyt_no_item);

        search(a, "aurora");
        assertTrue(TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 1));
        // A query of spaces is ignored. After 300 ms and a looper idle, the result of "aurora" is
        // still shown.
        search(a, "   ");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rv.getAdapter().getItemCount());

        search(a, "deportes");
        // "deportes" matches four channels, and the first one opens the detail screen with channel
        // id 2.
        assertTrue(TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 4));
        layout(a);
        Intent next = tap(a, 0);
        assertEquals(ActivityDetailChannel.class.getName(), next.getComponent().getClassName());
        assertEquals("2", ((Channel) next.getSerializableExtra("key.EXTRA_OBJC")).channel_id);

        // A query without matches clears the list and shows the empty layout.
        search(a, "zzzz");
        assertTrue(TestSupport.idleUntil(() -> noItem.getVisibility() == View.VISIBLE));
        assertEquals(0, rv.getAdapter().getItemCount());

        // Searching while the server is down shows the failure layout.
        TestSupport.stopServer();
        search(a, "aurora");
        assertTrue(TestSupport.idleUntil(() -> a.findViewById(R.id.lyt_failed).getVisibility() == View.VISIBLE));
    }

    /**
     * Sets the text and then fires the search action, as the keyboard's search key would.
     */
    private static void search(AppCompatActivity a, String query) {
        EditText field = a.findViewById(R.id.et_search);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
