/*
 * Confirms a completed real-name verification. When it was opened with a source task id, it closes
 * that task half a second after its view is built. Leaving the page by button or back press sets
 * the verify state to 3. For mobile accounts that change goes on a clone handed to the safety
 * check; otherwise it goes on the current account, which is then saved as the selected one.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.OnBackPressListener;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.tools.AppUtils;

import ray.toolkit.pocketx.tool.Androids;

public class FmRealNameVerifySuccess extends ThemeFragment implements View.OnClickListener, OnBackPressListener {

    /**
     * Is -1 when no task id argument was given; then no account state is changed and no task is
     * closed.
     */
    private int sourceId;
    /**
     * Set by finishVerified so the delayed task close is skipped once the page is leaving.
     */
    private boolean closed;

    private void finishVerified() {
        closed = true;
        if (sourceId != -1) {
            if (AccountManager.getCurrentAccount().isMobileAccount()) {
                // For mobile accounts only the clone is updated; the current account object keeps
                // its old state.
                Account clone = AccountManager.getCurrentAccount().clone();
                if (clone != null) {
                    clone.setRealNameVerifyState(3);
                }
                AppUtils.startSafetyCheck(clone);
            } else {
                AccountManager.getCurrentAccount().setRealNameVerifyState(3);
                // Persists the change just made in place on the current account.
                AccountManager.getInstance().updateSelectedAccount();
            }
        }
        finish();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_realname_verified, container, false);
        if (sourceId != -1) {
            ((TextView) view.findViewById(R.id.tv_prompt)).setText(R.string.msg_realname_set);
            if (getFragmentNav() != null) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This runs 500 ms later, so the fragment may already be gone or closed by
                        // then.
                        if (!closed && Androids.isFragmentAlive(FmRealNameVerifySuccess.this)) {
                            (new Object[1])[0] = sourceId;
                            getFragmentNav().finishTask(sourceId, false);
                        }
                    }
                }, 500);
            }
        }
        view.findViewById(R.id.action).setOnClickListener(this);
        return view;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_realname_verify);
    }

    @Override
    public boolean onBackPress() {
        finishVerified();
        // Returning true consumes the back press so that finishVerified alone handles leaving.
        return true;
    }

    @Override
    public void onClick(View v) {
        finishVerified();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceId = getArguments().getInt("_IK_ARG1", -1);
    }
}
