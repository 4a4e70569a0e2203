/*
 * Keeps a per-user SQLite cache of alerts that have been read, in the table readed_my_alert.
 * getInstance hands out one lazily created shared instance, which holds a single open database
 * handle and the uid it was opened for. Every public method goes through getDataBase first, so a
 * uid below 1 throws before any SQL runs. Alerts go in through insertReadedMyAlertList as copies
 * stored with unread = 0, come back newest first from getAllReadedMyAlerts, and are all deleted by
 * cleanCachedAll. buildContentValues and buildMyAlert are the two directions of one row mapping
 * and must name the same columns.
 */
package com.telderio.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telderio.sdk.db.model.MyAlert;

import java.util.ArrayList;
import java.util.List;

public class ReadedMyAlertsDBManager {

    private static final String TAG = ReadedMyAlertsDBManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused after that, so mDatabase and mUserId are
     * shared by every caller.
     */
    private static ReadedMyAlertsDBManager mInstance;

    private SQLiteDatabase mDatabase;
    /**
     * Uid that mDatabase belongs to; 0 means no database is open yet, because getDataBase never
     * accepts 0.
     */
    private int mUserId;

    private static final String TABLE_NAME = "readed_my_alert";

    public static final String ID = "_id";
    public static final String CLOCK_ID = "clock_id";
    public static final String CLOCK_TITLE = "clockTitle";
    public static final String CREATE_TIME = "createTime";
    public static final String UNREAD = "unread";

    public static final String TYPE = "type";
    public static final String NUM = "num";

    private static final String DELETE_TABLE_SQL = "delete from readed_my_alert;";

    public static ReadedMyAlertsDBManager getInstance() {
        if (mInstance == null) {
            mInstance = new ReadedMyAlertsDBManager();
        }
        return mInstance;
    }

    private ReadedMyAlertsDBManager() {
    }

    /**
     * 获取所有的数据
     *
     * @param context
     * @param uid
     * @return
     * @throws Exception
     */
    public List<MyAlert> getAllReadedMyAlerts(Context context, int uid) throws Exception {
        // Rows come newest first by createTime. An empty table gives an empty list, never null.
        Cursor c = getDataBase(context, uid).rawQuery("select * from readed_my_alert order by createTime desc;", null);
        List<MyAlert> alertList = new ArrayList<MyAlert>();
        try {
            // A count of zero skips moveToFirst and the loop entirely.
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    MyAlert alert = buildMyAlert(c);
                    // buildMyAlert returns null only for an empty cursor, which the count check
                    // above already rules out.
                    if (alert != null) {
                        alertList.add(alert);
                    }
                    c.moveToNext();
                }
            }
        } finally {
            // The finally block closes the cursor even if mapping a row throws, for example when
            // getColumnIndex returns -1 for a missing column and getInt(-1) fails.
            c.close();
        }
        return alertList;
    }

    /**
     * 插入已读列表
     * @param context
     * @param uid
     * @param alerts
     * @throws Exception
     */
    public void insertReadedMyAlertList(Context context, int uid, List<MyAlert> alerts)throws Exception{
        // Each alert is copied, so the caller's objects keep their own unread value. Rows are
        // inserted one at a time with no transaction, so an exception part way through leaves the
        // earlier rows stored.
        for (MyAlert alert : alerts) {
            MyAlert tmpAlert = new MyAlert();
            tmpAlert.unread = false;
            tmpAlert.clockTitle = alert.clockTitle;
            tmpAlert.clock_id = alert.clock_id;
            tmpAlert.createTime = alert.createTime;
            tmpAlert.num = alert.num;
            tmpAlert.type = alert.type;
            insertReadedMyAlert(context, uid, tmpAlert);
        }
    }

    /**
     * 插入一条数据
     * @param context
     * @param uid
     * @param alert
     * @return
     * @throws Exception
     */
    private long insertReadedMyAlert(Context context, int uid, MyAlert alert) throws Exception {
        SQLiteDatabase db = getDataBase(context, uid);
        // Forces the stored flag to 0 whatever the argument held.
        alert.unread = false;
        ContentValues values = buildContentValues(alert);
        // insert returns the new row id, or -1 on error; insertReadedMyAlertList discards the
        // value.
        long id = db.insert(TABLE_NAME, null, values);
        return id;
    }

    /**
     * clean all cached alerts
     *
     * @param context
     * @param userId
     */
    public void cleanCachedAll(Context context, int userId) throws Exception {
        SQLiteDatabase dataBase = getDataBase(context, userId);
        try {
            // Errors from the delete are printed and not rethrown. An invalid uid still throws,
            // because getDataBase runs before the try.
            dataBase.execSQL(DELETE_TABLE_SQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

        /*-----------------------------------------------------------
      工具函数
    -------------------------------------------------------------*/

    private ContentValues buildContentValues(MyAlert myAlert) {
        // _id is not put, so the table assigns it, and buildMyAlert never reads it back.
        ContentValues cv = new ContentValues();
        cv.put(CLOCK_ID, myAlert.clock_id);
        cv.put(CLOCK_TITLE, myAlert.clockTitle);
        cv.put(CREATE_TIME, myAlert.createTime);
        cv.put(TYPE, myAlert.type);
        cv.put(NUM, myAlert.num);
        cv.put(UNREAD, myAlert.unread ? 1 : 0);
        return cv;
    }


    private MyAlert buildMyAlert(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        MyAlert myAlert = new MyAlert();
        myAlert.clock_id = cursor.getInt(cursor.getColumnIndex(CLOCK_ID));
        myAlert.clockTitle = cursor.getString(cursor.getColumnIndex(CLOCK_TITLE));
        myAlert.createTime = cursor.getString(cursor.getColumnIndex(CREATE_TIME));
        myAlert.type = cursor.getInt(cursor.getColumnIndex(TYPE));
        myAlert.num = cursor.getInt(cursor.getColumnIndex(NUM));
        // Only a stored 1 means unread; 0, 2 or any other number all read as false.
        myAlert.unread = 1 == cursor.getInt(cursor.getColumnIndex(UNREAD)) ? true : false;
        return myAlert;
    }


    /**
     * The uid must be positive, or this throws. mUserId starts at 0, so the first valid uid always
     * opens a database. Switching users closes the earlier mDatabase and replaces it.
     */
    private SQLiteDatabase getDataBase(Context context, int userId) throws Exception {
        if (userId <= 0) {
            throw new Exception("UID not valid");
        }
        if (userId != mUserId) {
            if (mDatabase != null) {
                mDatabase.close();
            }
            // The handle stays open after the call and is closed only when a different uid
            // arrives.
            mDatabase = new CacheDBHelper(context, userId).getWritableDatabase();
            mUserId = userId;
        }
        return mDatabase;
    }
}
