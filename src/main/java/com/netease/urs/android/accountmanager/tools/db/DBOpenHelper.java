package com.netease.urs.android.accountmanager.tools.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ray.toolkit.pocketx.tool.XTrace;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String[] createSqls = {
			DBCacheHelper.createCacheTableSql,
			AccountDBHelper.createAccountTableSql
	};

	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	private void upgradeToLatest(SQLiteDatabase db) {
		try {
			// One try covers all statements, so the first failure skips the rest. The error is
			// logged and rethrown, so onCreate fails and the version is not recorded.
			for (String sql : createSqls) {
				db.execSQL(sql);
			}
		} catch (Exception e) {
			XTrace.pStack(DBOpenHelper.class, e);
			throw e;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		upgradeToLatest(db);
	}

	/**
	 * Raising DB_VERSION runs this and leaves existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
