/*
 * Shows a help menu for mobile accounts with four entries. The appeal, lock and unlock entries
 * open a MASC module page by action id. The change-mobile entry starts FmOldMobileAccountInput to
 * begin changing the account's number.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.library.H5Consts;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.MASCHelper;

import ray.toolkit.pocketx.tool.Androids;

public class FmMobileAccountQuestion extends ThemeFragment implements H5Consts {

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fm_mobile_account_question, container, false);
        // All four entries share a single listener, which tells them apart by view id.
        Androids.setOnClickListener(layout, clickListener, R.id.action_change_mobile_help, R.id.action_appeal_help, R.id.action_lock_help, R.id.action_unlock_help);

        return layout;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_about);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays null for the change-mobile entry, so only the other three reach MASCHelper.
            String actionId = null;
            int vid = v.getId();
            if (vid == R.id.action_appeal_help) {
                actionId = "offAccountAppeal";
            } else if (vid == R.id.action_lock_help) {
                actionId = "offAccountLock";
            } else if (vid == R.id.action_unlock_help) {
                actionId = "offAccountUnlock";
            } else if (vid == R.id.action_change_mobile_help) {
                startFragment(AppUtils.createFragmentIntent(FmOldMobileAccountInput.class));
            }

            if (actionId != null) {
                // 启动MASC页面
                MASCHelper.openMascModuleWithToken(FmMobileAccountQuestion.this, actionId, false);
            }
        }
    };
}
