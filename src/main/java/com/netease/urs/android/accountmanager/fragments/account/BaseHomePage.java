/*
 * Base for the home tab pages: it gives them three security-setting lookups and a few calls
 * forwarded to the parent FmMain. handleSafeItem maps a setting key to one lookup. Each lookup
 * posts a request with a loading dialog and a minimum interval. Its success callback picks a
 * follow-up page from the reply and opens it through getChildFragment. Two callbacks also copy the
 * server's safe email or mobile into the locally selected or current account and persist it before
 * navigating.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.AppFragmentPage;
import com.netease.urs.android.accountmanager.FragmentHttpCallback;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.fragments.FmMain;
import com.netease.urs.android.accountmanager.fragments.emgmobile.FmEmgMobileAction;
import com.netease.urs.android.accountmanager.fragments.emgmobile.FmSetEmgMobile;
import com.netease.urs.android.accountmanager.fragments.main.RiskResources;
import com.netease.urs.android.accountmanager.fragments.tool.FmChangeMobileEntrance;
import com.netease.urs.android.accountmanager.fragments.tool.FmChangeMobileSuccess;
import com.netease.urs.android.accountmanager.fragments.tool.FmSafeEmail;
import com.netease.urs.android.accountmanager.fragments.tool.FmSafeEmailActive;
import com.netease.urs.android.accountmanager.fragments.tool.FmSafeEmailInput;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.EmergentMobile;
import com.netease.urs.android.accountmanager.library.RespChangeMobile;
import com.netease.urs.android.accountmanager.library.RespQuerySafeMobileState;
import com.netease.urs.android.accountmanager.library.RespSafeEmailBindState;
import com.netease.urs.android.accountmanager.library.req.ReqEmpty;
import com.netease.urs.android.accountmanager.library.req.ReqQuerySafeEmailBindState;
import com.netease.urs.android.accountmanager.library.req.ReqQuerySafeMobileState;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.ProgressDialog;

public class BaseHomePage extends AppFragmentPage {

    /**
     * The reply decides the page. If no emergent mobile is set, the setup page opens. Otherwise
     * the action page opens and gets the EmergentMobile itself as an extra, keyed by its class's
     * canonical name, which the receiver must use to read it back.
     */
    private void queryEmergentMobile() {
        Http.newAsyncBuilder(new FragmentHttpCallback(getParentAppFragment()) {
            @Override
            public void onSuccess(Object data, AsyncCommsBuilder builder, int requestId, Object requestInput) {
                EmergentMobile mobile = (EmergentMobile) data;
                Intent intent;
                if (!mobile.isSet()) {//no emerg tel found
                    intent = AppUtils.createFragmentIntent(FmSetEmgMobile.class);
                } else {
                    intent = AppUtils.createFragmentIntent(FmEmgMobileAction.class);
                    intent.putExtra(AppUtils.getCanonicalClassName(mobile.getClass()), mobile);
                }
                BaseHomePage.this.getChildFragment(intent);
            }
        }).setMinInterval(Const.REQUEST_MIN_INTERVAL).setProgress(new ProgressDialog(getActivity()).setMessage(R.string.msg_loading))
                .want(EmergentMobile.class).post("/api/user/yd/getEmergentMobileInfo", new ReqEmpty());
    }

    /**
     * Goes through selectMainTab, so this forwards position 1 to the parent's openAddAccount.
     */
    public void goToHomeTab() {
        selectMainTab(1);
    }

    /**
     * Returns true only when a lookup was started, so the caller can handle the key itself
     * otherwise. secure_email starts a lookup only when the account has no usable safe email;
     * otherwise it falls out of the switch and returns false, as any unknown key does. account is
     * read only for secure_email and must be non-null then.
     */
    protected boolean handleSafeItem(Account account, String key) {
        switch (key) {
            case "emergent_mobile":
                queryEmergentMobile();
                return true;
            case "secure_mobile":
                queryMobileBindState();
                return true;
            case "secure_email":
                if (!account.isSafeEmailAvailable()) {
                    queryEmailBindState();
                    return true;
                }
        }
        return false;
    }

    /**
     * Forwards the title to the parent's showLoginDialog. The parent must be an FmMain or the cast
     * throws ClassCastException.
     */
    public void setMainTitle(String title) {
        ((FmMain) getParentAppFragment()).showLoginDialog(title);
    }

    /**
     * Has the same FmMain cast requirement as setMainTitle; position is passed unchanged to
     * openAddAccount.
     */
    public void selectMainTab(int position) {
        ((FmMain) getParentAppFragment()).openAddAccount(position);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tag = "BaseFragment:" + getClass().getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String tag = "BaseFragment:" + getClass().getSimpleName();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    /**
     * Returns the shared RiskResources.defaultColors array itself, not a copy, so callers must not
     * modify it.
     */
    public int[] getRiskResourceIds() {
        return RiskResources.defaultColors;
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    /**
     * Builds a new one-element array on each call, so a caller may change it freely.
     */
    public int[] getMenuIconIds() {
        return new int[]{R.drawable.ic_menu_scan};
    }

    public void onLeftButtonClick() {

    }

    protected void queryEmailBindState() {
        ProgressDialog dlg = new ProgressDialog(getActivity());
        dlg.setMessage(getString(R.string.msg_loading));

        Http.newAsyncBuilder(new FragmentHttpCallback(getParentAppFragment()) {
            @Override
            public void onSuccess(Object data, AsyncCommsBuilder builder, int requestId, Object requestInput) {
                RespSafeEmailBindState respSafeEmailBindState = (RespSafeEmailBindState) data;
                Class fragment;
                // The reply's two flags pick the page. Neither an email nor activation opens the
                // input page, and an email awaiting activation opens the activation page. Every
                // other combination, including active without an email, is treated as bound and
                // active.
                if (!respSafeEmailBindState.hasSafeEmail() && !respSafeEmailBindState.isActive()) {
                    fragment = FmSafeEmailInput.class;
                } else if (respSafeEmailBindState.hasSafeEmail() && !respSafeEmailBindState.isActive()) {
                    fragment = FmSafeEmailActive.class;

                } else {//已经绑定并激活
                    fragment = FmSafeEmail.class;
                    // In the bound-and-active case, the selected account's cached safe email and
                    // activation flag are updated and persisted before the page opens.
                    Account account = AccountManager.getInstance().getSelectedAccount();
                    account.setSafeEmail(respSafeEmailBindState.getSafeEmail());
                    account.setSafeEmailActivied(true);
                    AccountManager.getInstance().updateSelectedAccount();
                }
                Intent intent = AppUtils.createFragmentIntentWithFlags(BaseHomePage.this, fragment);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The safe email from the reply is passed to whichever of the three pages opens.
                intent.putExtra("_IK_SAFE_EMAIL", respSafeEmailBindState.getSafeEmail());
                BaseHomePage.this.getChildFragment(intent);
            }
        }).setProgress(dlg).setMinInterval(Const.REQUEST_MIN_INTERVAL).setMockEnabled(false).setMockResult(new RespSafeEmailBindState().activate())
                .build().request(new ReqQuerySafeEmailBindState());
    }

    protected void queryMobileBindState() {
        Http.newAsyncBuilder(new FragmentHttpCallback(getParentAppFragment()) {
            @Override
            public void onSuccess(Object data, AsyncCommsBuilder builder, int requestId, Object requestInput) {
                RespQuerySafeMobileState state = (RespQuerySafeMobileState) data;
                // A pending change opens the success page, with the state copied into a
                // RespChangeMobile under _IK_ARG1.
                if (state.isVerifying()) {
                    RespChangeMobile next = new RespChangeMobile();
                    next.from(state);
                    Intent intent = AppUtils.createFragmentIntentWithFlags(BaseHomePage.this, FmChangeMobileSuccess.class, Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("_IK_ARG1", next);
                    BaseHomePage.this.getChildFragment(intent);
                } else if (state.isActived()) {
                    // state.getMobile() must be non-null here, since equals is called on it.
                    if (!state.getMobile().equals(AccountManager.getCurrentAccount().getMobile())) {
                        Account account = AccountManager.getCurrentAccount();
                        account.setMobile(state.getMobile());
                        account.setDisplayMobile(state.getDisplayMobile());
                        AccountManager.getInstance().updateSelectedAccount();
                    }
                    BaseHomePage.this.getChildFragment(AppUtils.createFragmentIntentWithFlags(BaseHomePage.this, FmChangeMobileEntrance.class, Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }).setMinInterval(Const.REQUEST_MIN_INTERVAL).setProgress(new ProgressDialog(getActivity()).setMessage(R.string.msg_loading))
                .build().request(new ReqQuerySafeMobileState());
    }

    /**
     * Passes null through setMainTitle to the parent's showLoginDialog.
     */
    public void resetMainTitle() {
        setMainTitle(null);
    }
}
