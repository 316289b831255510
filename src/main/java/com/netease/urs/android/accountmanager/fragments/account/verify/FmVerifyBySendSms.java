/*
 * Verifies an account by having the user send a prepared SMS, then asking the server whether it
 * arrived. The number, body and sender phone come from the base class after parseVerifyContent in
 * onCreate, and are shown in two panels, one per orientation. The user can send automatically
 * through SMSMethod after a permission check, open the SMS app, or send by hand and tap check.
 * Every path ends in startCountdown, whose three-second TimerRunnable on the main-thread handler
 * then either requests the send state, with this fragment as callback, or, in mode 3, posts a code
 * verification to httpCallback. setSmsMode switches which panel, error label and button the
 * countdown and errors use, and the result callbacks close the shared progress dialog.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.http.HttpCommsBuilder;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AppActivity;
import com.netease.urs.android.accountmanager.library.RespCmaVerifyResult;
import com.netease.urs.android.accountmanager.library.RespLogin;
import com.netease.urs.android.accountmanager.library.RespSmsSendCheck;
import com.netease.urs.android.accountmanager.library.req.ReqCheckSmsSendState;
import com.netease.urs.android.accountmanager.library.req.ReqVerifySdkSmsCode;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.SMSMethod;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorUserMessageFactory;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreatorFactory;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;
import com.netease.urs.android.accountmanager.widgets.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * Acts as its own click, long-click, popup-menu and permission listener, and is the HTTP callback
 * for requestSmsCheck through the overridden onSuccess and onError.
 */
public class FmVerifyBySendSms extends FmBaseVerifyBySendSms
        implements View.OnClickListener, View.OnLongClickListener, PopupMenu.OnMenuItemClickListener,
        PopupMenu.OnDismissListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * None is never stored in smsMode; setSmsMode treats it as keep the current mode but refresh
     * the panels, which is how initViews shows the starting Auto_byBackground panel.
     */
    public enum SMSMode {
        None, Auto_byBackground, Auto_byUser, Manual_showTips
    }

    /**
     * Receives the login session after verifySmsCode succeeds; httpCallback calls reload() first
     * and skips both when no callback is set.
     */
    public interface LoginSuccessCallback {
        void onLoginSuccess(RespLogin session);
    }

    View rootView;

    /**
     * Points at the error label of whichever panel setSmsMode last showed: tf_errorTips2 in
     * Auto_byBackground, tf_errorTips in the other modes.
     */
    TextView errorText;

    //Manual panel
    String phoneNumber;
    /**
     * Copied from the base class in initViews, smsContent from verifyAccount and smsNumber from
     * verifyAppKey; they are both the displayed text and what the automatic send and the SMS app
     * receive.
     */
    String smsContent;
    String smsNumber;

    /**
     * The button that shows the countdown, reassigned by setSmsMode to btn_sendSMS_byBackground or
     * btn_check.
     */
    Button sendButton;

    TextView tipsText;

    /**
     * Starting mode; it stays Auto_byBackground until a button or the tips link changes it.
     */
    SMSMode smsMode = SMSMode.Auto_byBackground;

    public LoginSuccessCallback loginCallback;

    private ProgressButton progressButton;

    private ProgressDialog progressDialog;

    /**
     * Set by onLongClick to the number or body that was pressed, then put on the clipboard by
     * onMenuItemClick.
     */
    String copiedText;

    /**
     * Non-null while a countdown is scheduled; isTimerRunning and startCountdown rely on this
     * instead of a separate flag. countdownSeconds below is also read by httpCallback.onError,
     * which acts only once it has reached zero.
     */
    TimerRunnable timerRunnable;
    int countdownSeconds;

    /**
     * Error display queued by httpCallback.onError and posted by stopCountdown, so it appears
     * after the buttons have been reset.
     */
    Runnable pendingAfterError;

    private Handler handler;

    /**
     * Set when the user is sent to the SMS app, so that onResume re-enables the send buttons on
     * return; cleared on every resume.
     */
    boolean resumeRefresh = false;

    /**
     * Both panels carry the same number and body from initViews, so only visibility changes:
     * landscape shows the horizon panel, any other orientation the vertical one.
     */
    void updatePanelsByOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewOf(R.id.panel_Manual_vertical).setVisibility(View.GONE);
            findViewOf(R.id.panel_Manual_horizon).setVisibility(View.VISIBLE);
        } else {
            findViewOf(R.id.panel_Manual_vertical).setVisibility(View.VISIBLE);
            findViewOf(R.id.panel_Manual_horizon).setVisibility(View.GONE);
        }

    }

    /**
     * Keeps the panel choice in step with orientation when the configuration changes without the
     * view being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePanelsByOrientation();
    }

    Activity getHostActivity() {
        Activity activity = getActivity();
        return activity;
    }

    /**
     * Created lazily on the main looper, so the countdown and queued error runnables run on the UI
     * thread, and the same instance serves for posting and for removeCallbacks.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    boolean isTimerRunning() {
        return timerRunnable != null;
    }

    /**
     * Each run either shows the remaining seconds and reposts itself one second later, or at zero
     * stops the timer and starts the check. Starting from 3, the label reads 3, 2 and 1 at 0, 1
     * and 2 seconds, and the check starts at about 3 seconds.
     */
    private class TimerRunnable implements Runnable {

        @Override
        public void run() {
            if (countdownSeconds <= 0) {
                stopCountdown();
                // Mode 3 verifies the sent code directly; every other mode asks the server whether
                // the SMS arrived, with a minimum interval of 0.
                if (smsVerifyMode != 3) {
                    requestSmsCheck(0x00);
                } else {
                    verifySmsCode();
                }
            } else {
                showCountdown();
                countdownSeconds--;
                getHandler().postDelayed(this, 1000);
            }
        }
    }

    /**
     * Any exception thrown by the permission check counts as not granted.
     */
    private boolean hasPermission(String permission) {
        boolean hasPermission = false;
        try {
            int p = ContextCompat.checkSelfPermission(getHostActivity(), permission);
            hasPermission = (p == android.content.pm.PackageManager.PERMISSION_GRANTED);
        } catch (Exception ignored) {
        }

        return hasPermission;
    }

    /**
     * Restores both possible countdown buttons to their idle labels, enabled and fully opaque,
     * whichever one setSmsMode is using; alpha is set only from Honeycomb, where View.setAlpha
     * exists.
     */
    void resetSendButtons() {
        ((Button) findViewOf(R.id.btn_check)).setText("我已发送");
        ((Button) findViewOf(R.id.btn_check)).setEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ((Button) findViewOf(R.id.btn_check)).setAlpha(1.0f);
        }

        ((Button) findViewOf(R.id.btn_sendSMS_byBackground)).setText("前往发送短信");
        ((Button) findViewOf(R.id.btn_sendSMS_byBackground)).setEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ((Button) findViewOf(R.id.btn_sendSMS_byBackground)).setAlpha(1.0f);
        }
    }

    /**
     * Disables and dims the current sendButton and writes countdownSeconds into its label, so 3
     * gives a label ending in （3s）.
     */
    void showCountdown() {
        sendButton.setEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            sendButton.setAlpha(0.4f);
        }
        sendButton.setText(String.format("正在检测（%ds）", countdownSeconds));
    }

    /**
     * Hands the number and body to the SMS app and switches to the panel with the manual check
     * button; resumeRefresh makes onResume reset the buttons when the user comes back.
     */
    void sendSmsByUser() {
        SMSMethod.openSmsApp(getHostActivity(), smsNumber, smsContent);
        setSmsMode(SMSMode.Auto_byUser);
        resumeRefresh = true;
    }

    /**
     * Runs from onCreateContentView, so rootView is set and the base fields filled by
     * parseVerifyContent in onCreate are available. Calling getHandler here makes the handler
     * exist before any countdown.
     */
    void initViews() {
        getHandler();
        phoneNumber = mobileNumber;
        smsContent = verifyAccount;
        smsNumber = verifyAppKey;

        ((TextView) findViewOf(R.id.tf_sms_number)).setText(smsNumber);
        ((TextView) findViewOf(R.id.tf_sms_number)).setOnLongClickListener(this);
        ((TextView) findViewOf(R.id.tf_sms_number_horizon)).setText(smsNumber);
        ((TextView) findViewOf(R.id.tf_sms_number_horizon)).setOnLongClickListener(this);

        ((TextView) findViewOf(R.id.tf_sms_body)).setText(smsContent);
        ((TextView) findViewOf(R.id.tf_sms_body)).setOnLongClickListener(this);
        ((TextView) findViewOf(R.id.tf_sms_body_horizon)).setText(smsContent);
        ((TextView) findViewOf(R.id.tf_sms_body_horizon)).setOnLongClickListener(this);

        updatePanelsByOrientation();

        tipsText = (TextView) findViewOf(R.id.tfTipsTop);
        // The sender phone number goes into HTML-formatted tips, and Html.fromHtml turns the font
        // tags into colour spans.
        String tips = String.format("为了您的安全，请用<font color=\"#151515\">%s</font>发送短信进行验证，" +
                "<font color=\"#D71518\">系统不会回复短信</font>，短信费用由运营商收取：", phoneNumber);
        tipsText.setText(Html.fromHtml(tips));

        findViewOf(R.id.btn_sendSMS_byBackground).setOnClickListener(this);
        findViewOf(R.id.btn_sendSMS_byUser).setOnClickListener(this);
        findViewOf(R.id.btn_check).setOnClickListener(this);

        // None keeps Auto_byBackground but still counts as a change, so the bottom tips link is
        // drawn on first display.
        setSmsMode(SMSMode.None);
    }

    //Shows the panel of the given mode; None keeps the current mode
    void setSmsMode(SMSMode mode) {
        // Compared with the requested mode before it is applied, so passing None always counts as
        // a change.
        boolean modeChanged = mode != smsMode;
        if (mode != SMSMode.None) {
            smsMode = mode;
        }

        switch (smsMode) {
            case Auto_byBackground:
                findViewOf(R.id.panel_Auto_byBackground).setVisibility(View.VISIBLE);
                findViewOf(R.id.panel_Auto_byUser).setVisibility(View.GONE);
                findViewOf(R.id.panel_Manual_showTips).setVisibility(View.GONE);
                findViewOf(R.id.panel_check).setVisibility(View.GONE);
                errorText = (TextView) findViewOf(R.id.tf_errorTips2);
                sendButton = (Button) findViewOf(R.id.btn_sendSMS_byBackground);
                break;
            case Auto_byUser:
                findViewOf(R.id.panel_Auto_byBackground).setVisibility(View.GONE);
                findViewOf(R.id.panel_Auto_byUser).setVisibility(View.VISIBLE);
                findViewOf(R.id.panel_Manual_showTips).setVisibility(View.GONE);
                findViewOf(R.id.panel_check).setVisibility(View.VISIBLE);
                errorText = (TextView) findViewOf(R.id.tf_errorTips);
                sendButton = (Button) findViewOf(R.id.btn_check);
                break;
            case Manual_showTips:
                findViewOf(R.id.panel_Auto_byBackground).setVisibility(View.GONE);
                findViewOf(R.id.panel_Auto_byUser).setVisibility(View.GONE);
                findViewOf(R.id.panel_Manual_showTips).setVisibility(View.VISIBLE);
                findViewOf(R.id.panel_check).setVisibility(View.VISIBLE);
                errorText = (TextView) findViewOf(R.id.tf_errorTips);
                sendButton = (Button) findViewOf(R.id.btn_check);
                break;
            default:
                break;
        }

        // Any visible error is hidden on every mode switch.
        errorText.setVisibility(View.GONE);

        if (modeChanged) {
            showManualTips(smsMode);
        }

        // While a countdown runs, the old button is reset and the countdown label moves to the
        // newly selected sendButton, so only one button shows it.
        try {
            if (isTimerRunning()) {
                resetSendButtons();
                showCountdown();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Clears the old error first. A second call while the timer runs does nothing, so repeated
     * taps on check do not start parallel countdowns.
     */
    void startCountdown() {
        showErrorTip(null);

        if (timerRunnable == null) {
            countdownSeconds = 3;
            timerRunnable = new TimerRunnable();
            getHandler().postDelayed(timerRunnable, 0);
        }
    }

    /**
     * Order matters: the buttons are reset before pendingAfterError is posted, and posting it
     * rather than running it makes it execute after the current callback returns. The field is
     * cleared here, so each queued error is posted once.
     */
    void stopCountdown() {
        getHandler().removeCallbacks(timerRunnable);
        timerRunnable = null;
        resetSendButtons();
        if (pendingAfterError != null) {
            getHandler().postDelayed(pendingAfterError, 0);
        }
        pendingAfterError = null;
    }

    /**
     * Null or empty hides the label and clears its text; only the current mode's errorText is
     * touched.
     */
    void showErrorTip(String error) {
        if (TextUtils.isEmpty(error)) {
            errorText.setVisibility(View.GONE);
            errorText.setText("");
        } else {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(error);
        }
    }

    protected void showErrorMessage(String message) {
        showErrorTip(message);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_mb_verify);
    }

    /**
     * Returns null until onCreateContentView has inflated rootView, and the callers here cast and
     * use the result directly, so they must run after inflation.
     */
    public View findViewOf(int viewId) {
        if (rootView != null) {
            return rootView.findViewById(viewId);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sendSMS_byUser) {
            sendSmsByUser();
        } else if (v.getId() == R.id.btn_sendSMS_byBackground) {
            new DialogBuilder(getHostActivity())
                    .setTitle("是否同意自动发送短信？")
                    .setMessage("（同意后系统会自动帮您发送短信进行验证）")
                    .addNegativeButton("不同意", new DialogBuilder.OnClickListener() {
                        @Override
                        public boolean onClick(View v, DialogBuilder dialog) {
                            // Declining automatic sending falls back to opening the SMS app.
                            sendSmsByUser();
                            return false;
                        }
                    })
                    .addPositiveButton("同意", new DialogBuilder.OnClickListener() {
                        @Override
                        public boolean onClick(View v, DialogBuilder dialog) {
                            // Without SEND_SMS the request uses code 1, and
                            // onRequestPermissionsResult continues with sendSmsAndCountdown once
                            // it is granted.
                            if (!hasPermission(Manifest.permission.SEND_SMS)) {
                                List<String> permissions = new ArrayList<>();
                                permissions.add(Manifest.permission.SEND_SMS);
                                requestPermissions(
                                        permissions.toArray(new String[permissions.size()]),
                                        1);
                            } else {
                                sendSmsAndCountdown();
                            }
                            return false;
                        }
                    })
                    .create().show();

        } else if (v.getId() == R.id.btn_check) {
            startCountdown();
        }
    }

    /**
     * Sends through SMSMethod in the background, then starts the same countdown as the manual
     * check.
     */
    void sendSmsAndCountdown() {
        SMSMethod.getInstance(getHostActivity()).sendSms(smsNumber, smsContent);
        startCountdown();
    }

    /**
     * Both orientation copies of the number and of the body are handled, and the pressed view
     * stays tinted until the popup is dismissed. Returning false leaves the long click unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.tf_sms_number || v.getId() == R.id.tf_sms_number_horizon) {
            copiedText = smsNumber;
            v.setBackgroundColor(Color.parseColor("#4d2C82FF"));
            showCopyMenu(v);
        } else if (v.getId() == R.id.tf_sms_body || v.getId() == R.id.tf_sms_body_horizon) {
            copiedText = smsContent;
            v.setBackgroundColor(Color.parseColor("#4d2C82FF"));
            showCopyMenu(v);
        }
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // ClipData and this ClipboardManager need API 11, hence the same Honeycomb gate as
        // showCopyMenu; the application context means no activity is needed.
        if (item.getItemId() == R.id.id_menu_copy && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cm = (ClipboardManager) ApplicationManager.getApplicationContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, copiedText);
            if (cm != null) {
                cm.setPrimaryClip(clip);
            }
        }
        return false;
    }

    /**
     * Clears the tint from all four views, because the dismiss event does not say which one was
     * pressed.
     */
    @Override
    public void onDismiss(PopupMenu menu) {
        findViewOf(R.id.tf_sms_number).setBackgroundColor(Color.TRANSPARENT);
        findViewOf(R.id.tf_sms_number_horizon).setBackgroundColor(Color.TRANSPARENT);
        findViewOf(R.id.tf_sms_body).setBackgroundColor(Color.TRANSPARENT);
        findViewOf(R.id.tf_sms_body_horizon).setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Below Honeycomb no menu appears. The dismiss listener is attached only from Ice Cream
     * Sandwich, the level where PopupMenu gained setOnDismissListener.
     */
    void showCopyMenu(View v) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            PopupMenu popupMenu = new PopupMenu(getHostActivity(), v);
            MenuInflater mi = popupMenu.getMenuInflater();
            mi.inflate(R.menu.menu_copy, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(this);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                popupMenu.setOnDismissListener(this);
            }
            popupMenu.show();
        }
    }

    /**
     * Inflates the layout before initViews, because findViewOf returns null until rootView is set.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fm_sms_send_way, container, false);
        initViews();
        return rootView;
    }

    /**
     * parseVerifyContent runs before the view is built, so initViews can read the verify fields.
     * The progress dialog cannot be cancelled by the user and is shared by both kinds of request.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseVerifyContent();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false).setMessage(getString(R.string.msg_sms_checking));
    }

    /**
     * The send-state check failed: the dialog closes and, only while the fragment is attached, the
     * user is offered a retry.
     */
    @Override
    public void onError(URSException error, AsyncCommsBuilder custom, int status, Object misc) {
        super.onError(error, custom, status, misc);
        progressDialog.dismiss();
        if (isAdded()) {
            showNotReceivedDialog();
        }
    }

    @Override
    public void onSuccess(Object data, AsyncCommsBuilder builder, int id, Object userData) {
        // These modes open the next page without verify(), whose completion dismisses the dialog otherwise.
        if (smsVerifyMode == MODE_NEW_MOBILE || smsVerifyMode == MODE_CHANGE_MOBILE) {
            progressDialog.dismiss();
        }
        super.onSuccess(data, builder, id, userData);
    }

    /**
     * Code 1 is the SEND_SMS request from the consent dialog; a denial only shows a toast and
     * leaves the user on the current panel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendSmsAndCountdown();
                } else {
                    Toast.makeText(getHostActivity(), "自动发送短信权限被拒绝了", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * The flag is cleared even when the fragment is not alive, so a later resume does not reset
     * buttons for an earlier trip to the SMS app.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (Androids.isFragmentAlive(this)) {
            if (resumeRefresh) {
                resetSendButtons();
            }
        }
        resumeRefresh = false;
    }

    /**
     * Only cancels the timer; unlike stopCountdown it neither resets buttons nor posts
     * pendingAfterError, since the views are being torn down.
     */
    @Override
    public void onDestroyView() {
        if (timerRunnable != null) {
            getHandler().removeCallbacks(timerRunnable);
            timerRunnable = null;
        }
        super.onDestroyView();
    }

    /**
     * The progress dialog opened by either request closes once the base class completes the
     * verification.
     */
    @Override
    protected void completeVerify() {
        super.completeVerify();
        progressDialog.dismiss();
    }

    /**
     * The dialog is dismissed before the result is handed to the base class.
     */
    @Override
    public void onVerifyResult(boolean success, Object obj) {
        progressDialog.dismiss();
        super.onVerifyResult(success, obj);
    }

    /**
     * Outside the two auto modes the link offers to go back to sending; inside them it offers
     * manual sending. linkText must occur in tips, because indexOf locates the clickable range.
     */
    void showManualTips(SMSMode mode) {
        String tips;
        final String linkText;
        if (mode != SMSMode.Auto_byBackground && mode != SMSMode.Auto_byUser) {
            tips = "嫌手动发送麻烦？试试前往发送短信";
            linkText = "前往发送短信";
        } else {
            tips = "如果“前往发送短信”操作失败，请手动发送短信";
            linkText = "请手动发送短信";
        }

        SpannableStringBuilder span = new SpannableStringBuilder(tips);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // Toggles the mode: any auto mode goes to manual tips, and manual tips returns to
                // Auto_byBackground rather than Auto_byUser.
                if (smsMode != SMSMode.Manual_showTips) {
                    setSmsMode(SMSMode.Manual_showTips);
                } else {
                    setSmsMode(SMSMode.Auto_byBackground);
                }
            }
        };
        // In the manual variant the link is the last six characters of a sixteen-character tip, so
        // index is 10 and the span covers 10 to 16.
        int index = tips.indexOf(linkText);
        span.setSpan(clickableSpan, index, index + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#2C82FF")), index, index + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView bottomView = (TextView) findViewOf(R.id.tf_bottom_manual);
        // A highlight colour of 0 is transparent, so tapping the link shows no background flash;
        // LinkMovementMethod is what routes taps to the ClickableSpan.
        bottomView.setHighlightColor(0);
        bottomView.setMovementMethod(LinkMovementMethod.getInstance());
        bottomView.setText(span);
    }

    /**
     * interval goes to setMinInterval: 0 when the countdown ends, 400 from the retry dialog.
     * Results arrive in this fragment's onSuccess and onError.
     */
    private void requestSmsCheck(int interval) {
        ReqCheckSmsSendState req;
        // Mode 4 checks against a mobile number from the fragment arguments; without one it shows
        // the forbidden error and returns before the dialog opens, so nothing needs dismissing.
        if (smsVerifyMode == 4) {
            String mobileNumber = getArguments().getString("_key_mobile");
            if (TextUtils.isEmpty(mobileNumber)) {
                // no mobile number in the arguments
                showForbiddenError();
                return;
            }
            req = new ReqCheckSmsSendState(getAccount(), smsVerifyMode, mobileNumber);
        } else {
            req = new ReqCheckSmsSendState(getAccount(), smsVerifyMode, null);
        }
        progressDialog.show();
        HttpCommsBuilder builder = Http.newAsyncBuilder(this);
        // Mock responses are used only on the mock server and only for modes 5 and 6, with mode 6
        // getting RespCmaVerifyResult test data.
        boolean mock = AppEnv.isMockServer() && (smsVerifyMode == 5 || smsVerifyMode == 6);
        ((AsyncCommsBuilder) builder.setMock(mock, smsVerifyMode == 6 ? RespCmaVerifyResult.testData() : new RespSmsSendCheck()))
                .setMinInterval(interval)
                .build()
                .request(req);
    }
    /**
     * Used in mode 3 in place of the send-state check. It posts the verification for mobileNumber,
     * expects a RespLogin, and reports to httpCallback rather than to this fragment's callbacks.
     */
    void verifySmsCode() {
        progressDialog.show();
        Http.newAsyncBuilder(httpCallback)
                .setFrom(2)
                .want(RespLogin.class)
                .post(getString(R.string.action_verify_smscode4login),
                        new ReqVerifySdkSmsCode(ApplicationManager.getApplicationContext(), mobileNumber, null));
    }

    /**
     * Retry repeats the send-state check with a minimum interval of 400; Close only dismisses.
     */
    private void showNotReceivedDialog() {
        new DialogBuilder(getActivity())
                .setMessage(R.string.msg_sms_not_received)
                .addNegativeButton(getString(R.string.close), null)
                .addPositiveButton(getString(R.string.retry), new DialogBuilder.OnClickListener() {
                    @Override
                    public boolean onClick(View v, DialogBuilder dialog) {
                        requestSmsCheck(400);
                        return false;
                    }
                })
                .show();
    }

    /**
     * Handles the results of verifySmsCode. Success closes the dialog, stops the countdown and,
     * when a loginCallback is set, reloads and passes on the session.
     */
    private AsyncHttpCallback httpCallback = new AsyncHttpCallback() {
        @Override
        public void onSuccess(Object obj, AsyncCommsBuilder custom, int status, Object misc) {
            progressDialog.dismiss();
            stopCountdown();
            if (loginCallback != null) {
                reload();
                loginCallback.onLoginSuccess((RespLogin) obj);
            }
        }

        @Override
        public void onError(final URSException error, AsyncCommsBuilder custom, int status, Object misc) {
            // Errors are acted on only once the countdown has run out. The display is wrapped in
            // pendingAfterError so that stopCountdown posts it after resetting the buttons, and it
            // is skipped if the fragment is no longer alive by then.
            if (countdownSeconds <= 0) {
                pendingAfterError = new Runnable() {
                    @Override
                    public void run() {
                        if (Androids.isFragmentAlive(FmVerifyBySendSms.this)) {
                            Activity activity = getHostActivity();
                            // Inside an AppActivity the error dialog is shown on its current
                            // fragment, and any failure there is swallowed; otherwise a short
                            // toast shows the user-facing message.
                            if (activity instanceof AppActivity) {
                                try {
                                    HttpErrorDialogCreatorFactory.show(((AppActivity) activity).getFragmentNav().getCurrentFragment(), error);
                                } catch (Throwable ignored) {
                                }
                            } else {
                                Context appContext = ApplicationManager.getApplicationContext();
                                Androids.shortToast(appContext, ErrorUserMessageFactory.createMessage(appContext, error).getDisplayMessage());
                            }
                        }
                        pendingAfterError = null;
                    }
                };
                progressDialog.dismiss();
                stopCountdown();
            }
        }
    };
}
