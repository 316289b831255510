package com.netease.urs.android.accountmanager;

import android.content.Context;

import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.tools.db.SqliteAccess;

/**
 * Sets up the app's local parts once the user has agreed to the privacy policy: the database and
 * the accounts stored in it.
 */
public class AppCreator {

    public static void init(Context context) {
        SqliteAccess.getInstance();
        SqliteAccess.openDatabase();
        AccountManager.init(context);
    }

    /**
     * Closes the local database when the main screen goes away; it reopens on the next access.
     */
    public static void clearLocalDb() {
        SqliteAccess.getInstance().closeDatabase();
    }
}
