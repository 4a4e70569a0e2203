/*
 * Stores one timestamp per group id in the last_clocktime table of a user's per-uid cache database
 * and reads it back. Writes go through updateOrInsertLastClockTime, which checks for an existing
 * row and then updates or inserts. Reads return a LastClockTime built from the first matching row.
 * The singleton keeps its own open connection, separate from ClockRecordsDBManager's, and
 * getDataBase reopens it whenever a different uid is passed.
 */
package com.telderio.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telderio.sdk.db.model.LastClockTime;

public class LastClockTimeDBManager {
    private static final String TABLE_NAME = "last_clocktime";

    private static final String TAG = LastClockTimeDBManager.class.getSimpleName();

    public static final String GROUP_ID = "gid";
    public static final String TIMESTAMP = "timestamp";

    private static LastClockTimeDBManager mInstance;
    private SQLiteDatabase mDatabase;
    private int mUserId;


    public static LastClockTimeDBManager getInstance() {
        if (mInstance == null)
            mInstance = new LastClockTimeDBManager();
        return mInstance;
    }

    private LastClockTimeDBManager() {

    }

    /**
     * The existence check and the write are separate statements with no transaction around them.
     * The result means different things on each path: on update it is the number of rows changed,
     * on insert it is the new row id or -1 on failure.
     */
    public long updateOrInsertLastClockTime(Context context, int uid, LastClockTime clockTime) throws Exception {
        SQLiteDatabase db = getDataBase(context, uid);
        if (hasCachedLastClockTime(context, uid, clockTime.gid)) {
            return updateLastClockTime(db, clockTime);
        } else {
            return insertLastClockTime(db, clockTime);
        }
    }

    /**
     * Returns the first row for gid, or null when the group has no cached time.
     */
    public LastClockTime getLastClockTime(Context context, int uid, final int gid) throws Exception {
        LastClockTime lastClockTime = null;
        SQLiteDatabase db = getDataBase(context, uid);
        String where = " gid = ? ";
        String args[] = {String.valueOf(gid)};
        Cursor c = db.query(TABLE_NAME,
                null,
                where,
                args,
                null, null, null);
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    lastClockTime = buildLastClockTime(c);
                }
            }
        } finally {
            c.close();
        }
        return lastClockTime;
    }


    private long insertLastClockTime(SQLiteDatabase db, LastClockTime clockTime) {
        ContentValues cv = buildContentValues(clockTime);
        long rowId = db.insert(TABLE_NAME, null, cv);
        return rowId;
    }

    private long updateLastClockTime(SQLiteDatabase db, LastClockTime clockTime) {
        ContentValues cv = buildContentValues(clockTime);
        // The where clause is built by joining the int gid into the text, e.g. gid 12 gives
        // "gid=12", and every row with that gid is updated.
        long rowId = db.update(TABLE_NAME, cv, "gid=" + clockTime.gid, null);
        return rowId;
    }

    private boolean hasCachedLastClockTime(Context context, int uid, int gid) throws Exception {
        SQLiteDatabase db = getDataBase(context, uid);
        Boolean hasCachedLasteClockTime = false;
        Cursor cursor = db.query(TABLE_NAME, null, "gid=?", new String[]{String.valueOf(gid)}, null, null, null);
        // moveToFirst is true exactly when at least one row matches.
        hasCachedLasteClockTime = cursor.moveToFirst();
        cursor.close();
        return hasCachedLasteClockTime;
    }


    private ContentValues buildContentValues(LastClockTime clockTime) {
        ContentValues cv = new ContentValues();
        cv.put(GROUP_ID, clockTime.gid);
        cv.put(TIMESTAMP, clockTime.timestamp);
        return cv;
    }

    /**
     * Reads the cursor's current row. Returns null only for a null or empty cursor.
     */
    public LastClockTime buildLastClockTime(Cursor cursor) {
        LastClockTime lastClockTime = null;
        if (cursor != null && cursor.getCount() != 0) {
            lastClockTime = new LastClockTime();
            lastClockTime.gid = cursor.getInt(cursor.getColumnIndex(GROUP_ID));
            lastClockTime.timestamp = cursor.getLong(cursor.getColumnIndex(TIMESTAMP));
        }
        return lastClockTime;
    }

    /**
     * Same uid rule and reopen-on-switch behavior as ClockRecordsDBManager.getDataBase, but on
     * this manager's own connection.
     */
    private SQLiteDatabase getDataBase(Context context, int uid) throws Exception {
        if (uid <= 0) {
            throw new Exception("UID not valid");
        }
        if (uid != mUserId) {
            if (mDatabase != null) {
                mDatabase.close();
            }
            mDatabase = (new CacheDBHelper(context, uid)).getWritableDatabase();
            mUserId = uid;
        }
        return mDatabase;
    }
}
