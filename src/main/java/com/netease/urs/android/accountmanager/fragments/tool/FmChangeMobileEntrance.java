/*
 * Entrance page for changing the safe mobile: it shows the selected account's current number and,
 * on tap, asks the server whether the change is allowed. onCreate closes the page quietly when
 * nobody is logged in or the account has no safe mobile. When the parsed permission reply reports
 * an error, the user goes to a verification page under request code 101, with invoker info holding
 * the current SSN; a RESULT_OK result then opens the change page. A reply needing no verification
 * opens the change page directly, and an unparsable one shows a data-error dialog.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.HttpCallbackFragment;
import com.netease.urs.android.accountmanager.fragments.account.verify.InvokerInfo;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.StringResponse;
import com.netease.urs.android.accountmanager.library.req.ReqCheckPermission;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.SecureVerifyRespResolver;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;

import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * 更改安全手机入口
 */
public class FmChangeMobileEntrance extends HttpCallbackFragment implements View.OnClickListener {

    private ProgressButton changeButton;

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_change_mobile_entrance, container, false);
        ((TextView) view.findViewById(R.id.tv_mobile)).setText(getString(R.string.format_curr_mobile, AccountManager.getInstance().getSelectedAccount().getDisplayMobile()));
        changeButton = (ProgressButton) view.findViewById(R.id.action_modify);
        changeButton.setOnClickListener(this);
        return view;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_security_phone);
    }

    /**
     * Checks permission for scene "repMob" while the button shows progress, with a 1000 ms minimum
     * interval instead of the shared constant.
     */
    @Override
    public void onClick(View v) {
        //检查更换手机的权限
        Http.create(this).setProgress(changeButton)
                .setMinInterval(1000)
                .want(StringResponse.class)
                .post(getString(R.string.action_check_permission), new ReqCheckPermission("repMob"));

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AccountManager.getInstance().isLoggedIn() || !AccountManager.getInstance().getSelectedAccount().isSafeMobileBinded()) {
            finishSilently();
        }
    }

    @Override
    public void onSuccess(Object result, AsyncCommsBuilder builder, int requestID, Object tag) {
        //权限检查的结果
        if (result instanceof StringResponse) {
            // Only StringResponse replies are handled; any other result is ignored.
            SecureVerifyRespResolver resolver = new SecureVerifyRespResolver((StringResponse) result);
            if (resolver.isParsed()) {
                // An error here means verification is required, not that the request failed.
                if (resolver.isError()) {//需要验证，跳转到对应页面
                    Intent intent = resolver.buildTargetIntent(this);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(AppUtils.getCanonicalClassName(InvokerInfo.class), new InvokerInfo(this, AccountManager.getCurrentAccount().getSSN()));
                    // Request code 101 is matched in onFragmentResult.
                    startFragmentForResult(101, intent);
                } else {//不需要验证
                    startFragment(new Intent(getActivity(), FmChangeMobile.class));
                }
            } else {
                new DialogBuilder(getActivity()).setMessage(R.string.error_data_error)
                        .addPositiveButton(getString(R.string.close), null)
                        .show();
            }
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Object resultInfo) {
        super.onFragmentResult(requestCode, resultCode, resultInfo);
        if (requestCode == 101) {
            // Any other result code leaves the user on this page.
            if (resultCode == Activity.RESULT_OK)//验证通过
                startFragment(new Intent(getActivity(), FmChangeMobile.class));
        }
    }
}
