/*
 * Form for adding or updating the emergency mobile. The user types a number and picks a remark
 * from a RemarkSelector overlay; the finish button validates both and sends a
 * ReqSetEmergentMobile, and on success FmSetEmgMobileSuccess opens. The isUpdate flag is read from
 * the arguments in onCreate and passed to the request. The chosen remark is kept as remarkView's
 * tag, separate from its padded display text. The selector is created in onCreate, but its
 * callback uses remarkView and mobileInput, which are only assigned in onViewCreated. Back presses
 * close an open selector before leaving the page.
 */
package com.netease.urs.android.accountmanager.fragments.emgmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.am.expose.Progress;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.FragmentHttpCallback;
import com.netease.urs.android.accountmanager.OnBackPressListener;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.req.ReqSetEmergentMobile;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import ray.toolkit.pocketx.tool.Androids;

public class FmSetEmgMobile extends ThemeFragment implements OnBackPressListener {

    /**
     * Argument key for the update flag. When it is absent, onCreate's default of false makes the
     * request an add.
     */
    static final String IK_IS_UPDATE = "_IK_ARG1";

    private TextView remarkView;
    private XEditView mobileInput;

    private boolean isUpdate;
    private RemarkSelector remarkSelector;

    @Override
    public String getTitleText() {
        return getString(R.string.title_emergent_mobile);
    }

    @Override
    public boolean onBackPress() {
        // The back press is consumed while the overlay is showing, so back closes the remark list
        // instead of leaving the page.
        if (remarkSelector.isShowing()) {
            remarkSelector.hide();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        isUpdate = bundle.getBoolean(IK_IS_UPDATE, false);
        remarkSelector = new RemarkSelector(getAppActivity(), new RemarkSelector.OnRemarkSelectListener() {
            @Override
            public void onRemarkSelected(int position, String remark) {
                // The displayed text is padded with a full-width space on each side. The raw
                // remark goes into the tag, which the finish handler reads.
                remarkView.setText("　" + remark + "　");
                remarkView.setTag(remark);
                // Clears any earlier error on the input, such as the missing-remark message, once
                // a remark is chosen.
                mobileInput.clearError();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mobileInput = (XEditView) view.findViewById(R.id.et_emg_mobile);
        final TextView tvPrompt = (TextView) view.findViewById(R.id.tv_prompt);
        // The prompt is HTML built from the account's display mobile and a red-colored warning
        // phrase.
        tvPrompt.setText(Html.fromHtml(String.format(getString(R.string.format_prompt_add_emergent_mobile),
                AccountManager.getCurrentAccount().getDisplayMobile(),
                Androids.colorText("请谨慎填写", "#c14434")
        )));
        view.findViewById(R.id.layout_mark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndShowSelector();
            }
        });
        remarkView = (TextView) view.findViewById(R.id.tv_remark);
        view.findViewById(R.id.action_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mobile = mobileInput.getText().toString();
                // A null tag means no remark has been picked yet. It becomes an empty string,
                // which submit rejects.
                final String remark = remarkView.getTag() == null ? "" : remarkView.getTag().toString();
                // The finish button itself is cast to Progress and used as the request's progress
                // indicator, so that view must implement Progress.
                submit((Progress) v, mobile, remark);
            }
        });
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fm_add_emg_mobile, container, false);
    }

    private void hideKeyboardAndShowSelector() {
        // The keyboard is hidden first so it does not cover the overlay's list.
        final View editInput = mobileInput.getInputView();
        Androids.hideKeyBoard(editInput);
        remarkSelector.show();
    }

    private void submit(final Progress loadIcon, final String mobile, final String remark) {
        String message = null;
        // The number is checked before the remark. If both are bad, only the invalid-mobile
        // message appears; once the number passes, an empty remark gives the missing-remark
        // message.
        if (!AppUtils.isPhoneNumber(null, mobile)) {
            message = getString(R.string.error_invalid_mobile);
        } else if (TextUtils.isEmpty(remark)) {
            message = "请选择一个备注";
        }
        if (message != null) {
            // Both errors are shown on the mobile input, and no request is sent.
            mobileInput.showError(message, true);
            return;
        }
        // The request carries the mobile, the remark and isUpdate. setMinInterval applies
        // Const.REQUEST_MIN_INTERVAL to this request.
        Http.newAsyncBuilder(new FragmentHttpCallback(this) {
            @Override
            public void onSuccess(Object o, AsyncCommsBuilder commsBuilder, int errCode, Object extra) {
                //设置成功
                startFragment(new Intent(getAppActivity(), FmSetEmgMobileSuccess.class));
            }
        }).setProgress(loadIcon).setMinInterval(Const.REQUEST_MIN_INTERVAL).build().request(new ReqSetEmergentMobile(mobile, remark, isUpdate));
    }
}
