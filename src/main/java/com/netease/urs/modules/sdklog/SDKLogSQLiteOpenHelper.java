/*
 * Opens a per-product SQLite database with one log table. Each row holds a serialised log, its
 * time, and an upload count that starts at 0.
 */
package com.netease.urs.modules.sdklog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SDKLogSQLiteOpenHelper extends SQLiteOpenHelper {

    public SDKLogSQLiteOpenHelper(Context context, String productId) {
        // The product ID is part of the file name, so each product keeps its own log database. The
        // schema is version 1.
        super(context, "urs_log_" + productId + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table log(log_id integer primary key autoincrement ,log_json text ,log_time integer ,upload_count integer DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
