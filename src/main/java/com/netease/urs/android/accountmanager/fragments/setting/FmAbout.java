/*
 * Builds the About screen, which shows the app name with a version string and sends each tap
 * either to an update check or to a web page whose address is the tapped view's tag.
 * onCreateContentView wires every tappable row to onClick, which branches on the view id. While
 * UpdateChecker runs, a blocking progress dialog is shown. Its callback then chooses between
 * UpdateChecker's own update dialog and a local "no update" dialog.
 */
package com.netease.urs.android.accountmanager.fragments.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.UpdateChecker;
import com.netease.urs.android.accountmanager.activity.WebViewActivity;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.fragments.FmWebView;
import com.netease.urs.android.accountmanager.library.RespCheckUpdate;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.widgets.ProgressDialog;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * Description : 关于
 */
public class FmAbout extends ThemeFragment implements View.OnClickListener {

    @Override
    public android.view.View onCreateContentView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fm_about, container, false);
        // The version given to format_app_name is fixed here. The extra suffix is added only
        // outside the release environment, so release builds show just the formatted name.
        String appVersionName = getString(R.string.format_app_name, "1.6.9") + (AppEnv.isReleaseEnv() ? "" : "_22102001");
        ((TextView) contentView.findViewById(R.id.tv_app_name)).setText(appVersionName);
        // The update row is registered on its own; the four policy and SDK rows below go through
        // Androids.setOnClickListener with the same listener.
        contentView.findViewById(R.id.action_check_update).setOnClickListener(this);

        Androids.setOnClickListener(contentView, this, R.id.action_mail_account_policy,
                R.id.action_mobile_account_policy, R.id.action_privacy_policy, R.id.action_third_sdk);

        return contentView;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_about);
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive after the fragment has left its activity are dropped, because the
        // branches below need getAppActivity, getAppContext and startActivity.
        if (!isAdded() || isDetached()) {
            return;
        }
        if (R.id.action_check_update == v.getId()) {
            // The dialog can't be cancelled, so it stays up until one of the two callbacks below
            // dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(getAppActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("正在检查更新");
            UpdateChecker.getInstance().requestUpdateCheck(true, new AsyncHttpCallback() {
                @Override
                public void onError(URSException exception, AsyncCommsBuilder builder, int code, Object param) {
                    // The toast is skipped when the fragment is gone, but the dialog is still
                    // dismissed after it either way.
                    if (Androids.isFragmentAlive(FmAbout.this)) {
                        Androids.shortToast(getAppContext(), "检测更新失败");
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(Object result, AsyncCommsBuilder builder, int code, Object param) {
                    if (Androids.isFragmentAlive(FmAbout.this)) {
                        // The result is cast without a check, so this relies on UpdateChecker
                        // delivering a RespCheckUpdate on success.
                        RespCheckUpdate updateInfo = (RespCheckUpdate) result;
                        if (updateInfo.getHasUpdate()) {
                            UpdateChecker.getInstance().showUpdateDialog(getActivity(), updateInfo, false);
                        } else {
                            showNoUpdateDialog();
                        }
                    }
                    progressDialog.dismiss();
                }
            });
            // The dialog is shown only after the request has been issued; both callbacks dismiss
            // it.
            progressDialog.show();
        } else if (R.id.action_third_sdk == v.getId()) {
            // This row opens a separate WebViewActivity with the tag under the "url" extra. The
            // other rows open FmWebView inside the app under "_IK_URL".
            String url = (String) v.getTag();
            Intent intent = new Intent(getAppContext(), WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        } else if (v.getTag() instanceof String) {
            String url = (String) v.getTag();
            Intent aboutIntent = AppUtils.createFragmentIntent(FmWebView.class);
            aboutIntent.putExtra("_IK_URL", url);
            startFragment(aboutIntent);
        }
    }

    /**
     * Shown only when the check succeeds with getHasUpdate false. Its confirm button has no
     * listener, so it only closes the dialog.
     */
    private void showNoUpdateDialog() {
        new DialogBuilder(getAppActivity())
                .setMessage(R.string.msg_no_update)
                .addPositiveButton(getString(R.string.text_confirm), null).show();
    }
}
