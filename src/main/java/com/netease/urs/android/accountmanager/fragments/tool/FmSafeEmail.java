/*
 * Shows the current account's safe email inside a formatted prompt and closes when its single
 * action button is tapped.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.NeedLoginFragment;
import com.netease.urs.android.accountmanager.library.AccountManager;

public class FmSafeEmail extends NeedLoginFragment {

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The prompt reads the safe email from the current account, so a logged-in account is
        // required here.
        View view = inflater.inflate(R.layout.fm_safe_email_actived, container, false);
        ((TextView) view.findViewById(R.id.tv_prompt)).setText(getString(R.string.format_safe_email_actived, AccountManager.getCurrentAccount().getSafeEmail()));
        // The action button only closes the page; no request is made.
        view.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return view;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_safe_email);
    }

}
