/*
 * Caches a user's clock records in the clock_records table of that user's per-uid database. The
 * records form two lists, per-group and favorite, told apart by the type column. Every public
 * method first obtains the database through getDataBase, which opens the shared connection held by
 * the singleton and reopens it when the user changes. Reads turn rows into ClockRecord objects via
 * buildClockRecord. Writes go through buildContentValues, and the refresh methods replace a whole
 * list by deleting its rows and then inserting the new ones in a transaction.
 */
package com.telderio.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telderio.sdk.db.model.ClockRecord;

import java.util.ArrayList;
import java.util.List;

public class ClockRecordsDBManager {
    private static final String TABLE_NAME = "clock_records";

    private static final String TAG = ClockRecordsDBManager.class.getSimpleName();

    /**
     * Holds ClockRecord.TYPE_GROUP or ClockRecord.TYPE_FAVORITE; it is set only on insert, never
     * by buildContentValues.
     */
    public static final String TYPE = "type";

    public static final String CLOCK_ID = "clock_id";
    public static final String CREATE_TIME = "timestamp";
    public static final String CREATE_TIMEZONE = "timezone";
    public static final String NOTE = "text";
    public static final String IMAGE = "image";

    public static final String AUTHOR_ID = "user_id";
    public static final String AUTHOR_NAME = "user_name";
    public static final String SIGNATURE = "signature";
    public static final String EASEMOB_UID = "easemob_uid";
    public static final String AUTHOR_ICON = "user_icon";

    public static final String GROUP_ID = "group_id";
    public static final String GROUP_NAME = "group_name";
    public static final String IS_LIKE = "is_like";
    public static final String IS_COMMENT = "is_comment";
    public static final String IS_FOLLOW = "is_follow";
    public static final String LIKE_NUMBER = "like_num";
    public static final String COMMENT_NUMBER = "comment_num";

    private static ClockRecordsDBManager mInstance;
    /**
     * Connection for the uid in mUserId. mUserId starts at 0, and getDataBase rejects uid 0, so
     * the first valid call always opens a database.
     */
    private SQLiteDatabase mDatabase;
    private int mUserId;

    public static ClockRecordsDBManager getInstance() {
        if (mInstance == null)
            mInstance = new ClockRecordsDBManager();
        return mInstance;
    }

    private ClockRecordsDBManager() {

    }

    /**
     * Matches by clock_id alone, so rows of both types with that id are updated. The type column
     * is left as it was. Returns the number of rows changed.
     */
    public int updateClockRecord(Context context, int uid, ClockRecord clockRecord) throws Exception {
        SQLiteDatabase db = getDataBase(context, uid);
        String where = " clock_id = ?";
        String whereargs[] = {String.valueOf(clockRecord.id)};
        int updateCode = db.update(TABLE_NAME, buildContentValues(clockRecord), where, whereargs);
        return updateCode;
    }


    public List<ClockRecord> getCachedGroupClockRecords(Context context, int uid, final int gid) throws Exception {
        List<ClockRecord> clockRecords = new ArrayList<ClockRecord>();
        SQLiteDatabase db = getDataBase(context, uid);
        // The ORDER BY clause is carried inside the selection text; this works because query gets
        // null groupBy, having and orderBy, so nothing is appended after it.
        String where = " type = ? and group_id = ? order by timestamp desc";
        String args[] = {String.valueOf(ClockRecord.TYPE_GROUP), String.valueOf(gid)};
        Cursor c = db.query(TABLE_NAME,
                null,
                where,
                args,
                null, null, null);
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ClockRecord clockRecord = buildClockRecord(c);
                    if (clockRecord != null) {
                        clockRecords.add(clockRecord);
                    }
                    c.moveToNext();
                }
            }
        } finally {
            c.close();
        }
        return clockRecords;
    }

    /**
     * Returns favorite rows from every group, newest timestamp first, or an empty list when none
     * are cached.
     */
    public List<ClockRecord> getCachedFavoriteClockRecords(Context context, int uid) throws Exception {
        List<ClockRecord> clockRecords = new ArrayList<ClockRecord>();
        SQLiteDatabase db = getDataBase(context, uid);
        String where = " type = ? order by timestamp desc";
        String args[] = {String.valueOf(ClockRecord.TYPE_FAVORITE)};
        Cursor c = db.query(TABLE_NAME,
                null,
                where,
                args,
                null, null, null);
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ClockRecord clockRecord = buildClockRecord(c);
                    if (clockRecord != null) {
                        clockRecords.add(clockRecord);
                    }
                    c.moveToNext();
                }
            }
        } finally {
            c.close();
        }
        return clockRecords;
    }

    /**
     * The delete commits on its own before the insert transaction. If an insert then throws, the
     * insert batch rolls back and the exception is only printed, so the group is left with no
     * cached rows. A null list ends the same way.
     */
    public void updateCachedGroupClockRecords(Context context, int uid, int gid, List<ClockRecord> clockRecords) throws Exception {
        SQLiteDatabase db = getDataBase(context, uid);
        deleteCachedGroupClockRecords(db, gid);
        insertCachedGroupClockRecords(db, clockRecords);
    }

    /**
     * Adds one group-type row without first removing any existing row with the same clock_id.
     */
    public void insertCacheGroupClock(Context context, int uid, ClockRecord clockRecord) throws Exception {
        SQLiteDatabase db = getDataBase(context, uid);
        db.beginTransaction();
        insertClockRecord(db, ClockRecord.TYPE_GROUP, clockRecord);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void deleteCachedGroupClockRecords(SQLiteDatabase db, int gid) {
        String where = " type = ? and group_id = ? ";
        String args[] = {String.valueOf(ClockRecord.TYPE_GROUP), String.valueOf(gid)};
        db.delete(TABLE_NAME, where, args);
    }

    /**
     * Removes every row with this clock_id, whether it is a group or a favorite entry.
     */
    public void deleteClockRecord(Context context, int uid, int clock_id) throws Exception {
        SQLiteDatabase db = getDataBase(context, uid);
        String where = " clock_id = ? ";
        String args[] = {String.valueOf(clock_id)};
        db.delete(TABLE_NAME, where, args);
    }

    /**
     * Either the whole batch is inserted or none of it is; a failure is printed, not passed to the
     * caller.
     */
    private void insertCachedGroupClockRecords(SQLiteDatabase db, List<ClockRecord> clockRecords) {
        db.beginTransaction();
        try {
            for (ClockRecord clockRecord : clockRecords) {
                insertClockRecord(db, ClockRecord.TYPE_GROUP, clockRecord);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void updateCachedFavoriteClockRecords(Context context, int uid, List<ClockRecord> clockRecords) throws Exception {
        SQLiteDatabase db = getDataBase(context, uid);
        deleteCachedFavoriteClockRecords(db);
        insertCachedFavoriteClockRecords(db, clockRecords);
    }

    private void deleteCachedFavoriteClockRecords(SQLiteDatabase db) {
        String where = " type = ? ";
        String args[] = {String.valueOf(ClockRecord.TYPE_FAVORITE)};
        db.delete(TABLE_NAME, where, args);
    }

    private void insertCachedFavoriteClockRecords(SQLiteDatabase db, List<ClockRecord> clockRecords) {
        db.beginTransaction();
        try {
            for (ClockRecord clockRecord : clockRecords) {
                insertClockRecord(db, ClockRecord.TYPE_FAVORITE, clockRecord);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * The type is added after buildContentValues so both lists share one column mapping. Returns
     * the new row id, or -1 if SQLite rejects the row.
     */
    private long insertClockRecord(SQLiteDatabase db, int ClockRecordType, ClockRecord clockRecord) {
        ContentValues cv = buildContentValues(clockRecord);
        cv.put(TYPE, ClockRecordType);
        long rowId = db.insert(TABLE_NAME, null, cv);
        return rowId;
    }

    /**
     * Booleans are stored as 1 or 0, and is_favorite goes into the is_follow column.
     */
    private ContentValues buildContentValues(ClockRecord clockRecord) {
        ContentValues cv = new ContentValues();
        cv.put(CLOCK_ID, clockRecord.id);
        cv.put(CREATE_TIME, clockRecord.create_time);
        cv.put(CREATE_TIMEZONE, clockRecord.create_timezone);
        cv.put(AUTHOR_ID, clockRecord.uid);
        cv.put(AUTHOR_NAME, clockRecord.nickname);
        cv.put(AUTHOR_ICON, clockRecord.headimgurl);
        cv.put(NOTE, clockRecord.note);
        cv.put(SIGNATURE, clockRecord.signature);
        cv.put(EASEMOB_UID, clockRecord.easemob_uid);
        // Only the first image is cached, e.g. imgs {"a","b"} stores "a"; a null or empty array
        // stores "".
        String image = clockRecord.imgs != null && clockRecord.imgs.length > 0 ? clockRecord.imgs[0] : "";
        cv.put(IMAGE, image);
        cv.put(GROUP_ID, clockRecord.gid);
        cv.put(GROUP_NAME, clockRecord.gname);
        cv.put(IS_LIKE, clockRecord.is_like ? 1 : 0);
        cv.put(IS_COMMENT, clockRecord.is_comment ? 1 : 0);
        cv.put(IS_FOLLOW, clockRecord.is_favorite ? 1 : 0);
        cv.put(LIKE_NUMBER, clockRecord.like_num);
        cv.put(COMMENT_NUMBER, clockRecord.comments);
        return cv;
    }

    /**
     * Reads the cursor's current row and returns null only for a null or empty cursor. An empty
     * image column leaves imgs unset, and a flag is true only when its column holds exactly 1.
     */
    private ClockRecord buildClockRecord(Cursor cursor) {
        ClockRecord clockRecord = null;
        if (cursor != null && cursor.getCount() != 0) {
            clockRecord = new ClockRecord();
            clockRecord.id = cursor.getInt(cursor.getColumnIndex(CLOCK_ID));
            clockRecord.create_time = cursor.getString(cursor.getColumnIndex(CREATE_TIME));
            clockRecord.create_timezone = cursor.getString(cursor.getColumnIndex(CREATE_TIMEZONE));
            clockRecord.uid = cursor.getInt(cursor.getColumnIndex(AUTHOR_ID));
            clockRecord.nickname = cursor.getString(cursor.getColumnIndex(AUTHOR_NAME));
            clockRecord.headimgurl = cursor.getString(cursor.getColumnIndex(AUTHOR_ICON));
            clockRecord.note = cursor.getString(cursor.getColumnIndex(NOTE));
            clockRecord.signature = cursor.getString(cursor.getColumnIndex(SIGNATURE));
            clockRecord.easemob_uid = cursor.getString(cursor.getColumnIndex(EASEMOB_UID));
            String imgUrl = cursor.getString(cursor.getColumnIndex(IMAGE));
            if (!TextUtils.isEmpty(imgUrl)) {
                clockRecord.imgs = new String[1];
                clockRecord.imgs[0] = imgUrl;
            }
            clockRecord.gid = cursor.getInt(cursor.getColumnIndex(GROUP_ID));
            clockRecord.gname = cursor.getString(cursor.getColumnIndex(GROUP_NAME));
            clockRecord.is_like = cursor.getInt(cursor.getColumnIndex(IS_LIKE)) == 1;
            clockRecord.is_comment = cursor.getInt(cursor.getColumnIndex(IS_COMMENT)) == 1;
            clockRecord.is_favorite = cursor.getInt(cursor.getColumnIndex(IS_FOLLOW)) == 1;
            clockRecord.like_num = cursor.getInt(cursor.getColumnIndex(LIKE_NUMBER));
            clockRecord.comments = cursor.getInt(cursor.getColumnIndex(COMMENT_NUMBER));
        }
        return clockRecord;
    }


    /**
     * Throws for uid 0 or below. Switching users closes the open connection: uid 5 then 7 closes
     * 5_cache.db and opens 7_cache.db, and going back to 5 reopens it.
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
