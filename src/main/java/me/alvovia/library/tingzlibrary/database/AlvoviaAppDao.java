/*
 * Gives one process-wide data access object over the apps table that AppDatabaseHelper opens.
 * getInstance creates it on the first call, under the class lock, from the application context of
 * AlvoviaCore. loadAlvoviaApp opens a readable database and reads at most one row. It closes the
 * cursor and the database in a finally block, so both are released even when the query throws.
 */
package me.alvovia.library.tingzlibrary.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import me.alvovia.library.tingzlibrary.AlvoviaCore;
import me.alvovia.library.tingzlibrary.model.AppInfo;

public final class AlvoviaAppDao {
    private static AlvoviaAppDao instance;
    public AppDatabaseHelper helper;
    private String[] columns;

    /**
     * Because the method is synchronized, two threads calling it at once for the first time still
     * get the same instance.
     */
    public static synchronized AlvoviaAppDao getInstance() {
        if(AlvoviaAppDao.instance == null) {
            AlvoviaAppDao.instance = new AlvoviaAppDao(AlvoviaCore.getContext().getApplicationContext());
        }

        return AlvoviaAppDao.instance;
    }

    private AlvoviaAppDao(Context context) {
        this.columns = new String[]{"_id", "id", "icon", "name", "price", "isSponsored", "category", "subCategory", 
        "description", "recommendationName", "recommendationDesc", "rating", "numDownloads", "googlePlayLink", 
        "downloadUrl", "downloadUrlSize", "packageName", "downloadState", "sponsoredAppProvider", "offerId", 
        "shortDescription", "featureImage", "recId"};
         
        this.helper = new AppDatabaseHelper(context);
    }

    /**
     * Returns an AppInfo with only name filled, taken from the row whose id is 'alvovia'. If no row
     * matches, it returns an empty AppInfo, never null.
     */
    public final AppInfo loadAlvoviaApp() {
        SQLiteDatabase db = this.helper.getReadableDatabase();
AppInfo app = new AppInfo();
        Cursor cursor = null;
        try {
            String query = "SELECT  * FROM apps where id= \'alvovia\' limit 1";
        
            // On a fresh cursor, moveToNext moves to the first row. It returns false for an empty
            // result, so the AppInfo keeps its default fields. Only the name column is copied,
            // even though the query selects every column.
            if((cursor = db.rawQuery(query, null)) != null && cursor.moveToNext()) {
                app.name = cursor.getString(cursor.getColumnIndex("name"));
            }

        }
        finally {
            if(cursor != null) {
                cursor.close();
            }

            db.close();
        }

        return app;
    }
}
