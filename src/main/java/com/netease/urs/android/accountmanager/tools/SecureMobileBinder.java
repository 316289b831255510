/*
 * Guards actions that need a bound secure mobile number and leads the user to bind one.
 * shouldPromptBind checks the account against the action names in entrance_need_mobile_bind. If
 * that account has no bound mobile, it shows a dialog whose positive button calls requestBind.
 * requestBind posts a permission check for "bindMob". On code 200 it opens FmChangeMobile
 * directly; otherwise it opens the verification page named in the response, for result 100.
 * onBindResult then opens the bind page. The account used is the one given, or AccountManager's
 * current account when none is set.
 */
package com.netease.urs.android.accountmanager.tools;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.fragments.account.verify.InvokerInfo;
import com.netease.urs.android.accountmanager.fragments.tool.FmChangeMobile;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.StringResponse;
import com.netease.urs.android.accountmanager.library.req.ReqCheckPermission;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreatorFactory;
import com.netease.urs.android.accountmanager.widgets.ProgressDialog;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * 安全手机绑定逻辑载体
 *
 */
public class SecureMobileBinder {

    /**
     * Optional; when null, currentAccount falls back to AccountManager's current account at each
     * use.
     */
    private Account account;
    private AppFragment fragment;
    private String[] entranceActions;

    public SecureMobileBinder(Account loginedAccount, AppFragment fragment) {
        this.account = loginedAccount;
        this.fragment = fragment;
        // Action names that require a bound mobile, read once; the fragment must be attached at
        // this point for getResources to succeed.
        entranceActions = fragment.getResources().getStringArray(R.array.entrance_need_mobile_bind);
    }

    public SecureMobileBinder(AppFragment fragment) {
        this(null, fragment);
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    private Activity getHostActivity() {
        // Null when the fragment is missing or not added, letting callers skip UI work.
        return fragment != null && fragment.isAdded() ? fragment.getActivity() : null;
    }

    private Account currentAccount() {
        return account == null ? AccountManager.getCurrentAccount() : account;
    }

    /**
     * 判断是否应该显示安全绑定引导，如需显示则执行，不显示继续正常逻辑
     */
    public boolean shouldPromptBind(String action) {
        // Returns true only when the bind dialog was shown, meaning the caller should stop its
        // normal flow. A missing or logged-out account, an action not in the list, or an already
        // bound mobile all give false. Example: a listed action with an unbound mobile shows the
        // dialog and returns true.
        Account acc = currentAccount();
        if (acc != null && acc.isLogin() && Toolkits.inArray(action, entranceActions)) {
            if (acc.isSafeMobileBinded()) {
                return false;
            } else {
                promptBindGuide();
                return true;
            }
        }
        return false;
    }

    public void promptBindGuide() {
        // Shows nothing when the fragment is detached. The cancel button has no listener, so it
        // only closes the dialog.
        if (getHostActivity() != null) {
            final Activity activity = getHostActivity();
            DialogBuilder builder = new DialogBuilder(getHostActivity());
            builder.setMessage(R.string.msg_bind_guide)
                    .addNegativeButton(activity.getString(R.string.text_cancel), null)
                    .addPositiveButton(activity.getString(R.string.text_go_bind), new DialogBuilder.OnClickListener() {

                        @Override
                        public boolean onClick(View v, DialogBuilder dialog) {
                            // The positive button starts the permission check for binding.
                            requestBind();
                            return false;
                        }
                    })
                    .show();
        }
    }

    public void requestBind() {
        // 跳转安全手机绑定
        final Activity activity = getHostActivity();
        // Stops when the fragment is detached, since both the progress dialog and the request need
        // an activity.
        if (activity == null) return;

        // Given to the request builder through setProgress below.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.msg_loading));

        Http.newAsyncBuilder(new AsyncHttpCallback() {

            @Override
            public void onError(URSException e, AsyncCommsBuilder builder, int errorCode, Object state) {
                // Errors go through the shared HTTP error dialog factory for this fragment.
                HttpErrorDialogCreatorFactory.show(fragment, e);
            }

            @Override
            public void onSuccess(Object res, AsyncCommsBuilder builder, int commReqId, Object state) {
                // Ignores the result once the fragment is no longer alive, or when the response is
                // not a StringResponse.
                if (Androids.isFragmentAlive(fragment) && res instanceof StringResponse) {
                    StringResponse resp = (StringResponse) res;
                    // Code 200 lets binding proceed directly: the change-mobile page opens with
                    // this fragment and the account SSN as invoker info.
                    if (resp.getResultCode() == 200) {
                        Intent it = new Intent(getHostActivity(), FmChangeMobile.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        InvokerInfo.putInfoToIntent(it, new InvokerInfo(fragment, currentAccount().getSSN()));
                        fragment.startFragment(it);
                    } else {
                        // Any other code is read as a verification demand. The parsed response
                        // supplies the verification page, which is started for result 100 so that
                        // onBindResult continues the flow afterwards.
                        SecureVerifyRespResolver result = new SecureVerifyRespResolver(resp);
                        if (result.isParsed()) {
                            Intent it = result.buildTargetIntent(fragment);
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            InvokerInfo.putInfoToIntent(it, new InvokerInfo(fragment, currentAccount().getSSN()));
                            fragment.startFragmentForResult(100, it);
                        } else {
                            // A response that could not be parsed shows a data-error message
                            // instead.
                            Widgets.showMessageDialog(getHostActivity(), getHostActivity().getString(R.string
                                    .error_data_error));
                        }
                    }
                }
            }
        }).setProgress(dialog).setMinInterval(1000)
                .want(StringResponse.class)
                .post(activity.getString(R.string.action_check_permission), new ReqCheckPermission(currentAccount(),
                        "bindMob"));
    }

    public void onBindResult(int requestCode, int resultCode, Object data) {
        // Only request 100 returning RESULT_OK moves on to the bind page, and it asks that page to
        // go home after binding.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            Object[] message = {"绑定安全手机成功"};
            launchBindPage(true);
        }
    }

    public void launchBindPage(boolean goHomeAfterBind) {
        // Opens FmChangeMobile for the current account, passing goHomeAfterBind under
        // "_IK_GO_HOME_AFTER_BIND"; nothing happens once the fragment is no longer alive.
        if (Androids.isFragmentAlive(fragment)) {
            Intent it = new Intent(getHostActivity(), FmChangeMobile.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("_IK_GO_HOME_AFTER_BIND", goHomeAfterBind);
            InvokerInfo.putInfoToIntent(it, new InvokerInfo(fragment, currentAccount().getSSN()));
            fragment.startFragment(it);
        }
    }
}
