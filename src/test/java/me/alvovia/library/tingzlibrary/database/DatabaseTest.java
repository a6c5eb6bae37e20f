/*
 * Tests the apps table in Ting.db under Robolectric: a fresh create at version 5, upgrades from
 * older files built by hand, and the DAO's lookup of the row whose id is alvovia. Every test
 * starts from a deleted database file, and recIds turns the table into an 'id=recId' string for
 * comparison.
 */
package me.alvovia.library.tingzlibrary.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import me.alvovia.library.tingzlibrary.AlvoviaCore;
import me.alvovia.library.tingzlibrary.model.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // init comes first so that library code asking AlvoviaCore for the context finds it set.
        AlvoviaCore.init(context);
        context.deleteDatabase("Ting.db");
    }

    /** Each row's recId by id; the query also needs the columns that the upgrade adds. */
    private static String recIds(SQLiteDatabase db) {
        StringBuilder result = new StringBuilder();
        // Naming sponsoredAppProvider and offerId makes the query fail with SQLiteException when
        // an upgrade has not added those columns.
        try (Cursor cursor = db.rawQuery("SELECT id, recId, sponsoredAppProvider, offerId FROM apps ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                // A null recId is appended as the word null, and the trailing space is trimmed at
                // the end.
                result.append(cursor.getString(0)).append('=').append(cursor.getString(1)).append(' ');
            }
        }
        return result.toString().trim();
    }

    @Test
    public void createsAppsTableInTingDbAtVersion5() {
        SQLiteDatabase db = new AppDatabaseHelper(context).getWritableDatabase();

        assertTrue(context.getDatabasePath("Ting.db").exists());
        assertEquals(5, db.getVersion());
        db.execSQL("INSERT INTO apps (id, name, recId) VALUES ('a', 'A', 'r')");
        assertEquals("a=r", recIds(db));
        db.close();
    }

    @Test
    public void upgradeFromVersion2AddsColumnsAndFillsRecId() {
        // Builds a version 2 file by hand, with recommendationName but no recId, before the helper
        // first opens it.
        SQLiteDatabase old = context.openOrCreateDatabase("Ting.db", Context.MODE_PRIVATE, null);
        old.execSQL("create table apps(_id integer primary key autoincrement, id text not null, name TEXT not null, recommendationName TEXT)");
        old.execSQL("INSERT INTO apps (id, name, recommendationName) VALUES ('a', 'A', 'rec-a'), ('b', 'B', NULL)");
        old.setVersion(2);
        old.close();

        SQLiteDatabase db = new AppDatabaseHelper(context).getWritableDatabase();

        assertEquals(5, db.getVersion());
        // A row with no recommendationName is passed over and keeps a null recId.
        assertEquals("a=rec-a b=null", recIds(db));
        db.close();
    }

    @Test
    public void upgradeWithRecIdPresentSwallowsAlterAndStillFills() {
        SQLiteDatabase current = new AppDatabaseHelper(context).getWritableDatabase();
        current.execSQL("INSERT INTO apps (id, name, recommendationName) VALUES ('a', 'A', 'rec-a')");
        // Lowering the version on a current schema makes the next open run the upgrade from 4 over
        // a table that already has recId.
        current.setVersion(4);
        current.close();

        SQLiteDatabase db = new AppDatabaseHelper(context).getWritableDatabase();

        assertEquals("a=rec-a", recIds(db));
        // The upgrade must leave a log entry under the tag 'ADD COLUMN ', while the open still
        // succeeds and recId is still copied.
        assertFalse(ShadowLog.getLogsForTag("ADD COLUMN ").isEmpty());
        db.close();
    }

    @Test
    public void loadAlvoviaAppReadsTheAlvoviaRowsName() {
        AlvoviaAppDao dao = AlvoviaAppDao.getInstance();
        SQLiteDatabase db = dao.helper.getWritableDatabase();
        // Clearing the table first leaves exactly the two inserted rows, so only the row with id
        // alvovia can give the name Alvovia.
        db.execSQL("DELETE FROM apps");
        db.execSQL("INSERT INTO apps (id, name) VALUES ('other', 'Other'), ('alvovia', 'Alvovia')");

        assertEquals("Alvovia", dao.loadAlvoviaApp().name);
    }

    @Test
    public void loadAlvoviaAppWithoutTheRowGivesAnEmptyAppInfo() {
        AlvoviaAppDao dao = AlvoviaAppDao.getInstance();
        dao.helper.getWritableDatabase().execSQL("DELETE FROM apps WHERE id = 'alvovia'");

        // With no matching row the DAO returns an AppInfo whose name is null, not a null
        // reference.
        AppInfo app = dao.loadAlvoviaApp();

        assertNull(app.name);
    }
}
