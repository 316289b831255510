/*
 * Adds a fragment into the R.id.layout_main container with one committed transaction, tagging it
 * with whatever AppUtils.getCanonicalNameOrNull returns for its class. A null fragment is ignored.
 */
package com.netease.urs.android.accountmanager.tools;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.netease.urs.android.accountmanager.R;

public class Fragments {
    /**
     * 添加fragment到适用位置
     */
    public static void addFragment(FragmentActivity parent, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentManager fragmentManager = parent.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.layout_main, fragment, AppUtils.getCanonicalNameOrNull(fragment.getClass()));
        // commit() only schedules the transaction, so the fragment is not attached yet when this
        // method returns.
        fragmentTransaction.commit();
    }

}
