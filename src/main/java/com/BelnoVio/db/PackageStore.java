/*
 * Maps AdInfo records to rows of the packages table. Lookups go by package name, while replace and
 * delete are keyed by adId. The instance and its DbOpenHelper are created on first use and shared
 * after that, and only the first caller's context is kept.
 */
package com.BelnoVio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.BelnoVio.bean.AdInfo;
import com.BelnoVio.util.Config;
import com.BelnoVio.util.Logger;

public final class PackageStore
{
    private static PackageStore instance;
    private DbOpenHelper dbHelper;

    private PackageStore(Context ctx) {
    	this.dbHelper = new DbOpenHelper(ctx);
	}

    public static PackageStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new PackageStore(ctx);
        }

        return instance;
    }

	public final AdInfo getPackage(String pkName) {
		// Returns null when no row has this name; otherwise only adId and name are filled from the
		// first matching row.
		AdInfo adInfo = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + Config.packagesTable + " WHERE name=?", new String[]{ pkName });
		if(cursor.moveToNext()){
			adInfo = new AdInfo();
			adInfo.adId = cursor.getInt(cursor.getColumnIndex("adId"));
			adInfo.name = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		return adInfo;
	}
	
	public final void saveAd(AdInfo adInfo){
		// Removing every row with the same adId first turns the insert into a replace, so one adId
		// keeps one row even when its name changes.
		deleteAd(adInfo.adId);
    	dbHelper.getWritableDatabase().execSQL("INSERT INTO " + Config.packagesTable + "(adId, name) values(?, ?)",
    			new Object[]{adInfo.adId, adInfo.name});
    	Logger.log("添加：adid=" + adInfo.adId);
	}
	
	/**
	 * Deletes every row with this adId; nothing happens if none match.
	 */
	public final void deleteAd(Integer adId){
		Logger.log("删除：adid=" + adId);
    	dbHelper.getWritableDatabase().execSQL("DELETE FROM " + Config.packagesTable + " WHERE adId=?", 
    			new Object[]{ adId });
	}
	
}
