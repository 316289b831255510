/*
 * Collects an email address to bind as the account's safe email. Once the helper validates it, the
 * bind request is posted with progress on the next button. On success it opens the activation page
 * with the address to show and a flag telling that page to come back here on change. It listens on
 * the event bus for that page's clear request, and on keyboard changes to give the mail helper the
 * window height. Registration happens in onCreate and teardown in onDestroy.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.HttpCallbackFragment;
import com.netease.urs.android.accountmanager.fragments.account.helper.MailInputHelper;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.RespBindSafeEmail;
import com.netease.urs.android.accountmanager.library.req.ReqBindSafeEmail;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.SoftKeyboardStateHelper;
import com.netease.urs.android.accountmanager.widgets.LoadingButton;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import org.greenrobot.eventbus.Subscribe;

import ray.toolkit.pocketx.tool.Androids;

public class FmSafeEmailInput extends HttpCallbackFragment implements View.OnClickListener, SoftKeyboardStateHelper.SoftKeyboardStateListener {

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_safe_email_input, container, false);
        this.rootView = view;
        String mobile = AccountManager.getInstance().getSelectedAccount().getDisplayMobile();
        // The colored warning is inserted into an HTML prompt, so the format string takes the
        // mobile number first and this text second.
        String prompt = Androids.colorText("激活后无法变更，请谨慎填写", "#ee1919"); // 红色
        ((TextView) view.findViewById(R.id.tv_prompt)).setText(Html.fromHtml(String.format(getString(R.string.format_safe_email_input_prompt), mobile, prompt)));
        this.mailHelper = new MailInputHelper((XEditView) view.findViewById(R.id.et_email));
        // Watches the root view for the soft keyboard; onDestroy removes the listener and detaches
        // it.
        this.keyboardHelper = new SoftKeyboardStateHelper(view);
        this.keyboardHelper.addListener(this);
        this.nextButton = (LoadingButton) view.findViewById(R.id.action_next);
        this.nextButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onKeyboardShown(int keyboardHeightInPx) {
        Rect hostFrame = new Rect();
        rootView.getGlobalVisibleRect(hostFrame);
        // Skipped when the keyboard height or the visible rect height is zero. Otherwise the
        // helper gets the bottom edge of the visible area; for example, top 48 and height 1200
        // give 1248.
        if (keyboardHeightInPx > 0 && hostFrame.height() > 0) {
            this.mailHelper.windowHeight = hostFrame.height() + hostFrame.top;
        }
    }

    @Override
    public void onKeyboardHidden() {

    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_safe_email);
    }

    @Override
    public void onClick(View v) {
        bindSafeEmail();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterFromBus in onDestroy, so events stop arriving after the fragment
        // is destroyed.
        AppUtils.registerToBus(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.unregisterFromBus(this);
        this.keyboardHelper.removeListener(this);
        this.keyboardHelper.detach();
    }

    @Subscribe
    public final void onEvent(Class page) {
        if (page == FmSafeEmailInput.class) {
            this.mailHelper.setEmail("");
        }
    }

    @Override
    public void onSuccess(Object result, AsyncCommsBuilder from, int mode, Object arg) {
        super.onSuccess(result, from, mode, arg);
        RespBindSafeEmail r = (RespBindSafeEmail) result;
        Intent actived = new Intent(getAppContext(), FmSafeEmailActive.class);
        // Falls back to the typed address when the server returns no display email.
        String email = TextUtils.isEmpty(r.getDisplaySafeEmail()) ? this.mailHelper.getEmail() : r.getDisplaySafeEmail();
        actived.putExtra("_IK_SAFE_EMAIL", email);
        // Tells FmSafeEmailActive to go back here instead of opening a new input page.
        actived.putExtra("_IK_ARG1", true);
        startFragment(actived);
    }

    private void bindSafeEmail() {
        // No request is sent when validation fails.
        if (this.mailHelper.validate(true)) {
            Http.newAsyncBuilder(this)
                    .setProgress(this.nextButton)
                    .setMockEnabled(false)
                    .setMockResult(new RespBindSafeEmail().setDisplaySafeEmail("demo****user@163.com"))
                    .want(RespBindSafeEmail.class)
                    .post(getString(R.string.action_bind_safe_email), new ReqBindSafeEmail(this.mailHelper.getEmail()));
        }
    }

    private MailInputHelper mailHelper;
    SoftKeyboardStateHelper keyboardHelper;
    /**
     * Kept for the visible-rect measurement in onKeyboardShown.
     */
    View rootView;
    private LoadingButton nextButton;
}
