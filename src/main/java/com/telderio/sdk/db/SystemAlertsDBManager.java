/*
 * Caches system alerts per user in the SQLite table system_alert and tracks which ones are unread.
 * One lazily created shared instance holds a single open database and the uid it belongs to. Each
 * public method calls getDataBase first to check the uid and to reopen on a user switch.
 * insertNewSystemAlert stores alerts as unread, getCachedSystemAlerts lists them newest first,
 * getSystemAlertCount counts the unread rows, and updateCachedSystemAlerts rewrites rows by _id
 * inside one transaction. buildContentValues and buildSystemAlert map between SystemAlert and a
 * row in each direction.
 */
package com.telderio.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telderio.sdk.db.model.SystemAlert;

import java.util.ArrayList;
import java.util.List;

public class SystemAlertsDBManager {

    private static final String TAG = SystemAlertsDBManager.class.getSimpleName();
    private static SystemAlertsDBManager mInstance;

    private SQLiteDatabase mDatabase;
    /**
     * Uid of the open mDatabase; it stays 0 until the first call with a valid uid.
     */
    private int mUserId;

    private static final String TABLE_NAME = "system_alert";

    public static final String ID = "_id";
    /**
     * The constant CREATE_TIME names the column timestamp, which getCachedSystemAlerts also sorts
     * on.
     */
    public static final String CREATE_TIME = "timestamp";
    public static final String UNREAD = "unread";

    public static final String REPLY_FROM_ID = "reply_from_id";
    public static final String REPLY_FROM_NAME = "reply_from_name";
    public static final String REPLY_FROM_ICON = "reply_from_icon";
    public static final String REPLY_TEXT = "reply_text";
    public static final String TYPE = "type";

    private static final String DELETE_TABLE_SQL = "delete from system_alert;";

    public static SystemAlertsDBManager getInstance() {
        if (mInstance == null) {
            mInstance = new SystemAlertsDBManager();
        }
        return mInstance;
    }

    private SystemAlertsDBManager() {
    }

    //获取未读消息条数
    public int getSystemAlertCount(Context context, int userId) throws Exception {
        SQLiteDatabase db = getDataBase(context, userId);
        // Matches rows whose unread column is 1, the value buildContentValues writes for true.
        String where = UNREAD + " = ? ";
        String[] args = new String[]{String.valueOf(1)};
        Cursor cursor = db.query(TABLE_NAME, new String[]{"count(*)"}, where, args, null, null, null);
        // count(*) with no GROUP BY always yields exactly one row, so this succeeds on an empty
        // table and the result is 0.
        cursor.moveToFirst();
        // The column is found by the literal text count(*), which must match the projection in the
        // query.
        int count = cursor.getInt(cursor.getColumnIndex("count(*)"));
        cursor.close();
        return count;
    }

    /**
     * 获取本地的已经缓存的过的信息列表
     *
     * @param context
     * @param userId
     * @return
     * @throws Exception
     */
    public List<SystemAlert> getCachedSystemAlerts(Context context, int userId) throws Exception {
        SQLiteDatabase db = getDataBase(context, userId);

        List<SystemAlert> alertList = new ArrayList<SystemAlert>();
        // A null projection returns every column, including _id. buildSystemAlert needs _id so
        // later updates can find the row.
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, CREATE_TIME + " desc");

        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    SystemAlert systemAlert = buildSystemAlert(c);
                    if (alertList != null) {
                        alertList.add(systemAlert);
                    }
                    c.moveToNext();
                }
            }
        } finally {
            // The cursor is closed even if mapping a row throws.
            c.close();
        }
        return alertList;
    }

    /**
     * 插入一条新的系统消息
     *
     * @param context
     * @param userId
     * @param alert
     * @return
     * @throws Exception
     */
    public long insertNewSystemAlert(Context context, int userId, SystemAlert alert) throws Exception {
        SQLiteDatabase db = getDataBase(context, userId);
        // Sets the flag on the caller's object too, not just on the stored row.
        alert.unread = true;
        ContentValues values = buildContentValues(alert);
        // The new row id, or -1 if the insert failed.
        long id = db.insert(TABLE_NAME, null, values);
        return id;
    }

    //更新本地缓存的记录
    public void updateCachedSystemAlerts(Context context, int uid, List<SystemAlert> systemAlerts) throws Exception {
        SQLiteDatabase db = getDataBase(context, uid);
        // One transaction covers the whole list. If any update throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every update in the batch.
        db.beginTransaction();
        try {
            for (SystemAlert systemAlert : systemAlerts) {
                updateCachedSystemAlert(db, systemAlert);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The error is printed and not rethrown, so after a rollback the caller still sees a
            // normal return.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    //更新
    private long updateCachedSystemAlert(SQLiteDatabase db, SystemAlert systemAlert) {
        // Every mapped column is overwritten from the object, including unread, so a null or 0
        // field replaces the stored value.
        ContentValues values = buildContentValues(systemAlert);
        String whereClause = " " + ID + " = ? ";
        String[] whereArgs = new String[]{
                String.valueOf(systemAlert.id)
        };
        // update returns the number of rows changed, not an id; 0 means no row had that _id.
        long id = db.update(TABLE_NAME, values, whereClause, whereArgs);
        return id;
    }

    /*-----------------------------------------------------------
      工具函数
    -------------------------------------------------------------*/

    private ContentValues buildContentValues(SystemAlert systemAlert) {
        // _id is left out, so inserts get a new key and updates never change the key.
        ContentValues cv = new ContentValues();
        cv.put(CREATE_TIME, systemAlert.createTime);
        cv.put(REPLY_FROM_ID, systemAlert.replyFromId);
        cv.put(REPLY_FROM_NAME, systemAlert.replyFromName);
        cv.put(REPLY_FROM_ICON, systemAlert.replyFromIcon);
        cv.put(REPLY_TEXT, systemAlert.replyText);
        cv.put(TYPE, systemAlert.type);
        cv.put(UNREAD, systemAlert.unread ? 1 : 0);
        return cv;
    }


    private SystemAlert buildSystemAlert(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        SystemAlert systemAlert = new SystemAlert();
        systemAlert.id = cursor.getInt(cursor.getColumnIndex(ID));
        systemAlert.createTime = cursor.getString(cursor.getColumnIndex(CREATE_TIME));
        systemAlert.replyFromId = cursor.getInt(cursor.getColumnIndex(REPLY_FROM_ID));
        systemAlert.replyFromName = cursor.getString(cursor.getColumnIndex(REPLY_FROM_NAME));
        systemAlert.replyFromIcon = cursor.getString(cursor.getColumnIndex(REPLY_FROM_ICON));
        systemAlert.replyText = cursor.getString(cursor.getColumnIndex(REPLY_TEXT));
        systemAlert.type = cursor.getInt(cursor.getColumnIndex(TYPE));
        // Only a stored 1 reads as unread.
        systemAlert.unread = 1 == cursor.getInt(cursor.getColumnIndex(UNREAD)) ? true : false;
        return systemAlert;
    }


    /**
     * Rejects uids below 1, reuses mDatabase while the uid equals mUserId, and otherwise closes
     * the old handle and opens a writable one from a CacheDBHelper built for the new uid. Example:
     * calls with 5, 5, 7 open once for 5, reuse that handle, then close it and open one for 7.
     */
    private SQLiteDatabase getDataBase(Context context, int userId) throws Exception {
        if (userId <= 0) {
            throw new Exception("UID not valid");
        }
        if (userId != mUserId) {
            if (mDatabase != null) {
                mDatabase.close();
            }
            mDatabase = new CacheDBHelper(context, userId).getWritableDatabase();
            mUserId = userId;
        }
        return mDatabase;
    }
}
