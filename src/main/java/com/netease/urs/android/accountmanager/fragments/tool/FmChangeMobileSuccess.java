/*
 * Result page after a safe-mobile change request. When the "_IK_ARG1" argument holds a valid reply
 * that needs audit, it shows an HTML prompt with the reply's cancel content and cancel number
 * colored blue. Otherwise it hides that prompt and sets the subtitle to the success message. A
 * real-name prompt appears when the current account has none, and both the action button and the
 * back press close the page.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.OnBackPressListener;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.RespChangeMobile;

import ray.toolkit.pocketx.tool.Androids;

/**
 * 更改手机执行后跳转到的页面
 */
public class FmChangeMobileSuccess extends ThemeFragment implements OnBackPressListener, View.OnClickListener {

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_change_mobile_success, container, false);

        TextView promptView = (TextView) view.findViewById(R.id.tv_prompt);
        RespChangeMobile changeMobile = (RespChangeMobile) getArguments().getSerializable("_IK_ARG1");
        // A missing or invalid reply falls into the plain success branch.
        if (changeMobile != null && changeMobile.valid() && changeMobile.needAudit()) {//需要审核的信息
            // The two colored strings fill the format's placeholders in order before HTML parsing.
            String content = String.format(getString(R.string.format_tip_cancel_mobile_change), Androids.colorText(changeMobile.cancelUpContent, "#1E88E5"), Androids.colorText(changeMobile.cancelUpNumber, "#1E88E5"));
            promptView.setText(Html.fromHtml(content));
        } else {
            promptView.setVisibility(View.GONE);
            //修改副标题
            ((TextView) view.findViewById(R.id.tv_subtitle)).setText(R.string.msg_change_mobile_success);
        }

        view.findViewById(R.id.action).setOnClickListener(this);

        if (AccountManager.getCurrentAccount() != null && !AccountManager.getCurrentAccount().hasRealNameSet()) {
            view.findViewById(R.id.tv_prompt_set_realname).setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_change_mobile);
    }

    @Override
    public boolean onBackPress() {
        closePage();
        // Returns true so the back press counts as handled once the page is closed.
        return true;
    }

    @Override
    public void onClick(View v) {
        onBackPress();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
