/*
 * Drives the login notification row of FmLoginManage: a switch, a summary line and a tip. Tapping
 * the row requests the opposite of the switch state. The switch and summary change only after that
 * request succeeds. As a Progress, it hides the row and tip while work runs and shows them again
 * only when the work finishes successfully.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.view.View;
import android.widget.TextView;

import com.netease.am.expose.Progress;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.FragmentHttpCallback;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.RespSuccess;
import com.netease.urs.android.accountmanager.library.req.ReqSetLoginNotification;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.ProgressDialog;
import com.rey.material.widget.Switch;

class LoginNotificationSetting implements Progress {

    LoginNotificationSetting(FmLoginManage fragment, View setting) {
        this.fragment = fragment;
        this.settingView = setting.findViewById(R.id.action_login_notification_setting);
        this.tipView = setting.findViewById(R.id.tip_login_notification);
        this.switchView = (Switch) this.settingView.findViewById(R.id.switch_login_notification);
        // Starts unchecked until a caller passes the real state to updateState.
        updateState(false);
        this.settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNotificationEnabled(!switchView.isChecked());
            }
        });
    }

    public void updateState(boolean isOpened) {
        this.switchView.setChecked(isOpened);
        updateSummary(isOpened);
    }

    public void updateSummary(boolean isOpened) {
        // The summary view is looked up on first use and cached.
        if (this.summaryView == null) {
            this.summaryView = (TextView) this.settingView.findViewById(R.id.tv_login_notification_setting);
        }
        this.summaryView.setText(this.summaryView.getResources()
                .getString(R.string.format_login_notification_setting,
                        isOpened ? "已开启" : "已关闭"));
    }

    @Override
    public void onDone(boolean success) {
        // After a failure the row and tip stay hidden.
        if (success) {
            this.settingView.setVisibility(View.VISIBLE);
            this.tipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgress() {
        this.settingView.setVisibility(View.GONE);
        this.tipView.setVisibility(View.GONE);
    }

    public void setNotificationEnabled(final boolean enabled) {
        // Enabling while already checked sends nothing, but a disable request is sent even when
        // the switch is already off.
        if (enabled && this.switchView.isChecked()) {
            return;
        }
        // A non-cancelable dialog shows progress, and the minimum interval throttles repeated
        // requests.
        Http.newAsyncBuilder(new FragmentHttpCallback(this.fragment) {
            @Override
            public void onSuccess(Object result, AsyncCommsBuilder from, int mode, Object arg) {
                // Only success updates the switch and summary, so a failed request leaves the
                // shown state unchanged.
                updateState(enabled);
            }
        })
                .setMockEnabled(false)
                .setMockResult(new RespSuccess())
                .setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .setProgress(new ProgressDialog(this.fragment.getAppActivity(), "正在设置").setCancelable(false))
                .build()
                .request(new ReqSetLoginNotification(enabled));
    }

    private FmLoginManage fragment;
    private View settingView;
    private View tipView;
    private Switch switchView;
    private TextView summaryView;

}
