/*
 * Adds a mail account by logging in to it. MailInputHelper assists the user with the address, and
 * the user also enters a password. loginEmailAccount checks for duplicates and aliases, the
 * account limit, the inputs and the policy checkbox, then calls the URS SDK login. A
 * URSMailAccount result asks the parent FmAddAccount to check the mobile binding and stores the
 * account through addAccount; any other outcome ends the progress button as failed. A
 * SoftKeyboardStateHelper reports when the keyboard is shown so the helper learns the visible
 * window height, and it is detached again in onDestroy.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.loginapi.expose.vo.UrsUser;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.fragments.FmWebView;
import com.netease.urs.android.accountmanager.fragments.account.helper.MailInputHelper;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.LinkMovementMethod;
import com.netease.urs.android.accountmanager.tools.SoftKeyboardStateHelper;
import com.netease.urs.android.accountmanager.tools.UrsHelper;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;
import com.netease.urs.android.accountmanager.widgets.XEditView;
import com.rey.material.widget.CheckBox;

import ray.toolkit.pocketx.tool.Androids;

public class PageAddEmailAccount extends BaseAddAccountPage implements SoftKeyboardStateHelper.SoftKeyboardStateListener {

    private XEditView emailEdit;
    private XEditView pwdEdit;
    private MailInputHelper mailInputHelper;
    /**
     * Created in onCreateView; the null check in onDestroy covers a fragment whose view was never
     * created.
     */
    SoftKeyboardStateHelper keyboardHelper;
    View rootView;

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (keyboardHelper != null) {
            keyboardHelper.removeListener(this);
            keyboardHelper.detach();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.page_add_email_account, container, false);
        rootView = ret;
        emailEdit = (XEditView) ret.findViewById(R.id.et_email);
        mailInputHelper = new MailInputHelper(emailEdit);
        keyboardHelper = new SoftKeyboardStateHelper(ret);
        keyboardHelper.addListener(this);

        emailEdit.hideKeyboard();

        // 密码
        pwdEdit = (XEditView) ret.findViewById(R.id.et_pwd);

        // 按钮
        progressButton = (ProgressButton) ret.findViewById(R.id.action_login);
        progressButton.setOnClickListener(this);

        ((TextView) ret.findViewById(R.id.tv_login_policy)).setMovementMethod(new LinkMovementMethod()
                .setOnLinkClickListener(new LinkMovementMethod.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(String url) {
                        Intent intent = AppUtils.createFragmentIntent(FmWebView.class);
                        intent.putExtra("_IK_URL", url);
                        getParentAppFragment().startFragment(intent);
                    }
                }));

        Androids.setOnClickListener(ret, this, R.id.action_reset_password);

        return ret;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 重建时清空email输入框
        if (savedInstanceState != null) {
            emailEdit.setText(null);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();

        if (id == R.id.action_login) {
            loginEmailAccount();

        } else if (id == R.id.action_reset_password) {
            AppUtils.openFindPassword(getParentAppFragment());
        }
    }

    private void loginEmailAccount() {
        AppUtils.trackFragmentBehavior(this, "AddEmailAccount");

        String email = mailInputHelper.getEmail();
        String pwd = pwdEdit.getText().toString();

        // An address counts as taken if it is stored itself or if accountExists finds one of its
        // prefixed aliases.
        boolean exist = AccountManager.getInstance().hasEmailAccount(email) || accountExists(email);
        if (exist) {
            emailEdit.showError(getString(R.string.error_account_already_exist), true);
            return;

        } else {

            // 超过帐号上限
            int limit = AccountManager.getInstance().getAccountCount();
            if (!AccountManager.getInstance().hasEmailAccount(email)) {
                limit++;
            }
            // For example, 15 stored accounts give 16 and open the limit dialog, while 14 give 15
            // and pass.
            if (limit > 15) {
                showAccountLimitDialog();
                return;
            }

            // 输入的合法性
            if (!mailInputHelper.validate(false)) {
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                pwdEdit.showError(getString(R.string.error_empty_pwd), true);
                return;
            }
        }

        // The checkbox is checked only after the inputs are valid, so the agreement toast appears
        // only once the fields pass.
        CheckBox cbPolicy = (CheckBox) rootView.findViewById(R.id.cb_policy);
        if (!cbPolicy.isChecked()) {
            Androids.shortToast(getHostContext(), "请先同意服务条款和政策");
            return;
        }

        // 开始添加帐号
        emailEdit.hideKeyboard2();
        // Puts the button into its progress state before the SDK call; onDone in either callback
        // ends it.
        progressButton.setProgressToken(-1);
        progressButton.onProgress();

        // The captcha configuration, with a 5000 ms timeout and bound to the host activity,
        // travels with the login request.
        URSCaptchaConfiguration cfg = URSCaptchaConfiguration
                .createCaptchaConfigurationBuilder(new CaptchaConfiguration.Builder()
                        .timeout(5000L),
                        getActivity());
        URSdk.attach("ursapp_client", new URSAPICallback() {
            @Override
            public void onError(URSAPI api, int op, int flag, int reqId, String msg, Object data, Object cookie) {
                progressButton.onDone(false);
                UrsHelper.handleUrsError(getParentAppFragment(), api, op, flag, reqId, msg, data, cookie);
            }

            @Override
            public void onSuccess(URSAPI api, Object data, Object cookie) {
                // Only a URSMailAccount counts as success; any other payload ends progress as
                // failed and adds nothing.
                if (data instanceof URSMailAccount) {
                    progressButton.onDone(true);

                    // The cast requires this page to be hosted by FmAddAccount.
                    FmAddAccount fragment = (FmAddAccount) getParentAppFragment();

                    fragment.checkMobileBound();

                    // 添加帐号
                    if (Androids.isFragmentAlive(PageAddEmailAccount.this)) {
                        UrsUser account = (URSMailAccount) data;
                        addAccount(1, account.getSSN(), account.getToken(), 10);
                    }
                } else {
                    progressButton.onDone(false);
                }
            }
        }).requestURSLogin(email, pwd, new LoginOptions(), cfg);
    }

    /**
     * Reports whether a prefixed alias of the address is already stored. Only addresses ending in
     * the one fixed mail suffix are considered, and a null or empty address gives false.
     */
    boolean accountExists(String email) {

        if (TextUtils.isEmpty(email)) {
            return false;
        }

        if (!email.endsWith("@163.com")) {
            return false;
        }

        if (AccountManager.getInstance().hasEmailAccount(String.format("m%s", email))) {
            return true;
        }

        // Cuts off the 8-character suffix to get the user part. For the user part abc, mabc plus
        // the suffix was checked above, and this loop checks mabc_0 through mabc_4 with the suffix
        // added back.
        String prefix = email.substring(0, email.length() - 8);
        for (int i = 0; i <= 4; ++i) {
            if (AccountManager.getInstance().hasEmailAccount(String.format("m%s_%d%s", prefix, i, "@163.com"))) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onKeyboardShown(int height) {
        Rect rect = new Rect();
        rootView.getGlobalVisibleRect(rect);
        // Updates the helper only when the keyboard really has height and the root view has been
        // measured. The value stored is the bottom edge of the root view's visible area, that is
        // its top plus its height.
        if (height > 0 && rect.height() > 0) {
            mailInputHelper.windowHeight = rect.height() + rect.top;
        }
    }

    @Override
    public void onKeyboardHidden() {
        // ignore
    }
}
