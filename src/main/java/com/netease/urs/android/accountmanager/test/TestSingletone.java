/*
 * Holds one shared instance wrapping the application context; getInstance returns null until init
 * has run.
 */
package com.netease.urs.android.accountmanager.test;

import android.content.Context;

public class TestSingletone
{
    static TestSingletone instance;

    public Context context;

    public TestSingletone(Context c)
    {
        this.context = c;
    }

    public static void init(Context c)
    {
        // Keeps only the application context, so an activity passed in is not retained.
        instance = new TestSingletone(c.getApplicationContext());
    }

    public static TestSingletone getInstance()
    {
        return instance;
    }
}
