// Stand-in for the Firebase Realtime Database SDK (not available here): a read of one location
// over the REST protocol, in the background, answered on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A read of {@code <url>/<path>.json}, ordered by a child when {@link #orderByChild} was used.
 */
public class Query {
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final String path;
    private final String orderByKey;

    Query(String url, String path, String orderByKey) {
        this.url = url;
        this.path = path;
        this.orderByKey = orderByKey;
    }

    public Query orderByChild(String key) {
        return new Query(url, path, key);
    }

    /**
     * Reads the data once on a background thread, then calls the listener on the main looper:
     * onDataChange with the data, or onCancelled when the server cannot be reached, answers with a
     * status other than 2xx, or sends something that is not JSON.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object value = null;
                Exception failure = null;
                try {
                    value = parse(get(restUrl()));
                } catch (Exception e) {
                    failure = e;
                }
                final Object data = value;
                final Exception error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            listener.onDataChange(new DataSnapshot(data));
                        } else {
                            listener.onCancelled(DatabaseError.fromException(error));
                        }
                    }
                });
            }
        }, "FirebaseDatabase-read").start();
    }

    /**
     * The REST address: the trimmed URL and path with ".json", and the ordering as the REST
     * protocol takes it: {@code orderBy="<key>"}, URL-encoded.
     */
    private String restUrl() throws IOException {
        String base = url;
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String location = path == null ? "" : path;
        while (location.startsWith("/")) {
            location = location.substring(1);
        }
        while (location.endsWith("/")) {
            location = location.substring(0, location.length() - 1);
        }
        String address = base + "/" + location + ".json";
        if (orderByKey != null) {
            address += "?orderBy=" + URLEncoder.encode("\"" + orderByKey + "\"", "UTF-8");
        }
        return address;
    }

    private static String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " for " + address);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * One JSON value, and nothing after it, as plain Java values.
     */
    private static Object parse(String body) throws JSONException {
        JSONTokener tokener = new JSONTokener(body);
        Object json = tokener.nextValue();
        if (tokener.nextClean() != 0) {
            throw new JSONException("Text after the JSON value");
        }
        return plain(json);
    }

    /**
     * Objects become HashMap, arrays ArrayList, whole numbers Long, other numbers Double, and JSON
     * null becomes null; strings and booleans stay as they are.
     */
    private static Object plain(Object json) throws JSONException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.get(i)));
            }
            return list;
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        return json;
    }
}
