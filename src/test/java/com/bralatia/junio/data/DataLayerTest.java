/*
 * Exercises the favourites database and the JSON GET task against the local test server, which is
 * started once for the class and stopped after it. The favourites test stores two channels, reads
 * each one back by id, removes one, and checks that the other is still there. The HTTP test sends
 * every request through get. That helper runs HttpGetTask, waits on a flag that its callback
 * raises, and returns what the callback received. For a resolver the test expects JSON, and for a
 * playlist body, a missing resolver or a port with nothing listening it expects null.
 */
package com.bralatia.junio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bralatia.junio.TestSupport;
import com.bralatia.junio.databases.DatabaseHandlerFavorite;
import com.bralatia.junio.models.Channel;
import com.bralatia.junio.utils.HttpGetTask;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer(null);
    }

    @AfterClass
    public static void stop() throws Exception {
        TestSupport.stopServer();
    }

    @Test
    public void favouritesAreAddedReadAndRemovedById() {
        DatabaseHandlerFavorite db = new DatabaseHandlerFavorite(RuntimeEnvironment.getApplication());
        db.AddtoFavorite(new Channel("Noticias", "7", "Canal 7", "c7.png", "http://x/7.m3u8", "<p>7</p>", "URL", ""));
        db.AddtoFavorite(new Channel("Cine", "8", "Canal 8", "c8.png", "http://x/8.m3u8", "<p>8</p>", "URL", ""));

        // getFavRow takes the id as a string and returns a list, so a lookup that matches nothing
        // gives size 0 rather than null, as the checks after removal rely on.
        List<Channel> row = db.getFavRow("7");
        assertEquals(1, row.size());
        assertEquals("Canal 7", row.get(0).getChannel_name());
        assertEquals("http://x/7.m3u8", row.get(0).channel_url);

        // The Channel passed in carries only the id, so removal is expected to match on channel id
        // alone. The check on "8" then proves that the other row survived.
        db.RemoveFav(new Channel("7"));
        assertEquals(0, db.getFavRow("7").size());
        assertEquals(1, db.getFavRow("8").size());
    }

    /**
     * Both arrays have one element so the lambda can write into them while capturing only
     * effectively final locals. The callback fills result[0] and sets done[0]. idleUntil must
     * report that done became true before the array is returned, otherwise the assertion fails.
     * Callers read element [0], which stays null when the task hands null to the callback.
     */
    private JSONObject[] get(String url) throws Exception {
        final JSONObject[] result = new JSONObject[1];
        final boolean[] done = new boolean[1];
        Application app = RuntimeEnvironment.getApplication();
        new HttpGetTask(json -> {
            result[0] = json;
            done[0] = true;
        }, app, url, Collections.singletonList("Accept: application/json"), false).execute();
        assertTrue(TestSupport.idleUntil(() -> done[0]));
        return result;
    }

    @Test
    public void httpGetTaskGivesJsonOrNull() throws Exception {
        // The resolver answers with JSON whose "url" field names the stream. The stream itself is
        // a playlist rather than JSON, so fetching it directly is expected to give null.
        assertEquals("http://localhost:8089/files/streams/live.m3u8",
                get("http://localhost:8089/files/resolve/canal.php")[0].getString("url"));
        assertNull(get("http://localhost:8089/files/streams/live.m3u8")[0]);
        assertNull(get("http://localhost:8089/files/resolve/missing.php")[0]);
        // Port 1 has nothing listening, so the connection fails, and the task is still expected to
        // call back, with null.
        assertNull(get("http://localhost:1/unreachable.php")[0]);
    }
}
