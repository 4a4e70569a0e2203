/*
 * Checks that the per-user cache database has the tables the DB managers work on and that two
 * managers store and return records. CacheDBHelper's database for uid 7 is opened only to read
 * table names from sqlite_master, then closed. The same context and uid then go to
 * ClockRecordsDBManager and PersonalAlertsDBManager for the round trips.
 */
package com.telderio.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telderio.sdk.db.model.ClockRecord;
import com.telderio.sdk.db.model.PersonalAlert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CacheSchemaTest {

    @Test
    public void schemasCreateTheTablesTheManagersUse() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int uid = 7;

        SQLiteDatabase db = new CacheDBHelper(context, uid).getReadableDatabase();
        Set<String> tables = new HashSet<String>();
        // sqlite_master lists every table. containsAll lets the schema hold more than these six.
        Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        db.close();
        assertTrue(tables.containsAll(Arrays.asList("my_group", "clock_records", "personal_alert",
                "system_alert", "last_clocktime", "readed_my_alert")));

        ClockRecord record = new ClockRecord();
        record.id = 11;
        record.gid = 3;
        record.note = "morning run";
        // imgs is an array and is_like a boolean. Reading both back checks that the manager stores
        // more than the text note.
        record.imgs = new String[]{"a.jpg", "b.jpg"};
        record.create_time = "2024-05-01 07:30:00";
        record.is_like = true;
        ClockRecordsDBManager.getInstance().updateCachedGroupClockRecords(context, uid, 3, Arrays.asList(record));
        List<ClockRecord> cached = ClockRecordsDBManager.getInstance().getCachedGroupClockRecords(context, uid, 3);
        assertEquals(1, cached.size());
        assertEquals("morning run", cached.get(0).note);
        assertEquals("a.jpg", cached.get(0).imgs[0]);
        assertTrue(cached.get(0).is_like);

        PersonalAlert alert = new PersonalAlert();
        alert.type = 2;
        alert.clockId = 11;
        // One inserted alert must give a count of 1. With type 2 and clock 11, it must come back
        // among the new like alerts.
        PersonalAlertsDBManager.getInstance().insertNewAlert(context, uid, alert);
        assertEquals(1, PersonalAlertsDBManager.getInstance().getNewAlertNum(context, uid));
        assertEquals(11, PersonalAlertsDBManager.getInstance().getCachedNewLikeAlerts(context, uid).get(0).clockId);
    }
}
