/*
 * Email-based verification step. It shows the auth content inside a formatted email-info message,
 * and posts the resolved account to the security-mail endpoint when the send button is pressed. A
 * successful send only shows a toast; nothing in this class calls verify() or completeVerify().
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.expose.Progress;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.FragmentHttpCallback;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.RespSuccess;
import com.netease.urs.android.accountmanager.library.req.ReqEmpty;
import com.netease.urs.android.accountmanager.tools.Http;

import ray.toolkit.pocketx.tool.Androids;

/**
 * 描述:邮箱密保安全校验
 */
public class FmVerifyBySafeEmail extends BaseSecureVerifyFragment {
    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        TextView tvEmailInfo = (TextView) v.findViewById(R.id.tv_email_info);
        // getSecureAuthContent never returns null, so the message is formatted with "" when the
        // argument is absent.
        tvEmailInfo.setText(getString(R.string.format_safe_email_info, getSecureAuthContent()));
        v.findViewById(R.id.action_send_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view is cast to Progress so it can show request progress; a layout
                // whose action_send_email view is not a Progress would throw ClassCastException
                // here.
                sendSafeEmail((Progress) view);
            }
        });
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fm_verify_by_safe_email, container, false);
    }

    private void sendSafeEmail(Progress holder) {
        // With the mock server on, a plain RespSuccess is returned instead of calling the server.
        Http.newAsyncBuilder(new FragmentHttpCallback(this) {
            @Override
            public void onSuccess(Object data, AsyncCommsBuilder builder, int id, Object userData) {
                Androids.shortToast(getAppContext(), "邮件发送成功！");
            }
        }).setProgress(holder).setMinInterval(Const.REQUEST_MIN_INTERVAL).setMock(
                AppEnv.isMockServer(),
                new RespSuccess()
        ).want(RespSuccess.class).post("/api/user/yd/notLogin/changeMobile/sendSecurityMailVerifyCode", new ReqEmpty(getAccount()));
    }

    @Override
    public String getDisplayName(Context context) {
        // Tab label used by FmMixedSafeVerify.
        return "密保邮箱验证";
    }
}
