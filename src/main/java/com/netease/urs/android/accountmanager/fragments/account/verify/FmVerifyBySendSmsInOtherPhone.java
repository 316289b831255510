/*
 * Shows the screen where the user verifies by sending a text from another phone, and checks with
 * the server whether that text has arrived. onCreate parses the verify content, and the view is
 * then built from fields the base class holds: smsVerifyMode, mobileNumber, verifyAccount and
 * verifyAppKey. When the action button is tapped, mode 3 just closes the page. Every other mode
 * sends a ReqCheckSmsSendState request. Responses come back to this fragment through the callbacks
 * it inherits.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.req.ReqCheckSmsSendState;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;

/**
 * 短信验证(用其他手机发送短信)
 */
public class FmVerifyBySendSmsInOtherPhone extends FmBaseVerifyBySendSms implements View.OnClickListener {

    /**
     * Set in onCreateContentView. checkSmsSendState passes this button's progress token to the
     * request, so a click before the view exists would have nothing to report progress on.
     */
    private ProgressButton actionButton;

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_verify_sms_send_info, container, false);

        TextView vTip = view.findViewById(R.id.tv_tip);
        actionButton = view.findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);

        // Mode 3 gets its own tip text. It is also the mode in which onClick closes the page
        // instead of checking the send state.
        if (smsVerifyMode == 3) {
            vTip.setText(getString(R.string.tip_sms_send_info_4sdk, mobileNumber));
        } else {
            vTip.setText(getString(R.string.tip_sms_send_info, mobileNumber));
        }

        Account account = getAccount();

        //无账号或手机号账号时隐藏链接
        if (account == null || account.isMobileAccount()) {
            // Hides the link when there is no account, or when the account already is a mobile
            // account.
            view.findViewById(R.id.action_link).setVisibility(View.GONE);
        }

        TextView smsContentView = view.findViewById(R.id.tv_sms_content);
        TextView smsTargetView = view.findViewById(R.id.tv_sms_target);

        // The text to send and its target number come straight from the parsed verify content and
        // are shown as they are, with no formatting.
        smsContentView.setText(verifyAccount);
        smsTargetView.setText(verifyAppKey);

        return view;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_need_sms_send);
    }

    @Override
    public void onClick(View v) {
        // Mode 3 only closes the page and sends no request.
        if (smsVerifyMode == 3) {
            closePage();
        } else {
            checkSmsSendState();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, which the fragment lifecycle calls before the content view is built,
        // so its parsing is done before onCreateContentView reads the fields.
        parseVerifyContent();
    }

    private void checkSmsSendState() {
        ReqCheckSmsSendState req;

        // Mode 4 needs the mobile number from the "_key_mobile" argument. If it is missing or
        // empty, the forbidden error is shown and no request is made. The other modes send null
        // for the mobile number.
        if (smsVerifyMode == 4) {
            String mobile = getArguments().getString("_key_mobile");

            if (TextUtils.isEmpty(mobile)) {
                showForbiddenError();
                return;
            }

            req = new ReqCheckSmsSendState(getAccount(), smsVerifyMode, mobile);
        } else {
            req = new ReqCheckSmsSendState(getAccount(), smsVerifyMode, null);
        }

        // The minimum interval limits how often repeated clicks can fire the request. Passing -1
        // to setProgressToken ties the request's progress to the action button.
        Http.builder(this).setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .setProgress(actionButton.setProgressToken(-1)).build().request(req);
    }
}
