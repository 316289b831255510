/*
 * Shows the account's existing emergency mobile, which is passed in the fragment arguments, and
 * offers three actions on it. Delete asks for confirmation, posts an empty request to the delete
 * endpoint and, on success, opens FmDeleteEmgMobileSuccess. Update opens FmSetEmgMobile with its
 * update flag set. Explain shows a dialog with the emergency-mobile message. If the argument is
 * missing, onViewCreated shows a toast and closes the page before any view is set up.
 */
package com.netease.urs.android.accountmanager.fragments.emgmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.FragmentHttpCallback;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.EmergentMobile;
import com.netease.urs.android.accountmanager.library.RespSuccess;
import com.netease.urs.android.accountmanager.library.req.ReqEmpty;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.ProgressDialog;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * 已有应急手机操作页
 */
public class FmEmgMobileAction extends ThemeFragment {

    private void openUpdate() {
        final Intent intent = new Intent(getAppActivity(), FmSetEmgMobile.class);
        // With this flag true, FmSetEmgMobile passes isUpdate=true into ReqSetEmergentMobile
        // instead of adding a new number.
        intent.putExtra(FmSetEmgMobile.IK_IS_UPDATE, true);
        startFragment(intent);
    }

    private void confirmDelete() {
        new DialogBuilder(getAppActivity())
                .setMessage("确定删除应急手机吗?")
                .addNegativeButton(getString(R.string.cancel), null)
                .addPositiveButton(getString(R.string.text_confirm), new DialogBuilder.OnClickListener() {
                    @Override
                    public boolean onClick(View view, DialogBuilder builder) {
                        // The callback is bound to this fragment and only overrides success. On
                        // success the delete success page is opened.
                        Http.newAsyncBuilder(new FragmentHttpCallback(FmEmgMobileAction.this) {
                            @Override
                            public void onSuccess(Object o, AsyncCommsBuilder commsBuilder, int i, Object o1) {
                                startFragment(new Intent(getAppActivity(), FmDeleteEmgMobileSuccess.class));
                            }
                        })
                                .setMinInterval(Const.REQUEST_MIN_INTERVAL)
                                .setProgress(new ProgressDialog(getAppActivity(), getString(R.string.msg_operating)))
                                .want(RespSuccess.class)
                                .post("/api/user/yd/deleteEmergentMobile", new ReqEmpty());
                        return false;
                    }
                })
                .show();
    }

    private void showExplain() {
        new DialogBuilder(getAppActivity())
                .setMessage(getString(R.string.msg_set_emergent_mobile_success))
                .addPositiveButton(getString(R.string.text_confirm), null)
                .show();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_emergent_mobile);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle bundle = getArguments();
        // The caller must store the EmergentMobile under its canonical class name, or
        // getParcelable returns null here.
        final String key = AppUtils.getCanonicalClassName(EmergentMobile.class);
        final EmergentMobile emergentMobile = bundle.getParcelable(key);
        // With no data, the page cannot show anything, so it toasts, finishes and returns before
        // touching any views.
        if (emergentMobile == null) {
            Androids.shortToast(getAppContext(), "数据异常");
            finish();
            return;
        }

        final TextView tvEmergentMobile = (TextView) view.findViewById(R.id.tv_emergent_mobile);
        // The format string takes the display mobile first and the remind tag second.
        tvEmergentMobile.setText(String.format(getString(R.string.format_binded_emergent_mobile), emergentMobile.getDisplayMobile(), emergentMobile.getRemindTag()));

        // One listener is registered for the three action ids, and the switch dispatches by the
        // clicked view's id.
        Androids.setOnClickListener(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.action_delete:
                        confirmDelete();
                        break;
                    case R.id.action_update:
                        openUpdate();
                        break;
                    case R.id.action_emgmobile_explain:
                        showExplain();
                        break;
                }
            }
        }, R.id.action_update, R.id.action_delete, R.id.action_emgmobile_explain);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final LayoutInflater mInflater = LayoutInflater.from(getAppContext());
        // attachToRoot is false, so the returned view is not yet added to container.
        return mInflater.inflate(R.layout.fm_emergent_mobile_action, container, false);
    }
}
