/*
 * Wraps the frame table behind a lazily created singleton built on the application context. Each
 * method opens the database from DbHelper, runs one parameterized statement and closes it again
 * through closeDB, so no connection stays open between calls. Rows come back as FrameBean objects
 * whose nowChooseState starts as a copy of chooseState. Updates and deletes address rows by frame
 * id; an id with no matching row changes nothing and raises no error.
 */
package com.valvano.hdgenius.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvano.hdgenius.bean.FrameBean;
import com.valvano.hdgenius.lib.application.LibApplication;

import java.util.ArrayList;
import java.util.List;

public class DbUtils {
    public static final String TABLE_FRAME = "frame";
    public static final String COLUMN_FRAME_ID = "frame_id";
    public static final String COLUMN_FRAME_NAME = "frame_name";
    public static final String COLUMN_CHOOSE_STATE = "choose_state";
    private static DbUtils sDbUtil;
    private DbHelper helper;

    /**
     * Synchronized so that two threads cannot each build an instance; LibApplication.mApplication
     * must be set before the first call.
     */
    public static synchronized DbUtils getInstance() {
        if (sDbUtil == null) {
            sDbUtil = new DbUtils(LibApplication.mApplication);
        }
        return sDbUtil;
    }

    private DbUtils(Context context) {
        helper = new DbHelper(context);
    }

    public void insertFrame(FrameBean bean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "INSERT INTO " + TABLE_FRAME + "(" + COLUMN_FRAME_ID +"," +
                COLUMN_FRAME_NAME + "," +
                COLUMN_CHOOSE_STATE + ") VALUES (?,?,?)";
        // A frame id already in the table breaks the primary key, and execSQL throws SQLException.
        db.execSQL(sql, new Object[]{bean.getFrameId(), bean.getFrameName(), bean.getChooseState()});
        closeDB(db, null);
    }

    public void removeFrame(String frameId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "DELETE FROM " + TABLE_FRAME + " WHERE " + COLUMN_FRAME_ID + " =? ";
        db.execSQL(sql, new Object[]{frameId});
        closeDB(db, null);
    }

    public void changeFrameName(String frameId, String frameName) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "UPDATE " + TABLE_FRAME + " SET " + COLUMN_FRAME_NAME + " =?  WHERE " + COLUMN_FRAME_ID + " =? ";
        db.execSQL(sql, new Object[]{frameName,frameId});
        closeDB(db, null);
    }

    public void changeFrameChooseState(String frameId, int isChoose) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "UPDATE " + TABLE_FRAME + " SET " + COLUMN_CHOOSE_STATE + " =?  WHERE " + COLUMN_FRAME_ID + " =? ";
        db.execSQL(sql, new Object[]{isChoose,frameId});
        closeDB(db, null);
    }

    public List<FrameBean> getAllFrame() {
        // Each call reopens the database that closeDB closed at the end of the previous call.
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "SELECT * FROM " + TABLE_FRAME;
        Cursor cursor = db.rawQuery(sql, new String[]{});
        List<FrameBean> list = new ArrayList<>();
        // An empty table skips the loop and returns an empty list, never null.
        while (cursor.moveToNext()) {
            FrameBean bean = cursor2FrameBean(cursor);
            list.add(bean);
        }
        closeDB(db, cursor);
        return list;
    }

    private FrameBean cursor2FrameBean(Cursor cursor) {
        FrameBean bean = new FrameBean();
        bean.setFrameId(cursor.getString(cursor.getColumnIndex(COLUMN_FRAME_ID)));
        bean.setFrameName(cursor.getString(cursor.getColumnIndex(COLUMN_FRAME_NAME)));
        bean.setChooseState(cursor.getInt(cursor.getColumnIndex(COLUMN_CHOOSE_STATE)));
        // The working choice starts from the stored one, so screens show the saved ticks.
        bean.setNowChooseState(bean.getChooseState());
        return bean;
    }

    private void closeDB(SQLiteDatabase db, Cursor cursor) {
        if (db != null && db.isOpen()) {
            // The cursor is closed before the database it reads from.
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }
}
