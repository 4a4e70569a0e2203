/*
 * Stores like, comment and reply alerts for one user in the personal_alert table of a per-user
 * SQLite database, tracking read state in a 1/0 unread column. Alerts added through insertNewAlert
 * are always marked unread. The type-specific getters all route to queryNewAlerts, which returns
 * only the unread rows of one type, while getNewAlertNum counts unread rows of every type. Batch
 * updates run in one transaction keyed on each alert's id. A lazily created single instance keeps
 * one open database and swaps it when the user id changes.
 */
package com.telderio.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telderio.sdk.db.model.DltAlertTypes;
import com.telderio.sdk.db.model.PersonalAlert;

import java.util.ArrayList;
import java.util.List;

public class PersonalAlertsDBManager {

	private static final String TAG = PersonalAlertsDBManager.class.getSimpleName();

	/**
	 * Open database shared by every method of this instance; closed and replaced when the user
	 * changes.
	 */
	private SQLiteDatabase mDatabase;
	/**
	 * Starts at 0, which getDataBase rejects, so the first valid call always opens a database.
	 */
	private int mUserId;
	private static PersonalAlertsDBManager mInstance;
	/**
	 * Lazily creates the single instance; every caller shares its database.
	 */
	public static PersonalAlertsDBManager getInstance() {
		if(mInstance == null) {
			mInstance = new PersonalAlertsDBManager();
		}
		return mInstance;
	}

	private PersonalAlertsDBManager(){

	}

	/**
	 * These getters differ only in the alert type passed to queryNewAlerts, and all return unread
	 * alerts only.
	 */
	public List<PersonalAlert> getCachedNewLikeAlerts(Context context, int userId) throws Exception{
		List<PersonalAlert> personalAlerts = queryNewAlerts(context, userId, DltAlertTypes.TYPE_LIKE);
		return personalAlerts;
	}

	public List<PersonalAlert> getCachedNewUnLikeAlerts(Context context, int userId) throws Exception{
		List<PersonalAlert> personalAlerts = queryNewAlerts(context, userId, DltAlertTypes.TYPE_UNLIKE);
		return personalAlerts;
	}

	public List<PersonalAlert> getCachedNewCommentAlerts(Context context, int userId) throws Exception{
		List<PersonalAlert> personalAlerts = queryNewAlerts(context, userId, DltAlertTypes.TYPE_COMMENT);
		return personalAlerts;
	}

	public List<PersonalAlert> getCachedNewUnCommentAlerts(Context context, int userId) throws Exception{
		List<PersonalAlert> personalAlerts = queryNewAlerts(context, userId, DltAlertTypes.TYPE_UNCOMMENT);
		return personalAlerts;
	}

	public List<PersonalAlert> getCachedNewCommentReplyAlerts(Context context, int userId) throws Exception{
		List<PersonalAlert> personalAlerts = queryNewAlerts(context, userId, DltAlertTypes.TYPE_COMMENT_REPLY);
		return personalAlerts;
	}

	public List<PersonalAlert> getCachedNewUnCommentReplyAlerts(Context context, int userId) throws Exception{
		List<PersonalAlert> personalAlerts = queryNewAlerts(context, userId, DltAlertTypes.TYPE_UNCOMMENT_REPLY);
		return personalAlerts;
	}

	/**
	 * Counts unread alerts of all types. The aggregate always yields one row, so moveToFirst
	 * succeeds even on an empty table and the count is 0. The value is read back by the literal
	 * column name count(*).
	 */
	public int getNewAlertNum(Context context, int userId) throws Exception {
		SQLiteDatabase db = getDataBase(context, userId);
		String selectClauses = " " + UNREAD + " = ? ";
		String[] selectArgs = {String.valueOf(1)}; // 1 为未读
		Cursor cursor = db.query(TABLE_NAME,new String[]{"count(*)"}, selectClauses, selectArgs, null, null, null);
		cursor.moveToFirst();
		int count = cursor.getInt(cursor.getColumnIndex("count(*)"));
		cursor.close();
		return count;
	}

	/**
	 * Filters on both type and unread = 1. Returns an empty list, never null, when nothing
	 * matches.
	 */
	private List<PersonalAlert> queryNewAlerts(Context context, int userId, int type) throws Exception{
		List<PersonalAlert> personalAlerts = new ArrayList<PersonalAlert>();
		SQLiteDatabase db = getDataBase(context, userId);
		String selectClauses = " " + TYPE +" = ? and " + UNREAD + " = ? ";
		String[] selectArgs = {String.valueOf(type), String.valueOf(1)}; // 1 为未读
		Cursor c = db.query(TABLE_NAME, null, selectClauses, selectArgs, null, null, null);

		try{

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					PersonalAlert personalAlert = buildPersonalAlert(c);
					if (personalAlerts != null) {
						personalAlerts.add(personalAlert);
					}
					c.moveToNext();
				}
			}
		}finally {
			// Closes the cursor even if reading a row throws.
			c.close();
		}
		return personalAlerts;
	}

	/**
	 * Sets unread on the caller's own object before writing, so the passed alert is marked unread
	 * too. ID is not among the written columns, so alert.id is not stored. Returns the new row id,
	 * or -1 on failure.
	 */
	public long insertNewAlert(Context context, int userId, PersonalAlert alert) throws Exception{
		SQLiteDatabase db = getDataBase(context, userId);
		alert.unread = true;
		ContentValues values = buildContentValues(alert);
		long result = db.insert(TABLE_NAME, null, values);
		return result;
	}

	/**
	 * Applies all updates in one transaction. An exception from any of them skips
	 * setTransactionSuccessful, so endTransaction discards every update; the exception is printed,
	 * not rethrown. An alert whose id is not cached changes nothing.
	 */
	public void updateCachedPersonalAlerts(Context context, int userId, List<PersonalAlert> personalAlerts) throws Exception {
		SQLiteDatabase db = getDataBase(context, userId);
		db.beginTransaction();
		try{
			for(PersonalAlert personalAlert : personalAlerts) {
				updateCachedPersonaAlert(db, personalAlert);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * Rewrites every column except _id on the row matching personalAlert.id. For example, to mark
	 * an alert read, set unread to false and pass it here.
	 */
	private long updateCachedPersonaAlert(SQLiteDatabase db, PersonalAlert personalAlert){
		ContentValues values = buildContentValues(personalAlert);
		String whereClauses = " " + ID +" = ? ";
		String[] whereArgs = {String.valueOf(personalAlert.id)};
		long result = db.update(TABLE_NAME, values, whereClauses, whereArgs);
		return result;
	}

	/**
	 * Errors from the delete are printed and swallowed, but an invalid user id still throws from
	 * getDataBase.
	 */
	public void cleanCachedPersonalAlerts(Context context, int userId) throws Exception{
		SQLiteDatabase db = getDataBase(context, userId);

		try{
			db.execSQL(DELETE_TABLE_SQL);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Writes every field except id, storing unread as 1 or 0, which is the form queryNewAlerts and
	 * getNewAlertNum filter on.
	 */
	private ContentValues buildContentValues(PersonalAlert personalAlert) {
		ContentValues cv = new ContentValues();

		cv.put(CLOCK_ID, personalAlert.clockId);
		cv.put(CLOCK_TITLE, personalAlert.clockTitle);
		cv.put(CLOCK_IMAGE, personalAlert.clockImage);
		cv.put(CREATE_TIME, personalAlert.createTime);
		cv.put(REPLY_FROM_ID, personalAlert.replyFromId);
		cv.put(REPLY_FROM_NAME, personalAlert.replyFromName);
		cv.put(REPLY_FROM_ICON, personalAlert.replyFromIcon);
		cv.put(REPLY_TO_ID, personalAlert.replyToId);
		cv.put(REPLY_TO_NAME, personalAlert.replyToName);
		cv.put(REPLY_TO_ICON, personalAlert.replyToIcon);
		cv.put(REPLY_TEXT, personalAlert.replyText);
		cv.put(TYPE, personalAlert.type);
		cv.put(UNREAD, personalAlert.unread ? 1 : 0);

		return cv;
	}

	/**
	 * Reads the current row, which the caller must have positioned, and returns null for a null or
	 * empty cursor. Only a stored 1 reads back as unread.
	 */
	private PersonalAlert buildPersonalAlert(Cursor cursor) {
		PersonalAlert broadcast;
		if (cursor == null || cursor.getCount() == 0) {
			broadcast = null;
		} else {

			broadcast = new PersonalAlert();

			broadcast.id = cursor.getInt(cursor.getColumnIndex(ID));
			broadcast.clockId = cursor.getInt(cursor.getColumnIndex(CLOCK_ID));
			broadcast.clockTitle = cursor.getString(cursor.getColumnIndex(CLOCK_TITLE));
			broadcast.clockImage = cursor.getString(cursor.getColumnIndex(CLOCK_IMAGE));
			broadcast.createTime = cursor.getString(cursor.getColumnIndex(CREATE_TIME));
			broadcast.replyFromId = cursor.getInt(cursor.getColumnIndex(REPLY_FROM_ID));
			broadcast.replyFromName = cursor.getString(cursor.getColumnIndex(REPLY_FROM_NAME));
			broadcast.replyFromIcon = cursor.getString(cursor.getColumnIndex(REPLY_FROM_ICON));
			broadcast.replyToId = cursor.getInt(cursor.getColumnIndex(REPLY_TO_ID));
			broadcast.replyToName = cursor.getString(cursor.getColumnIndex(REPLY_TO_NAME));
			broadcast.replyToIcon = cursor.getString(cursor.getColumnIndex(REPLY_TO_ICON));
			broadcast.replyText = cursor.getString(cursor.getColumnIndex(REPLY_TEXT));
			broadcast.type = cursor.getInt(cursor.getColumnIndex(TYPE));
			broadcast.unread = 1 == cursor.getInt(cursor.getColumnIndex(UNREAD)) ? true : false;
		}

		return broadcast;
	}

	/**
	 * Rejects ids of zero or below. On a change of user it closes the old database and opens the
	 * new user's through CacheDBHelper; for example, user 3 then user 5 closes 3's handle.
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
	 * Removes all rows but keeps the table.
	 */
	private static final String TABLE_NAME 			= "personal_alert";

	private static final String DELETE_TABLE_SQL	= "delete from " + TABLE_NAME + ";";

	/**
	 * Column names of personal_alert, used by buildContentValues, buildPersonalAlert and the query
	 * clauses.
	 */
	public static final String ID 					= "_id";
	public static final String CLOCK_ID 			= "clock_id";
	public static final String CLOCK_TITLE 			= "clock_title";
	public static final String CLOCK_IMAGE 			= "clock_image";
	public static final String CREATE_TIME 			= "timestamp";
	
	public static final String REPLY_FROM_ID 		= "reply_from_id";
	public static final String REPLY_FROM_NAME 		= "reply_from_name";
	public static final String REPLY_FROM_ICON 		= "reply_from_icon";
	
	public static final String REPLY_TO_ID 			= "reply_to_id";
	public static final String REPLY_TO_NAME 		= "reply_to_name";
	public static final String REPLY_TO_ICON 		= "reply_to_icon";
	
	public static final String REPLY_TEXT 			= "reply_text";
	public static final String TYPE 				= "type";
	public static final String UNREAD 				= "unread";
	
	
	
}
