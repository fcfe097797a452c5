/*
 * Caches bitmaps as blobs in one SQLite table, keyed by a string, on top of SQLiteOpenHelper.
 * DbBitmapUtility converts bitmaps to and from the stored bytes. Any schema version change, up or
 * down, drops the table and recreates it, so all cached images are lost. Callers are expected to
 * call isBitmapInCache before getBitmapFromCache, because the getter assumes a matching row
 * exists.
 */
package com.tallevex.tv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

public class BitmapCache extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "BitmapCache.db";

    /**
     * The table has no primary key or unique constraint, so adding the same key twice stores two
     * rows.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE bitmaps (key TEXT, bitmap BLOB)";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS bitmaps";

    public BitmapCache(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("BitmapCache", "Bitmap cache created");
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped and then recreated, so the cached contents are discarded instead of
        // migrated.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Routes downgrades through the same reset; the default SQLiteOpenHelper downgrade would
        // throw instead.
        onUpgrade(db, oldVersion, newVersion);
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("bitmap", DbBitmapUtility.getBytes(bitmap));

        // The row id returned by insert, which is -1 on failure, is not checked.
        db.insert("bitmaps", null, values);
    }

    public Boolean isBitmapInCache(String key) {
        Cursor cursor = getKeyCursor(key);

        // True only when at least one row matches the key; the cursor is closed before returning.
        boolean found = cursor.moveToFirst() && cursor.getCount() != 0;
        cursor.close();

        return found;
    }

    public Bitmap getBitmapFromCache(String key) {
        Cursor cursor = getKeyCursor(key);
        // When no row matches, moveToFirst returns false and getBlob then throws, so a cache check
        // must come first.
        cursor.moveToFirst();

        // When a key was stored more than once, whichever matching row comes first is read;
        // sorting by the equal key does not decide which one that is.
        byte[] bytes = cursor.getBlob(cursor.getColumnIndex("bitmap"));
        Bitmap bitmap = DbBitmapUtility.getImage(bytes);

        cursor.close();

        return bitmap;
    }

    /**
     * Pulls a cursor for querying the database for the given key
     */
    private Cursor getKeyCursor(String key) {
        SQLiteDatabase db = getWritableDatabase();

        String sortOrder = "key DESC";

        Cursor cursor = db.query(
                "bitmaps",
                new String[]{"key", "bitmap"},
                "key = ?",
                new String[]{key},
                null,
                null,
                sortOrder
        );

        return  cursor;
    }
}
