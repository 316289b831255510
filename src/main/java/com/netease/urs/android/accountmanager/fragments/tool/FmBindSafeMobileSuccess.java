/*
 * Confirmation page shown after a safe mobile is bound; the new number comes from the
 * "_key_mobile" argument. It shows a real-name prompt when the current account has none. Its
 * action button starts a safety check unless the go-home argument is false, and that argument
 * defaults to true. The check gets a clone of the target account carrying the new number when a
 * number was given, or null otherwise; in every case the page then closes.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.fragments.account.verify.InvokerInfo;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.tools.AppUtils;

public class FmBindSafeMobileSuccess extends ThemeFragment {

    @Override
    public String getTitleText() {
        return getString(R.string.title_bind_mobile);
    }

    private String mobile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments; a null or empty number means no account clone is made.
        mobile = getArguments().getString("_key_mobile");
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_safe_mobile_binded, container, false);

        if (!AccountManager.getCurrentAccount().hasRealNameSet()) {
            view.findViewById(R.id.tv_prompt).setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean goHome = getArguments().getBoolean(FmChangeMobile.EXTRA_GO_HOME_AFTER_BIND, true);
                if (goHome) {
                    Account account = null;
                    if (!TextUtils.isEmpty(mobile)) {
                        // The clone, not the looked-up account, receives the new number.
                        account = getTargetAccount().clone();
                        if (account != null) {
                            account.setMobile(mobile);
                            account.setDisplayMobile(mobile);
                        }
                    }
                    AppUtils.startSafetyCheck(account);
                }
                FmBindSafeMobileSuccess.this.closePage();
            }
        });

        return view;
    }

    /**
     * Prefers the account whose SSN comes from the invoker info in the arguments, and falls back
     * to the current account when there is no invoker info or no match.
     */
    private Account getTargetAccount() {
        InvokerInfo invokerInfo = InvokerInfo.getInfoFromBundle(getArguments());
        Account account = null;
        if (invokerInfo != null) {
            account = AccountManager.getInstance().findAccountBySsn(invokerInfo.getSsn());
        }

        if (account == null) {
            account = AccountManager.getCurrentAccount();
        }
        return account;
    }
}
