/*
 * Keeps one channel string per name in the config table, reading and replacing rows through a
 * shared DbOpenHelper that is created on first use. AdUtils.buildRequestXml reads this value first
 * and uses the manifest metadata only when it is empty.
 */
package com.BelnoVio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.BelnoVio.util.Config;
import com.BelnoVio.util.Logger;

public final class ChannelStore
{
    private static ChannelStore instance = null;
    private DbOpenHelper dbHelper;

    private ChannelStore(Context ctx) {
    	this.dbHelper = new DbOpenHelper(ctx);
	}
    
    /**
     * Only the context passed on the first call is used; later calls return the same instance
     * whatever context they pass.
     */
    public static ChannelStore getInstance(Context ctx) {
		if (instance == null) {
			instance = new ChannelStore(ctx);
		}
		return instance;
	}
    
    public final String getChannel(String selfName){
		// Returns the empty string, not null, when no row matches; if several rows match, only the
		// first one the cursor yields is read.
		String channel = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + Config.configTable + " WHERE name=?", new String[]{ selfName });
		if(cursor.moveToNext()){
			channel = cursor.getString(cursor.getColumnIndex("channel"));
		}
		cursor.close();
		return channel;
	}
    
    public final void saveChannel(String selfName, String channel){
    	Logger.log("删除：sSelfName = " + selfName);
		// Deleting before inserting makes this a replace, so rows written through this method stay
		// one per name.
		dbHelper.getWritableDatabase().execSQL("DELETE FROM " + Config.configTable + " WHERE name=?", new Object[]{ selfName });
    	dbHelper.getWritableDatabase().execSQL("INSERT INTO " + Config.configTable + "(name, channel) values(?, ?)", 
    			new Object[]{ selfName, channel });
    	Logger.log("添加：channel=" + channel);
    }
}
