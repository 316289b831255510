/*
 * Shows a simple message dialog with an OK button whenever the fragment resumes, and builds no
 * content view of its own.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.base.ThemeFragment;

import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

public class FmSecureEmail extends ThemeFragment {

    @Override
    public void onResume() {
        super.onResume();
        // A new dialog is built on every resume, so returning to this page shows it again.
        new DialogBuilder(getAppActivity())
                .setMessage("Hello")
                .addPositiveButton("ok", null)
                .show();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }


}
