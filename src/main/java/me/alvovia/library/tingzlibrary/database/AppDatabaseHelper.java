/*
 * Creates and migrates the SQLite file Ting.db at schema version 5, which holds one apps table.
 * SQLiteOpenHelper calls onCreate on first open to run the create statement, and calls onUpgrade
 * when the stored version is older. The upgrade runs in a fixed order. It first adds the two
 * sponsor columns for databases older than version 3, then rebuilds the table only when the target
 * is version 4, and finally tries to add recId and fill it from recommendationName.
 */
package me.alvovia.library.tingzlibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import me.alvovia.library.tingzlibrary.utils.Ln;

public final class AppDatabaseHelper extends SQLiteOpenHelper {
    /**
     * This statement runs both for fresh installs and for the version 4 rebuild. Existing
     * databases gain columns only through the ALTER statements in onUpgrade.
     */
    private static final String DATABASE_TABLE = "create table apps(_id integer primary key autoincrement, id text not null, icon BLOB, name TEXT not null, recId TEXT, recommendationName TEXT, recommendationDesc TEXT, price TEXT, isSponsored INTEGER, category TEXT,  subCategory TEXT, description TEXT, shortDescription TEXT, rating REAL, numDownloads TEXT, featureImage TEXT, googlePlayLink TEXT, downloadState INT, downloadUrl TEXT, downloadUrlSize INT, packageName TEXT, sponsoredAppProvider TEXT, offerId TEXT );"; 
    
public AppDatabaseHelper(Context context) {
        super(context, "Ting.db", null, 5);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_TABLE);
    }
    
@Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Ln.i("Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Databases older than version 3 lack sponsoredAppProvider and offerId, so both are added
        // before anything below reads the table.
        if(oldVersion < 3) {
            Ln.d("Old Version is smaller than 3");
            db.execSQL("ALTER TABLE apps ADD COLUMN sponsoredAppProvider TEXT");
            db.execSQL("ALTER TABLE apps ADD COLUMN offerId TEXT");
        }

        // This branch tests the target version, not the old one, so it runs only when upgrading to
        // exactly 4. Dropping the table deletes every row, and the recreated table already has
        // recId.
        if(newVersion == 4) {
            Ln.d("New version is 4");
            db.execSQL("DROP TABLE IF EXISTS apps");
            db.execSQL(DATABASE_TABLE);
        }

        Ln.d("About to upgrade from version " + oldVersion + " to version " + newVersion);
        // The ALTER fails when recId already exists, for example after the rebuild above. The
        // exception is caught so the fill step below still runs.
        try {
            db.execSQL("ALTER TABLE apps ADD COLUMN recId TEXT");
        }
        catch(Exception e) {
            Log.d("ADD COLUMN ", "recId already exists");
        }

        // fill missing recId values from recommendationName
        Cursor cursor = db.rawQuery("SELECT * FROM apps", null);
        if(cursor.moveToFirst()) {
            // For each row whose recId is null, every row sharing its recommendationName gets
            // recId set to that name. For example, if two rows are both named "x" with a null
            // recId, the first visit updates both, and the second visit may repeat the same
            // update. A failed update is logged, and the loop goes on to the next row.
            do {
                if(cursor.getString(cursor.getColumnIndexOrThrow("recId")) == null) {
                    String recommendationName = cursor.getString(cursor.getColumnIndexOrThrow("recommendationName"));
                    ContentValues values = new ContentValues();
                    values.put("recId", recommendationName);
                    try {
                        db.update("apps", values, "recommendationName = ?", new String[]{recommendationName});
                    }
                    catch(Throwable e) {
                        Ln.e("Upgrade error : " + e.getMessage());
                    }
                }
            } while(cursor.moveToNext());
        }

        cursor.close();
    }
}
