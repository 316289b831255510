package com.netease.mam.agent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for the MAM APM agent's database helper (the agent is not available): the agent's
 * database, made with DbSchema's tables.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "mam_agent.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DbSchema.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
