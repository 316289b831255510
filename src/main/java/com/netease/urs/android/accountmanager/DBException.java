package com.netease.urs.android.accountmanager;

/**
 * A failed database operation; SqliteAccess wraps the cause in it.
 */
public class DBException extends RuntimeException {

    public DBException(Exception cause) {
        super(cause);
    }
}
