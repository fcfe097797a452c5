/*
 * Opens the SQLite store through SQLiteOpenHelper and gives static helpers for three tables:
 * config, playconfig and userdata. Each reader returns a cursor over the single row with the
 * highest _id. Each updater targets one row by its _id, so callers read the newest row and pass
 * its id back. The caller owns the database and the returned cursors and must close them. onCreate
 * builds all three tables and seeds one userdata row; onUpgrade brings older stores to the current
 * schema.
 */
package com.tallevex.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored and new versions
     * the next time the store opens.
     */
    private static final int DB_VERSION = 7;
    private static final String DB_NAME = "AFFdatatv";
    /**
     * IF NOT EXISTS keeps these statements from failing when a table already exists, so onUpgrade
     * can run them again.
     */
    private static final String CONFIG_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS config(_id INTEGER PRIMARY KEY AUTOINCREMENT, lastInit DATETIME,userLogin TEXT,lastChannel INTEGER,link1 TEXT,link2 TEXT,channelIsMuted TINYINT)";

    private static final String PLAYCONFIG_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS playconfig(_id INTEGER PRIMARY KEY AUTOINCREMENT, subtitle_color TEXT,subtitle_size TEXT,subtitle_bg TEXT,language TEXT,audioDefault TEXT,subDefault TEXT )";

    private static final String USER_DATA_TABLE_CREATE    =
            "CREATE TABLE IF NOT EXISTS userdata(_id INTEGER PRIMARY KEY AUTOINCREMENT, tk TEXT,user TEXT,lastmovie INTEGER,lastdocument INTEGER,lastepisode INTEGER,lastserie INTEGER)";


    public DBHelper(Context context) {
        super (context, DB_NAME, null, DB_VERSION);
    }


    /**
     * Only tk is set. The other columns stay null, and AUTOINCREMENT assigns _id.
     */
    public static void insertUserData (SQLiteDatabase db,String tk){
        ContentValues values = new ContentValues();
        values.put("tk",tk);
        db.insert("userdata", null, values);
    }

    /**
     * The cursor holds at most one row, the newest by _id. Column 1 is tk, because SELECT *
     * follows the table definition, where tk comes right after _id.
     */
    public static Cursor getUserDataDESC (SQLiteDatabase db){
        return db.rawQuery("SELECT * FROM userdata ORDER BY _id DESC LIMIT 1", null);
    }

    /**
     * Overwrites all six data columns of the row whose _id equals id. A null Integer stores NULL,
     * and nothing changes if no row matches.
     */
    public static void updateUserData (SQLiteDatabase db, String id, String tk, String user, Integer lastmovie, Integer lastdocument, Integer lastepisode, Integer lastserie){

        ContentValues values = new ContentValues();

        values.put("tk",tk);
        values.put("user",user);
        values.put("lastmovie",lastmovie);
        values.put("lastdocument",lastdocument);
        values.put("lastepisode",lastepisode);
        values.put("lastserie",lastserie);

        db.update("userdata", values, "_id=?", new String[]{id});

    }



    public static Cursor getConfig (SQLiteDatabase db){
        return db.rawQuery("SELECT * FROM config ORDER BY _id DESC LIMIT 1", null);
    }

    public static Cursor getConfigPlay (SQLiteDatabase db){
        return db.rawQuery("SELECT * FROM playconfig ORDER BY _id DESC LIMIT 1", null);

    }

    /**
     * Runs the same query as getConfig, so both return the newest config row with every column.
     */
    public static Cursor getLink (SQLiteDatabase db){
        return db.rawQuery("SELECT * FROM config ORDER BY _id DESC LIMIT 1", null);
    }

    /**
     * lastChannel and channelIsMuted start at 0. link1 and link2 stay null until updateMain sets
     * them.
     */
    public static void insertConfig (SQLiteDatabase db, String userLogin , String lastDate){
        ContentValues values = new ContentValues();
        values.put("userLogin",userLogin);
        values.put("lastInit",lastDate);
        values.put("lastChannel",0);
        values.put("channelIsMuted",0);
        db.insert("config", null, values);
    }

    /**
     * language, audioDefault and subDefault stay null until updateAudioSubDefault sets them.
     */
    public static void insertConfigPlay (SQLiteDatabase db,String color,String size,String bg){
        ContentValues values = new ContentValues();
        values.put("subtitle_color",color);
        values.put("subtitle_size",size);
        values.put("subtitle_bg",bg);
        db.insert("playconfig", null, values);
    }

    /**
     * Like the other update helpers, this changes only the columns it puts and leaves the rest of
     * the row unchanged.
     */
    public static void updateDateInit (SQLiteDatabase db, String id, String lastDate,String userLogin){
        ContentValues values = new ContentValues();
        values.put("lastInit",lastDate);
        values.put("userLogin",userLogin);
        db.update("config", values, "_id=?", new String[]{id});
    }

    public static void updateLastChannel (SQLiteDatabase db, String id, Integer lastChannel){
        ContentValues values = new ContentValues();
        values.put("lastChannel",lastChannel);
        db.update("config", values, "_id=?", new String[]{id});
    }

    public static void updateSubtitle (SQLiteDatabase db, String id, String subtitle_color,String subtitle_size){
        ContentValues values = new ContentValues();
        values.put("subtitle_color",subtitle_color);
        values.put("subtitle_size",subtitle_size);

        db.update("playconfig", values, "_id=?", new String[]{id});
    }

    public static void updateAudioSubDefault (SQLiteDatabase db, String id, String audioDefault,String subDefault){
        ContentValues values = new ContentValues();
        values.put("audioDefault",audioDefault);
        values.put("subDefault",subDefault);
        db.update("playconfig", values, "_id=?", new String[]{id});
    }

    public static void updateMain (SQLiteDatabase db, String id, String link1,String link2){
        ContentValues values = new ContentValues();
        values.put("link1",link1);
        values.put("link2",link2);
        db.update("config", values, "_id=?", new String[]{id});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CONFIG_TABLE_CREATE);
        db.execSQL(PLAYCONFIG_TABLE_CREATE);
        db.execSQL(USER_DATA_TABLE_CREATE);
        // On a new store this row gets _id 1, the row that Request updates by id "1".
        insertUserData(db,"");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // The blocks are not exclusive, and several can run in one upgrade. From 4 to 7, the
        // oldV <= 4, oldV < 5 and newV >= 7 blocks run.
        if (oldV < 2) {
            // Without IF EXISTS, this drop fails if config is missing.
            db.execSQL("DROP TABLE config");
            db.execSQL(CONFIG_TABLE_CREATE);
        }
        // This runs only when the target version is exactly 3, so with DB_VERSION at 7 it is
        // skipped.
        if (newV == 3) {
            db.execSQL("DROP TABLE IF EXISTS config");
            db.execSQL("DROP TABLE IF EXISTS playconfig");
            db.execSQL(CONFIG_TABLE_CREATE);
            db.execSQL(PLAYCONFIG_TABLE_CREATE);
            ContentValues values = new ContentValues();
            // The seeded row stores the literal text "subtitle_color" as its color value.
            values.put("subtitle_color",   "subtitle_color");
            db.insert("playconfig", null, values);

        }
        // playconfig is rebuilt empty, so saved subtitle and audio settings are lost.
        if (oldV <= 4) {
            //Drop playconfig table
            db.execSQL("DROP TABLE IF EXISTS playconfig");
            //Create tables again
            db.execSQL(PLAYCONFIG_TABLE_CREATE);
        }
        // Stores from before version 5 lack the link columns and userdata; a config recreated
        // above (oldV < 2) already has the links.
        if (oldV < 5 && newV >= 5) {
            //Agregar link
            if (oldV >= 2) {
                // ADD COLUMN fails if the column already exists. The oldV >= 2 guard skips a
                // config table that was just recreated with the links.
                db.execSQL("ALTER TABLE config ADD COLUMN link1 TEXT");
                db.execSQL("ALTER TABLE config ADD COLUMN link2 TEXT");
            }
            // An existing userdata table is kept, but insertUserData still adds another row with
            // an empty token.
            db.execSQL(USER_DATA_TABLE_CREATE);
            insertUserData(db,"");
        }
        // newV is always DB_VERSION, so this runs on every upgrade, and playconfig always ends up
        // empty after a version change.
        if (newV >= 7) {
            //Drop playconfig table
            db.execSQL("DROP TABLE IF EXISTS playconfig");
            //Create tables again
            db.execSQL(PLAYCONFIG_TABLE_CREATE);
        }
    }


}
