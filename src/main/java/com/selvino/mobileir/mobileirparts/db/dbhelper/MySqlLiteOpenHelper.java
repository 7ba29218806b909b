/*
 * Extends the generated open helper with an upgrade path for the app's database file.
 */
package com.selvino.mobileir.mobileirparts.db.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selvino.mobileir.mobileirparts.db.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * The app's open helper: creates the tables; an upgrade of the schema version rebuilds them.
 */
public class MySqlLiteOpenHelper extends DaoMaster.OpenHelper {

    public MySqlLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        // Dropping the tables loses every stored GuideFile row. ifExists true keeps this from
        // failing when a table is already missing.
        DaoMaster.dropAllTables(db, true);
        // Reuses onCreate so the rebuilt tables match those of a fresh install.
        onCreate(db);
    }
}
