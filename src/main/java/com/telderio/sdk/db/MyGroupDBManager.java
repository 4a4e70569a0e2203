/*
 * Caches the current user's group list in the my_group table of a per-user SQLite database and
 * converts between its rows and MyGroup objects. A lazily created single instance holds one open
 * database and the user id it belongs to. Every public method first goes through getDataBase,
 * which rejects ids of zero or below and reopens the database when the id changes. Writes go
 * through buildContentValues and reads through buildMyGroup, which share the same column
 * constants, so a new field must be added to both. A full refresh deletes every row, then inserts
 * the new list inside one transaction.
 */
package com.telderio.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telderio.sdk.db.model.MyGroup;

import java.util.ArrayList;
import java.util.List;

public class MyGroupDBManager {

	private static final String TAG = "MyGroupDBManager";

	/**
	 * User id the open database was obtained for. It starts at 0, which getDataBase never accepts,
	 * so the first valid call always opens a database.
	 */
	private int mUserId;
	/**
	 * Database shared by every method of this instance. It is replaced, and the old one closed,
	 * whenever a different user id arrives.
	 */
	private SQLiteDatabase mDatabase;

	private static MyGroupDBManager mInstance;

	/**
	 * Creates the single instance on first call; later calls get the same object and so the same
	 * open database.
	 */
	public static MyGroupDBManager getInstance() {
		if(mInstance == null) {
			mInstance = new MyGroupDBManager();
		}
		return mInstance;
	}

	private MyGroupDBManager(){

	}

	public Cursor getCachedMyGroupCursor(Context context, int userId) throws Exception {
		SQLiteDatabase db = getDataBase(context, userId);
		// Rows with has_unread 1 come first, then newest last-message time, then newest join time.
		// For example, an unread group with an old message still sorts above a read group with a
		// newer one.
		String sql = "select * from " + TABLE_NAME + " order by " + HAS_UNREAD
				+ " desc, " + LAST_MSG_TIME + " desc ," + JOIN_TIME + " desc;";
		// The caller owns the returned cursor and must close it.
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}

	/**
	 * Walks the sorted cursor, so the list keeps the query's order. An empty table yields an empty
	 * list, not null.
	 */
	public List<MyGroup> getCachedMyGroupList(Context context, int userId) throws Exception {
		List<MyGroup> myGroupList = new ArrayList<MyGroup>();
		Cursor c = getCachedMyGroupCursor(context, userId);

		Log.d(TAG, "mygroup list size="+c.getCount());

		try{
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					MyGroup myGroup = buildMyGroup(c);
					if(myGroup != null) {
						myGroupList.add(myGroup);
					}
					c.moveToNext();
				}
			}
		}finally {
			// Closes the cursor even if building a row throws.
			c.close();
		}
		return myGroupList;
	}

	/**
	 * Replaces the whole cache. The delete runs on its own and the inserts then run in one
	 * transaction, so an exception during the inserts rolls them all back and leaves the table
	 * empty.
	 */
	public void updateCachedMyGroupList(Context context, int userId, List<MyGroup> myGroupList) throws Exception {
		Log.d(TAG, "updateOrInsertCachedMyGroupList");
		/*底册采取先删除后插入的策略*/
		deleteCachedMyGroupAll(context, userId);
		insertCachedMyGroupList(context, userId, myGroupList);

	}

	private void deleteCachedMyGroupAll(Context context, int userId) throws Exception{
		SQLiteDatabase db = getDataBase(context, userId);

		try{
			// Errors from the delete are printed and swallowed, so the inserts still run.
			db.execSQL(DELETE_TABLE_SQL);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void deleteCachedMyGroup(Context context, int userId, int myGroupId) throws Exception{
		SQLiteDatabase db = getDataBase(context, userId);

		String whereClauses = " " + GROUP_ID +" = ? ";
		String[] whereArgs = {String.valueOf(myGroupId)};

		// An id with no matching row deletes nothing and raises no error.
		db.delete(TABLE_NAME, whereClauses, whereArgs);

	}



	/**
	 * Returns null when no row matches, because buildMyGroup checks the cursor's row count after
	 * moveToFirst. If several rows match, only the first is built.
	 */
	public MyGroup getCachedMyGroupByEasemobID(Context context, int userId, String easemob_id) throws Exception {

		SQLiteDatabase db = getDataBase(context, userId);

		String selection = " " + EASEMOB_GROUPID + " = ? ";
		String[] selectionArgs = {easemob_id};

		Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
		cursor.moveToFirst();

		MyGroup myGroup = buildMyGroup(cursor);

		cursor.close();
		return myGroup;
	}

	/**
	 * Same lookup keyed on _id; returns null when that id is not cached.
	 */
	public MyGroup getCachedMyGroupByMyGroupID(Context context, int userId, int myGroupId) throws Exception {
		SQLiteDatabase db = getDataBase(context, userId);

		String SelectClauses = " " + GROUP_ID +" = ? ";
		String[] selectArgs = {String.valueOf(myGroupId)};
		Cursor cursor = db.query(TABLE_NAME, null, SelectClauses, selectArgs, null, null, null);

		cursor.moveToFirst();
		MyGroup myGroup = buildMyGroup(cursor);

		cursor.close();
		return myGroup;
	}

	/**
	 * Rewrites every mapped column of the row whose _id equals myGroup.id. Returns the number of
	 * rows changed, which is 0 when that id is not cached.
	 */
	public long updateCachedMyGroup(Context context, int userId, MyGroup myGroup) throws Exception {
		SQLiteDatabase db = getDataBase(context, userId);
		ContentValues values = buildContentValues(myGroup);
		String whereClause =  " " +  GROUP_ID + " = ? ";
		String[] whereArgs =  {String.valueOf(myGroup.id)};
		long result =  db.update(TABLE_NAME, values, whereClause, whereArgs);
		return result;
	}

	/**
	 * Resolves the database once and hands it to the per-row insert, so all rows share one
	 * transaction. An exception in the loop skips setTransactionSuccessful, so endTransaction
	 * discards every insert made so far; the exception is printed, not rethrown.
	 */
	private void insertCachedMyGroupList(Context context, int userId, List<MyGroup> myGroupList) throws Exception {
		SQLiteDatabase db = getDataBase(context, userId);
		db.beginTransaction();
		try{
			for(MyGroup myGroup : myGroupList) {
					insertCachedMyGroup(db, myGroup);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 on failure instead of throwing.
	 */
	private long insertCachedMyGroup(SQLiteDatabase db, MyGroup myGroup) throws Exception {
		ContentValues values = buildContentValues(myGroup);
		long result = db.insert(TABLE_NAME, null, values);
		return result;
	}

	/**
	 * Standalone insert that resolves the database itself and runs outside any explicit
	 * transaction.
	 */
	private long insertCachedMyGroup(Context context, int userId, MyGroup myGroup) throws Exception {
		SQLiteDatabase db = getDataBase(context, userId);
		ContentValues values = buildContentValues(myGroup);
		long result = db.insert(TABLE_NAME, null, values);
		return result;
	}

	/**
	 * True when at least one row has this _id, since moveToFirst returns false on an empty cursor.
	 */
	private boolean hasCachedMyGroup(Context context, int userId, int myGroupId) throws Exception {
		SQLiteDatabase db = getDataBase(context, userId);
		boolean ret = false;
		Cursor cursor = db.query(TABLE_NAME, null, GROUP_ID + "=?", new String[]{String.valueOf(myGroupId)}, null, null, null);
		ret = cursor.moveToFirst();
		cursor.close();
		return ret;
	}

	/**
	 * Maps each MyGroup field to its column, storing booleans as 1 or 0. Because GROUP_ID is
	 * included, an insert stores myGroup.id as the row's _id.
	 */
	private ContentValues buildContentValues(MyGroup myGroup) {
		ContentValues cv = new ContentValues();
		cv.put(GROUP_ID, myGroup.id);
		cv.put(CREATE_TIME, myGroup.create_time);
		cv.put(LOGO, myGroup.logo);
		cv.put(NAME, myGroup.name);
		cv.put(JOIN_NUM, myGroup.join_num);
		cv.put(CLOCK_NUM, myGroup.clock_num);
		cv.put(DEPOSIT, myGroup.deposit);
		cv.put(HAS_UNREAD, myGroup.hasUnreadMsg ? 1 : 0);
		cv.put(UNREAD_MSG, myGroup.unReadMsg);
		cv.put(GROUP_TYPE, myGroup.type);
		cv.put(BALANCE, myGroup.balance);
		cv.put(CHARGE_RATE, myGroup.fine);
		cv.put(CAN_CLOCK, myGroup.can_clock ? 1 : 0);
		cv.put(EASEMOB_GROUPID,myGroup.easemob_groupid);

		cv.put(JOIN_TIME, myGroup.join_time);
		cv.put(LEAVE_DATE, myGroup.leave_date);
		cv.put(CLOCK_BEGIN_TIME, myGroup.clock_begin_time);
		cv.put(CLOCK_END_TIME, myGroup.clock_end_time);
		cv.put(FORMAL_CLOCK, myGroup.formal_clock);

		cv.put(BEGIN_TIME, myGroup.begin_time);
		cv.put(END_TIME, myGroup.end_time);
		cv.put(LAST_MSG_TIME, myGroup.lastMsgTime);
		cv.put(CLOCK_CODE, myGroup.clock_code);

		return cv;
	}

	/**
	 * Reads the row the cursor currently points at, so callers must position it first. Returns
	 * null for a null or empty cursor. For the two flags, only a stored 1 reads back as true,
	 * matching buildContentValues.
	 */
	public MyGroup buildMyGroup(Cursor cursor) {

		MyGroup my_group;
		if (cursor == null || cursor.getCount() == 0) {
			my_group = null;
		} else {

			my_group = new MyGroup();
			my_group.id = cursor.getInt(cursor.getColumnIndex(GROUP_ID));
			my_group.create_time = cursor.getString(cursor.getColumnIndex(CREATE_TIME));

			my_group.logo = cursor.getString(cursor.getColumnIndex(LOGO));
			my_group.name = cursor.getString(cursor.getColumnIndex(NAME));
			my_group.join_num = cursor.getInt(cursor.getColumnIndex(JOIN_NUM));

			my_group.clock_num = cursor.getInt(cursor.getColumnIndex(CLOCK_NUM));
			my_group.deposit = cursor.getInt(cursor.getColumnIndex(DEPOSIT));
			my_group.hasUnreadMsg = 1 == cursor.getInt(cursor.getColumnIndex(HAS_UNREAD));
			my_group.unReadMsg = cursor.getString(cursor.getColumnIndex(UNREAD_MSG));

			my_group.type = cursor.getInt(cursor.getColumnIndex(GROUP_TYPE));
			my_group.balance = cursor.getInt(cursor.getColumnIndex(BALANCE));
			my_group.fine = cursor.getInt(cursor.getColumnIndex(CHARGE_RATE));
			my_group.can_clock = 1 == cursor.getInt(cursor.getColumnIndex(CAN_CLOCK)) ? true : false;
			my_group.easemob_groupid = cursor.getString(cursor.getColumnIndex(EASEMOB_GROUPID));

			my_group.join_time = cursor.getString(cursor.getColumnIndex(JOIN_TIME));
			my_group.leave_date = cursor.getString(cursor.getColumnIndex(LEAVE_DATE));
			my_group.clock_begin_time = cursor.getString(cursor.getColumnIndex(CLOCK_BEGIN_TIME));
			my_group.clock_end_time = cursor.getString(cursor.getColumnIndex(CLOCK_END_TIME));
			my_group.formal_clock = cursor.getInt(cursor.getColumnIndex(FORMAL_CLOCK));
			my_group.clock_code = cursor.getInt(cursor.getColumnIndex(CLOCK_CODE));

			my_group.begin_time = cursor.getString(cursor.getColumnIndex(BEGIN_TIME));
			my_group.end_time = cursor.getString(cursor.getColumnIndex(END_TIME));
			my_group.lastMsgTime =  cursor.getLong(cursor.getColumnIndex(LAST_MSG_TIME));
		}

		return my_group;

	}

	/**
	 * Throws for ids of zero or below. When the id differs from the cached one, it closes the old
	 * database and opens the given user's through CacheDBHelper. For example, calls for user 7,
	 * then 9, then 9 open twice and reuse once.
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

	/**
	 * Column names of the my_group table, used by the writer, the reader and the sort clause.
	 */
	public static final String GROUP_ID = "_id";
	public static final String CREATE_TIME = "timestamp";
	public static final String LOGO = "group_icon";
	public static final String NAME = "group_name";
	public static final String JOIN_NUM = "group_number";
	public static final String CLOCK_NUM = "sign_number";
	public static final String DEPOSIT = "group_money";
	public static final String HAS_UNREAD = "has_unread";
	public static final String UNREAD_MSG = "unread_message";
	public static final String GROUP_TYPE = "group_type";
	public static final String BALANCE = "balance";
	public static final String CHARGE_RATE = "fine";
	public static final String CAN_CLOCK = "can_clock";
	public static final String EASEMOB_GROUPID = "easemob_groupid";

	public static final String JOIN_TIME = "join_time";
	public static final String LEAVE_DATE = "leave_date";
	public static final String CLOCK_BEGIN_TIME = "clock_begin_time";
	public static final String CLOCK_END_TIME = "clock_end_time";
	public static final String FORMAL_CLOCK = "formal_clock";

	public static final String BEGIN_TIME = "begin_time";
	public static final String END_TIME = "end_time";
	public static final String LAST_MSG_TIME = "lastmsg_timestamp";
	public static final String CLOCK_CODE = "clock_code";


	private static final String TABLE_NAME 			= "my_group";

	/**
	 * Empties the table but keeps it.
	 */
	private static final String DELETE_TABLE_SQL	= "delete from " + TABLE_NAME + ";";


}
