/*
 * Creates the two tables the stores use, packages (adId, name) and config (name, channel), with
 * the database name and version taken from Config. On a version change it drops both tables and
 * recreates them, so all stored rows are lost.
 */
package com.BelnoVio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.BelnoVio.util.Config;

public final class DbOpenHelper extends SQLiteOpenHelper
{
    private static final String sDbName = Config.dbName;
	/**
	 * Raising Config.dbVersion makes onUpgrade run on devices that already have the database.
	 */
	private static final int dbVersion = Config.dbVersion;
    private String dbTag = "DbOpenHelper";

    public DbOpenHelper(Context context) {
    	super(context, sDbName, null, dbVersion);
	}

	@Override
    public final void onCreate(SQLiteDatabase db) {
    	try{
    		db.execSQL("CREATE TABLE " + Config.packagesTable + "(id INTEGER PRIMARY KEY AUTOINCREMENT, adId INTEGER, name text not null)");
    		db.execSQL("CREATE TABLE " + Config.configTable + "(id INTEGER PRIMARY KEY AUTOINCREMENT, name text not null, channel text not null)");
    	} catch(android.database.SQLException e){
    		// A failed CREATE closes the database and is not rethrown, so the caller sees no
    		// exception.
    		db.close();
    	}
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(dbTag, "更新数据库:" + sDbName + " 版本从 " + oldVersion + " 到 " + newVersion + ", 将销毁所有旧数据");
        try{
        	db.execSQL("DROP TABLE IF EXISTS " + Config.packagesTable);
        	db.execSQL("DROP TABLE IF EXISTS " + Config.configTable);
        } catch(android.database.SQLException e){
    		db.close();
    	}
        
        // Recreating after the drop leaves the same schema as a fresh install.
        onCreate(db);
    }
}
