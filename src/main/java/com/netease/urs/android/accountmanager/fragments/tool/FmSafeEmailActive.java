/*
 * Tells the user an activation email was sent to the address passed as _IK_SAFE_EMAIL, and lets
 * them resend it or change the address. Resending posts an empty request and shows its progress on
 * the tapped button. A too-frequent error becomes a toast, and other errors go to the base
 * handler. To change the address, it either asks the input page over the event bus to clear its
 * field and goes back to it, or opens a fresh input page. The choice depends on whether _IK_ARG1
 * says this page was opened from the input page.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.expose.Progress;
import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.HttpCallbackFragment;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.RespSuccess;
import com.netease.urs.android.accountmanager.library.req.ReqEmpty;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.MenuItem;

import java.util.List;

import ray.toolkit.pocketx.tool.Androids;

public class FmSafeEmailActive extends HttpCallbackFragment implements View.OnClickListener {

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_safe_email_active, container, false);
        ((TextView) view.findViewById(R.id.tv_prompt)).setText(getString(R.string.tip_format_active_email, getArguments().getString("_IK_SAFE_EMAIL")));
        Androids.setOnClickListener(view, this, R.id.action_resend_email, R.id.action_change);
        return view;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_safe_email);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_resend_email:
                // The resend view must implement Progress, or this cast fails.
                sendValidateEmail((Progress) v);
                break;
            case R.id.action_change:
                // FmSafeEmailInput sets this flag to true when it opens this page after a
                // successful bind.
                if (getArguments().getBoolean("_IK_ARG1")) {
                    AppUtils.postEvent(FmSafeEmailInput.class); // clears the email on the input page
                    goBack();
                } else {
                    startFragment(new Intent(getAppContext(), FmSafeEmailInput.class));
                }
                break;
        }
    }

    @Override
    public void onError(URSException e, AsyncCommsBuilder from, int mode, Object arg) {
        // Only this code is handled locally, and base error handling is skipped for it.
        if (e.getCode() == CODE_TOO_FREQUENT) {
            Androids.shortToast(getAppContext(), "发送次数过多，请明天再试");
        } else {
            super.onError(e, from, mode, arg);
        }
    }

    @Override
    public void onSuccess(Object result, AsyncCommsBuilder from, int mode, Object arg) {
        // The success toast is shown after the base handler has run.
        super.onSuccess(result, from, mode, arg);
        Androids.shortToast(getAppContext(), "激活邮件发送成功");
    }

    private void sendValidateEmail(Progress progress) {
        Http.newAsyncBuilder(this)
                .setProgress(progress)
                .setMinInterval(Const.REQUEST_MIN_INTERVAL)
                .want(RespSuccess.class)
                .post(getString(R.string.action_send_validate_email), new ReqEmpty());
    }

    @Override
    public void addMenuItems(List<MenuItem> menuItems) {
        // Adds a close icon on the left; onMenuItemClick2 matches it by its drawable id.
        menuItems.add(new MenuItem(MenuItem.Area.LEFT, MenuItem.Type.ICON, R.drawable.menu_close));
    }

    @Override
    public void onMenuItemClick2(MenuItem item) {
        super.onMenuItemClick2(item);
        if (item.resId == R.drawable.menu_close) {
            finish();
        }
    }

    static final int CODE_TOO_FREQUENT = 0;

}
