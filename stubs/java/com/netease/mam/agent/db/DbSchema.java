package com.netease.mam.agent.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the MAM APM agent's schema (the agent is not available): the table SendDataStore
 * writes and reads, data_to_send(_id, data_type, data_content).
 */
public class DbSchema {

    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS data_to_send (_id INTEGER PRIMARY KEY AUTOINCREMENT, data_type TEXT, data_content TEXT)");
    }

    public static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS data_to_send");
    }
}
