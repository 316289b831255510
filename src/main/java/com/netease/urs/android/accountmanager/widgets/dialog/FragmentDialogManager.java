/*
 * Tracks the dialogs that belong to one fragment, in the order they were added, so a back press
 * can close the newest first. Registration and removal are package-private, so only classes in
 * this package change the list.
 */
package com.netease.urs.android.accountmanager.widgets.dialog;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.tool.Androids;

public class FragmentDialogManager {
    private Fragment fragment;
    private List<FragmentDialog> dialogs;

    public FragmentDialogManager(Fragment fragment) {
        this.fragment = fragment;
        this.dialogs = new ArrayList<>();
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * A dialog that is already in the list is not added twice, so its position stays where it was
     * first added.
     */
    void addDialog(FragmentDialog dialog) {
        if (!this.dialogs.contains(dialog)) {
            this.dialogs.add(dialog);
        }
    }

    /**
     * Returns false when nothing is tracked. Otherwise it sends a back press to the last dialog
     * added and returns true.
     */
    public boolean dismissLast() {
        if (dialogs.size() == 0)
            return false;
        dialogs.get(dialogs.size() - 1).onBackPressed();
        return true;
    }

    void removeDialog(FragmentDialog dialog) {
        this.dialogs.remove(dialog);
    }

    public boolean isAlive() {
        return Androids.isFragmentAlive(fragment);
    }
}
