/*
 * Creates the SQLite database file ezfun.db at version 1 with a single frame table keyed by
 * frame_id, which DbUtils reads and writes.
 */
package com.valvano.hdgenius.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ezfun.db";
    /**
     * Version passed to SQLiteOpenHelper; raising it makes onUpgrade run on existing databases.
     */
    private static int APP_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, APP_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // PRIMARY KEY makes frame_id unique, so inserting an id that already exists fails.
        String sqlCreateTable = "CREATE TABLE frame (frame_id TEXT PRIMARY KEY, frame_name TEXT,choose_state INTEGER )";
        sqLiteDatabase.execSQL(sqlCreateTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
