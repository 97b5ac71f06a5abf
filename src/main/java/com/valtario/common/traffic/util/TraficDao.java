/*
 * Owns the trafic.db SQLite file and its single traficBean table, as one shared instance. find
 * reads every row into TraficBean objects, and execSql runs any write statement with bound
 * arguments. Both methods are synchronized on the one instance, so reads and writes from different
 * threads do not interleave.
 */
package com.valtario.common.traffic.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valtario.common.traffic.bean.TraficBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 各应用流量计数表 traficBean（库 trafic.db）
 */
public class TraficDao extends SQLiteOpenHelper {
	private static TraficDao instance;

	private TraficDao(Context context) {
		// Schema version 1, so onUpgrade is never called until this number changes.
		super(context.getApplicationContext(), "trafic.db", null, 1);
	}

	public static synchronized TraficDao getInstance(Context context) {
		if (instance == null)
			instance = new TraficDao(context);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The count columns default to 0, so an insert can leave out wifi, mobile and
		// lastShutDown.
		db.execSQL("CREATE TABLE IF NOT EXISTS traficBean (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, packName TEXT,"
				+ " curRecord INTEGER DEFAULT 0, offset INTEGER DEFAULT 0, lastShutDown INTEGER DEFAULT 0,"
				+ " wifi INTEGER DEFAULT 0, mobile INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized List<TraficBean> find() {
		List<TraficBean> list = new ArrayList<TraficBean>();
		// Reads every row. lastShutDown is not selected, so TraficBean never carries it.
		Cursor cursor = getReadableDatabase().rawQuery("select id,uid,packName,curRecord,offset,wifi,mobile from traficBean", null);
		try {
			while (cursor.moveToNext()) {
				TraficBean bean = new TraficBean();
				bean.setId(cursor.getInt(0));
				bean.setUid(cursor.getInt(1));
				bean.setPackName(cursor.getString(2));
				bean.setCurRecord(cursor.getLong(3));
				bean.setOffset(cursor.getLong(4));
				bean.setWifi(cursor.getLong(5));
				bean.setMobile(cursor.getLong(6));
				list.add(bean);
			}
		} finally {
			// Closed in finally, so a failing getter does not leak the cursor.
			cursor.close();
		}
		return list;
	}

	/**
	 * Arguments are bound to the ? placeholders in order, so values are passed as bound parameters
	 * rather than joined into the SQL text.
	 */
	public synchronized void execSql(String sql, Object[] args) {
		getWritableDatabase().execSQL(sql, args);
	}
}
