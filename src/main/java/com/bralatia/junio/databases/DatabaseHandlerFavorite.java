/*
 * Stores favourite channels in a local SQLite table whose text columns mirror Channel's eight
 * fields in the order of COLUMNS. Adding a favourite pairs COLUMNS with a value array in that same
 * order. Reading by channel_id rebuilds Channel objects from cursor positions 0 to 7, and removing
 * deletes by channel_id. Each call gets its database through the helper's getWritableDatabase or
 * getReadableDatabase.
 */
package com.bralatia.junio.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bralatia.junio.models.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite channels, one row each, keyed by channel_id.
 */
public class DatabaseHandlerFavorite extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "db_favorite";
    private static final String TABLE_NAME = "tbl_favorite";
    /**
     * Order matters here: AddtoFavorite's values array and getFavRow's cursor indexes both follow
     * it. A new column must take the same position in all three places.
     */
    private static final String[] COLUMNS = {"category_name", "channel_id", "channel_name", "channel_image",
            "channel_url", "channel_description", "channel_type", "video_id"};

    public DatabaseHandlerFavorite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds one id column plus each name in COLUMNS typed TEXT, for example "category_name
        // TEXT, channel_id TEXT, … video_id TEXT".
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + String.join(" TEXT, ", COLUMNS) + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, with every saved favourite, and recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void AddtoFavorite(Channel c) {
        String[] values = {c.category_name, c.channel_id, c.channel_name, c.channel_image, c.channel_url,
                c.channel_description, c.channel_type, c.video_id};
        ContentValues row = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            row.put(COLUMNS[i], values[i]);
        }
        // Inserts without checking for an existing channel_id, so adding the same channel twice
        // stores two rows.
        getWritableDatabase().insert(TABLE_NAME, null, row);
    }

    public List<Channel> getFavRow(String id) {
        List<Channel> rows = new ArrayList<>();
        // Returns every row with that id, in any count, and an empty list when there is none.
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, COLUMNS, "channel_id = ?", new String[]{id},
                null, null, null);
        while (cursor.moveToNext()) {
            rows.add(new Channel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7)));
        }
        cursor.close();
        return rows;
    }

    public void RemoveFav(Channel c) {
        // Deletes every row with this channel_id, duplicates included. Only c's channel_id is
        // read.
        getWritableDatabase().delete(TABLE_NAME, "channel_id = ?", new String[]{c.channel_id});
    }
}
