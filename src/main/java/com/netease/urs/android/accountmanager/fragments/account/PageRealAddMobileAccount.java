/*
 * A page for adding a phone-number account in one of two modes: typing a mobile number and an SMS
 * code, or a one-pass login that uses the number the SDK reports for the device. showLoginMode
 * shows one mode's layout, hides the other and stores the matching helper in currentLogin, and
 * onClick forwards clicks to that helper. The SMS path first requests a code, then verifies it. If
 * the request is locked, it detours through FmVerifyBySendSms. The one-pass path looks up the
 * phone number, then fetches a ticket and logs in with it. Every one-pass failure handled here
 * switches to SMS mode. Both paths finish in addAccount, with request code 11 for SMS and 12 for
 * one-pass.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.usage.NLazy;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.OnePassLoginTicket;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.constants.AppSetting;
import com.netease.urs.android.accountmanager.fragments.FmWebView;
import com.netease.urs.android.accountmanager.fragments.account.helper.IntlMobileInputHelper;
import com.netease.urs.android.accountmanager.fragments.account.helper.SmsCodeInputHelper;
import com.netease.urs.android.accountmanager.fragments.account.verify.FmVerifyBySendSms;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.H5Consts;
import com.netease.urs.android.accountmanager.library.RespLogin;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.LinkMovementMethod;
import com.netease.urs.android.accountmanager.tools.UrsHelper;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;
import com.netease.urs.android.accountmanager.widgets.XEditView;
import com.netease.urs.android.sfl.OnePassSdk;
import com.netease.urs.android.sfl.OnePassSdkFactory;
import com.netease.urs.android.sfl.SdkHelper;
import com.netease.urs.android.sfl.callback.Callback;
import com.rey.material.widget.CheckBox;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.Androids;

public class PageRealAddMobileAccount extends BaseAddAccountPage implements H5Consts {

    /**
     * Read only in onCreateView, so it must be set before the view is created to start the
     * phone-number lookup automatically.
     */
    public boolean autoStartOnePass;
    /**
     * Login type passed to addAccount by both modes.
     */
    public static final int loginTypeUrs = 2;
    private View smsLoginLayout;
    private View onePassLoginLayout;

    private SmsLogin smsLogin;
    private OnePassLogin onePassLogin;

    /**
     * Set only by showLoginMode. onClick dereferences it, so showLoginMode must run in
     * onCreateView before any click can arrive.
     */
    private Login currentLogin;

    private static final int modeSmsLogin = 1;

    public PageRealAddMobileAccount() {
    }

    /**
     * The base class handles the click first. The view's id still matters, because SmsLogin
     * switches on it, while OnePassLogin ignores it.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        currentLogin.onClickLogin(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.page_add_mobile_account, container, false);

        smsLoginLayout = layout.findViewById(R.id.layout_mobile_sms_login);
        onePassLoginLayout = layout.findViewById(R.id.layout_onepass_login);

        // Both helpers must exist before showLoginMode runs, because it calls setVisible and
        // setAccountHint on each of them.
        smsLogin = new SmsLogin(layout);
        onePassLogin = new OnePassLogin(layout);

        progressButton = (ProgressButton) layout.findViewById(R.id.action);
        progressButton.setOnClickListener(this);

        // Starts in SMS mode unless one-click login is enabled, with an empty number hint.
        showLoginMode(!AppEnv.isOneClickLogin(), "");
        // Posting defers the lookup until the layout has been handed to the host. The lookup only
        // starts when one-pass mode was actually chosen.
        if(autoStartOnePass && onePassLogin.layout.getVisibility() == View.VISIBLE){
            layout.post(new Runnable() {
                @Override
                public void run() {
                    onePassLogin.fetchPhoneNumber();
                }
            });

        }

        return layout;
    }

    @Override
    public void onError(URSException e, AsyncCommsBuilder builder, int requestCode, Object data) {
        // 12 is the request code of the one-pass login; fall back to SMS login
        if(requestCode == 12){
            showLoginMode(true, "");
        } else {
            // Every other request code, including SMS's 11, gets the base handling.
            super.onError(e, builder, requestCode, data);
        }
    }

    /**
     * Lets callers start the lookup later. It has the same visibility check as the automatic
     * start, so nothing happens while in SMS mode.
     */
    public void startOnePassIfVisible(){
        if(onePassLogin.layout.getVisibility() == View.VISIBLE){
            onePassLogin.layout.post(new Runnable() {
                @Override
                public void run() {
                    onePassLogin.fetchPhoneNumber();
                }
            });

        }
    }

    /**
     * Example: showLoginMode(true, "") makes the SMS container visible and the one-pass container
     * GONE, makes smsLogin current, and gives it the hint "" with area code 86. OnePassLogin's
     * setVisible does nothing, so its visibility rests on the outer container alone.
     */
    private void showLoginMode(boolean showSmsLogin, String account) {
        smsLoginLayout.setVisibility(showSmsLogin ? View.VISIBLE : View.GONE);
        onePassLoginLayout.setVisibility(showSmsLogin ? View.GONE : View.VISIBLE);
        smsLogin.setVisible(showSmsLogin);
        onePassLogin.setVisible(!showSmsLogin);

        currentLogin = showSmsLogin ? smsLogin : onePassLogin;
        currentLogin.setAccountHint(account);
    }

    /**
     * Common face of the two modes, used through currentLogin. The constructor ignores its
     * argument, and each subclass looks up its own views.
     */
    private static abstract class Login {

        Login(View layout) {

        }

        abstract void onClickLogin(View view);

        abstract void setAccountHint(String account);

        abstract void setVisible(boolean visible);
    }

    /**
     * Also acts as the callback FmVerifyBySendSms invokes after an unlock-code verification
     * succeeds.
     */
    private class SmsLogin extends Login implements FmVerifyBySendSms.LoginSuccessCallback {

        private View layout;
        private XEditView mobileInput;
        private XEditView smsCodeInput;
        private IntlMobileInputHelper mobileHelper;
        private SmsCodeInputHelper smsCodeHelper;
        private CheckBox policyCheckBox;

        SmsLogin(View root) {
            super(root);
            layout = root.findViewById(R.id.layout_sms_login);
            mobileInput = (XEditView) root.findViewById(R.id.et_mobile);
            mobileInput.hideKeyboard();
            mobileHelper = new IntlMobileInputHelper(mobileInput, true);

            smsCodeInput = (XEditView) root.findViewById(R.id.et_sms_code);
            smsCodeHelper = new SmsCodeInputHelper(smsCodeInput);

            //快捷点击去检查复选框
            smsCodeInput.setOnActionViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // policyCheckBox is assigned later in this constructor. It is set by the time
                    // a click reaches this point. The forwarded view goes through onClickLogin's
                    // id switch, where the send-code branch expects sc_inner_action_view_id.
                    if (!policyCheckBox.isChecked()) {
                        Androids.shortToast(getAppContext(), "请先同意服务条款和政策");
                    } else {
                        onClickLogin(v);
                    }
                }
            });

            TextView policyText = (TextView) root.findViewById(R.id.tv_mobile_login_policy);
            policyText.setMovementMethod(new LinkMovementMethod().setOnLinkClickListener(new LinkMovementMethod.OnLinkClickListener() {
                @Override
                public void onLinkClick(String url) {
                    // Policy links open inside the app in a web-view fragment, with the clicked
                    // URL as an extra.
                    Intent intent = AppUtils.createFragmentIntent(FmWebView.class);
                    intent.putExtra("_IK_URL", url);
                    getParentAppFragment().startFragment(intent);
                }
            }));
            policyCheckBox = (CheckBox) root.findViewById(R.id.cb_policy);

            View question = root.findViewById(R.id.button_question);
            // The layout may have no question button, so the listener is only attached when it is
            // found.
            if(question != null) {
                question.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = AppUtils.createFragmentIntent(FmMobileAccountQuestion.class);
                        getParentAppFragment().startFragment(intent);
                    }
                });
            }
        }

        /**
         * content has the form unlockCode;number;requestCode, built by buildUnlockCode. The
         * fragment instance returned by startFragment gets this object as loginCallback, which is
         * how onLoginSuccess is reached.
         */
        private void openSmsVerify(String content) {
            Intent i = new Intent(getActivity(), FmVerifyBySendSms.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("_IK_SECURE_AUTH_CONTENT", content);
            i.putExtra("_IK_SMS_CODE_VERIFY_MODE", 3);
            FmVerifyBySendSms frg = (FmVerifyBySendSms) getParentAppFragment().startFragment(i);
            frg.loginCallback = this;
        }

        @Override
        public void onLoginSuccess(RespLogin loginInfo) {
            Androids.hideKeyboard(getActivity());
            Androids.shortToast(getActivity(), "校验成功");
            // Uses request code 11, the same as a direct code verification.
            addAccount(loginTypeUrs, loginInfo.getSsn(), loginInfo.getToken(), 11);
        }

        @Override
        void setAccountHint(String account) {
            mobileHelper.setAreaCodeAndNumber("86", account);
        }

        @Override
        void setVisible(boolean visible) {
            layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        void onClickLogin(View view) {
            // Domestic numbers use the trimmed raw input, and others use the helper's formatted
            // number. This string is used for the duplicate check and for both SDK calls.
            String acct = mobileHelper.isDomesticArea() ? mobileInput.getText().toString().trim() : mobileHelper.getFormattedNumber();

            int accountCount = AccountManager.getInstance().getAccountCount();
            boolean exists = AccountManager.getInstance().hasMobileAccount(acct);
            // A number not yet stored would add one account, so it is counted ahead of time.
            if(!exists) {
                accountCount++;
            }

            // Example: 15 stored and a new number gives 16, which is over 15, so the limit dialog
            // appears. With 15 stored and an existing number the count stays 15, and the duplicate
            // error below is shown instead.
            if(accountCount > 15) {
                showAccountLimitDialog();
                return;
            }

            // Validity is checked on the area code and number separately, not on acct. An invalid
            // number is reported before a duplicate one.
            boolean iphone = AppUtils.isPhoneNumber(mobileHelper.getAreaCode(), mobileHelper.getNumber());

            if (!iphone) {
                mobileInput.showError(getString(R.string.error_invalid_mobile), true);
            } else if(exists) {
                mobileInput.showError(getString(R.string.error_account_already_exist), true);
            } else {
                switch (view.getId()) {
                    case R.id.sc_inner_action_view_id:
                        // The send-code control shows progress until onDone runs in either
                        // callback.
                        smsCodeHelper.onProgress();
                        URSdk
                            .customize("YOUR_PRODUCT_ID", new URSAPICallback() {
                                @Override
                                public void onError(URSAPI api, int type, int lg, int code, String message, Object data, Object requestCode) {
                                    smsCodeHelper.onDone(false);
                                    // Error 411 carrying an SmsUnlockCode means the request is
                                    // locked. The user is sent to verify by sending an SMS instead
                                    // of seeing an error message.
                                    if(lg == 411 && data instanceof com.netease.loginapi.expose.URSException) {
                                        Object errorResp = ((com.netease.loginapi.expose.URSException) data).getExposedErrorResponse();
                                        if(errorResp instanceof SmsUnlockCode) {
                                            SmsUnlockCode smsUnlockCode = (SmsUnlockCode) errorResp;
                                            String content = smsUnlockCode.getUnlockCode() + ";" + smsUnlockCode.getNumber();
                                            // requestCode is turned into text, so a null
                                            // requestCode becomes "null".
                                            content = buildUnlockCode(content, requestCode + "");
                                            if(content != null) {
                                                openSmsVerify(content);
                                            } else {
                                                Androids.shortToast(getAppContext(), "服务器数据异常，请重试");
                                            }
                                        }
                                    } else {
                                        UrsHelper.showError(getParentAppFragment(), api, type, lg, code, message, data, requestCode);
                                    }
                                }

                                @Override
                                public void onSuccess(URSAPI api, Object data, Object requestCode) {
                                    onSmsCodeSent();
                                    smsCodeHelper.onDone(true);
                                }
                            })
                            .setTag(acct)
                            .build()
                        .aquireSmsCode(acct, URSCaptchaConfiguration.createCaptchaConfigurationBuilder(new CaptchaConfiguration.Builder().timeout(5000), getActivity()));
                        // The code field is cleared right after the request is issued, without
                        // waiting for its result.
                        smsCodeHelper.setCode("");
                        break;
                    case R.id.action:
                        // The code format is validated before the policy checkbox is checked.
                        // Tracking is recorded only when both pass.
                        if(smsCodeHelper.validateCode()) {
                            if (!policyCheckBox.isChecked()) {
                                Androids.shortToast(getAppContext(), "请先同意服务条款和政策");
                            } else {
                                AppUtils.trackFragmentBehavior(PageRealAddMobileAccount.this, "AddMobileAccount");
                                URSdk
                                    .customize("YOUR_PRODUCT_ID", new URSAPICallback() {
                                        @Override
                                        public void onError(URSAPI api, int type, int lg, int code, String message, Object data, Object requestCode) {
                                            UrsHelper.showError(getParentAppFragment(), api, type, lg, code, message, data, requestCode);
                                        }

                                        @Override
                                        public void onSuccess(URSAPI api, Object data, Object requestCode) {
                                            // A success whose data is not a URSAccount is ignored
                                            // with no message.
                                            if (!(data instanceof URSAccount)) return;
                                            URSAccount acct = (URSAccount) data;
                                            Androids.hideKeyboard(getActivity());
                                            Androids.shortToast(getActivity(), "校验成功");
                                            addAccount(loginTypeUrs, acct.getSSN(), acct.getToken(), 11);
                                        }
                                    })
                                    .setTag(acct)
                                    .build().vertifySmsCode(acct, smsCodeInput.getText().toString().trim(), null);
                            }
                        }
                        break;
                }
            }
        }

        /**
         * Example: "A;N" with "7" splits into 2 parts and becomes "A;N;7". A three-part content is
         * returned unchanged, without the extra value. "A;" splits into 1 part, and any other
         * count gives null, as does empty content.
         */
        private String buildUnlockCode(String content, String unlockCode) {
            if (!TextUtils.isEmpty(content)) {
                String[] s = content.split(";");
                if (s.length == 2) {
                    content += ";" + unlockCode;
                } else if (s.length != 3) {
                    content = null;
                }
            } else {
                content = null;
            }
            return content;
        }

        /**
         * Starts the resend countdown, clears any typed code and asks the parent to check the
         * bound mobile. The cast requires the parent fragment to be an FmAddAccount.
         */
        private void onSmsCodeSent() {
            smsCodeHelper.clearAndStartCountDown(AppSetting.SMS_COUNTDOWN);
            Androids.shortToast(getActivity(),
                    getString(R.string.msg_smscode_aquired));
            smsCodeHelper.clearCode();
            ((FmAddAccount) getParentAppFragment()).checkMobileBound();
        }
    }

    /**
     * One-pass mode. fetchPhoneNumber shows the device's number and the carrier's policy, and
     * onClickLogin then turns a carrier ticket into an account.
     */
    private class OnePassLogin extends Login {

        private View layout;
        private ProgressButton onePassButton;
        private TextView carrierPolicyText, phoneNumberLabel, phoneTypeLabel;
        private CheckBox policyCheckBox;
        private View servicePanel;

        /**
         * True from the start of fetchPhoneNumber until its callback runs. onClickLogin ignores
         * clicks while it is set.
         */
        boolean busy;

        /**
         * Every SDK call in this class goes through sdkLazy.get(), which is backed by this factory
         * call for the product id.
         */
        private final NLazy<OnePassSdk> sdkLazy = new NLazy<>(new NFunc0R<OnePassSdk>() {
            @Override
            public OnePassSdk call() {
                return OnePassSdkFactory.getInstance("YOUR_PRODUCT_ID");
            }
        });


        OnePassLogin(final View root) {
            super(root);

            layout = root.findViewById(R.id.layout_onepass_login);
            phoneNumberLabel = (TextView) root.findViewById(R.id.label_phonenumber);
            phoneTypeLabel = (TextView) root.findViewById(R.id.label_phonetype);
            servicePanel = root.findViewById(R.id.servicePanel);
            carrierPolicyText = (TextView) root.findViewById(R.id.tv_carrier_policy);
            carrierPolicyText.setTextColor(getResources().getColor(R.color.textSecondary));
            carrierPolicyText.setLinkTextColor(getResources().getColor(R.color.colorPrimary));
            onePassButton = (ProgressButton) root.findViewById(R.id.action_onepass);

            carrierPolicyText.setMovementMethod(new LinkMovementMethod().setOnLinkClickListener(new LinkMovementMethod.OnLinkClickListener() {
                @Override
                public void onLinkClick(String url) {
                    // Links with an empty URL are ignored instead of opening an empty page.
                    if(TextUtils.isEmpty(url)) {
                        return;
                    }
                    Intent intent = AppUtils.createFragmentIntent(FmWebView.class);
                    intent.putExtra("_IK_URL", url);
                    getParentAppFragment().startFragment(intent);
                }
            }));

            policyCheckBox = (CheckBox) root.findViewById(R.id.cb_carrier);

            onePassButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // root is passed only to satisfy the signature. This mode's onClickLogin does
                    // not use the view.
                    onClickLogin(root);
                }
            });
            root.findViewById(R.id.action_otherlogin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaves one-pass mode for SMS mode with an empty hint.
                    showSmsLogin();
                }
            });
        }

        @Override
        void setVisible(boolean visible) {

        }

        @Override
        void setAccountHint(String account) {

        }

        /**
         * Order of guards: account limit, then an in-flight phone-number lookup (busy), then the
         * policy checkbox. The button stays disabled until the ticket request or doTicketLogin
         * reports an error.
         */
        @Override
        void onClickLogin(View view) {
            if(!checkAttemptLimit()) return;
            if (busy) return;
            if(!policyCheckBox.isChecked()) {
                Androids.shortToast(getAppContext(), "请先同意服务条款和政策");
                return;
            }

            // Progress plus a disabled button block repeat taps. Only the error callbacks below
            // restore it, and a successful login leaves it disabled.
            onePassButton.onProgress();
            onePassButton.setEnabled(false);
            try {
                sdkLazy.get().getOnePassLoginTicket(new Callback<OnePassLoginTicket>() {
                    @Override
                    public void onSuccess(OnePassLoginTicket ticket) {
                        // Second step: the ticket from the first call is exchanged for an account
                        // using default LoginOptions.
                        sdkLazy.get().doTicketLogin(ticket.getTicket(), new LoginOptions(), new Callback<URSAccount>() {
                            @Override
                            public void onSuccess(URSAccount data) {
                                // Callbacks can arrive after the page has gone away. The UI and
                                // the account list are only touched while the parent fragment is
                                // alive.
                                if(!Androids.isFragmentAlive(getParentAppFragment())) return;
                                // Request code 12 routes a failure of this add to onError, which
                                // switches to SMS mode.
                                addAccount(loginTypeUrs, data.getSSN(), data.getToken(), 12);
                            }

                            @Override
                            public void onError(int code, String message) {
                                if(!Androids.isFragmentAlive(getParentAppFragment())) return;
                                onePassButton.onDone(false);
                                onePassButton.setEnabled(true);
                                showSmsLogin();
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String message) {
                        if(!Androids.isFragmentAlive(getParentAppFragment())) return;
                        onePassButton.onDone(false);
                        onePassButton.setEnabled(true);
                        showSmsLogin();
                    }
                });

            } catch (Exception e) {
                // Exceptions thrown while starting the request, such as from the SDK factory, also
                // fall back to SMS mode.
                showSmsLogin();
            }
        }

        /**
         * Counts only accounts already stored, without adding one for the new login. It blocks
         * when 15 or more are stored.
         */
        private boolean checkAttemptLimit() {
            int accountCount = AccountManager.getInstance().getAccountCount();
            // Example: 14 stored accounts pass and 15 are blocked, which matches the SMS path's
            // limit for a new number.
            if(accountCount >= 15) {
                showAccountLimitDialog();
                return false;
            }
            return true;
        }

        private void fetchPhoneNumber() {
            onePassButton.onProgress();
            busy = true;
            // INVISIBLE hides the service panel but keeps its space, so the layout does not jump
            // when the number arrives.
            servicePanel.setVisibility(View.INVISIBLE);
            // Runs before the lookup, so an unknown carrier switches to SMS mode right away, even
            // while the lookup is still running.
            refreshPolicyText();
            sdkLazy.get().tryGetPhoneNumber(new Callback<String>() {
                @Override
                public void onSuccess(String data) {
                    phoneNumberLabel.setText(data);
                    onePassButton.onDone(true);
                    busy = false;
                    servicePanel.setVisibility(View.VISIBLE);
                    // Refreshed again after success, because the operator type read from the
                    // device may have changed since the first call.
                    refreshPolicyText();
                }

                @Override
                public void onError(int code, String message) {
                    busy = false;
                    // The switch is posted onto the button's message queue instead of running
                    // inside the SDK callback.
                    onePassButton.post(new Runnable() {
                        @Override
                        public void run() {
                            showSmsLogin();
                            onePassButton.onDone(false);
                        }
                    });
                }
            });
        }

        void showSmsLogin() {
            showLoginMode(true, "");
        }

        void refreshPolicyText() {
            // These stay empty unless a known operator type matches. pt is only shown when a URL
            // is found.
            String pt = "";
            String label = "";
            String phoneType = "";
            String url = "";

            switch (SdkHelper.getOperatorType(ApplicationManager.getApplicationContext())) {
                case CM:
                    label = "《中国移动认证服务协议》";
                    phoneType = "中国移动认证";
                    url = "https://wap.cmpassport.com/resources/html/contract.html";
                    break;
                case CU:
                    label = "《中国联通认证服务协议》";
                    phoneType = "中国联通认证";
                    url = "https://ms.zzx9.cn/html/oauth/protocol2.html";
                    break;
                case CT:
                    label = "《天翼账号服务协议》";
                    phoneType = "中国电信认证";
                    url = "https://e.189.cn/sdk/agreement/content.do?type=main&appKey=&hidetop=true&returnUrl=";
                    break;
                case UNKNOWN:
                    pt = "未知运营商或内部异常";
                    break;
            }

            // An empty URL means the operator was not recognised. The type label is hidden and the
            // page falls back to SMS mode, because one-pass login needs a carrier agreement to
            // accept.
            if (TextUtils.isEmpty(url)) {
                phoneTypeLabel.setVisibility(View.INVISIBLE);
                showSmsLogin();
            } else {
                pt = buildPolicyHtml(label, url);
                // Html.fromHtml turns the anchors into link spans, which the LinkMovementMethod
                // set in the constructor opens in the web-view fragment.
                carrierPolicyText.setText(Html.fromHtml(pt));
                phoneTypeLabel.setText(phoneType);
                phoneTypeLabel.setVisibility(View.VISIBLE);
            }
        }

        private String buildPolicyHtml(String label, String url) {
            // The arguments are passed as url and then label, which matches the first %s in href
            // and the second %s as the link text. The carrier agreement is listed before the fixed
            // product terms and privacy links.
            return String.format(
                    "同意 <a href=\"%s\">%s</a>、<a href=\"https://terms.example/iTerm/doc.html?id=542\">《示例手机帐号服务条款》</a>、<a href=\"https://terms.example/iTerm/doc.html?id=598\">《示例帐号管家隐私政策》</a>和<a href=\"https://terms.example/iTerm/doc.html?id=437\">《示例隐私政策》</a>",
                    url, label
            );
        }
    }
}
