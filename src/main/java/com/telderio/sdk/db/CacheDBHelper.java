/*
 * Creates the per-user cache database used by the clock-record and last-clock-time managers. Each
 * table is built by running SQL statements read from raw schema resources. onCreate runs the six
 * schemas in a fixed sequence, and createDBTableFromSchema splits each resource into statements at
 * trailing semicolons.
 */
package com.telderio.sdk.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CacheDBHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    private Context mContext;

    public CacheDBHelper(Context context, int uid) {
        // Each uid gets its own database file, e.g. uid 42 opens "42_cache.db", so users' caches
        // never share tables.
        super(context, uid + "_cache.db", null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDBTableFromSchema(db, R.raw.schema_my_group);
        createDBTableFromSchema(db, R.raw.schema_clock_records);
        createDBTableFromSchema(db, R.raw.schema_personal_alert);
        createDBTableFromSchema(db, R.raw.schema_system_alert);
        createDBTableFromSchema(db, R.raw.schema_last_clocktime);
        createDBTableFromSchema(db, R.raw.schema_readed_my_alerts);
    }

    @Override
    public void onUpgrade(SQLiteDatabase dbSQLite, int oldVersion, int newVersion) {
    }

    /**
     * Trimmed non-empty lines are joined with single spaces until the text ends with ";", then
     * tabs are turned into spaces and the statement runs. For example, "CREATE TABLE t (" followed
     * by "id INTEGER);" executes " CREATE TABLE t ( id INTEGER);". Text after the last ";" is
     * never executed.
     */
    private void createDBTableFromSchema(SQLiteDatabase db, int schemaId) {
        BufferedReader in = null;
        try {
            InputStream shema = mContext.getResources().openRawResource(schemaId);
            in = new BufferedReader(new InputStreamReader(shema));
            String line = null;
            String statment = "";
            // All statements from one schema resource commit together; setTransactionSuccessful is
            // reached only if every line ran.
            db.beginTransaction();
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() != 0) {
                    statment += " " + line;
                }
                if (statment.endsWith(";")) {
                    statment = statment.replaceAll("\t", " ");
                    db.execSQL(statment);
                    statment = "";
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            // Any read or SQL failure is rethrown with a generic message, and endTransaction then
            // rolls back this schema's statements.
            throw new SQLException("create database failed...");
        } finally {
            db.endTransaction();
            // Closing the reader closes the raw resource stream too.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
