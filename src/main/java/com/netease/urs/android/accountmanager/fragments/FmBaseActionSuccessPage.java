/*
 * Shows a generic success screen with an icon, a message, an optional sub-message and one action
 * button, each taken from an overridable hook that has a default. onViewCreated reads the hooks
 * once and binds them to the common success layout. Both the button and the back key close the
 * fragment unless a subclass overrides onActionClick.
 */
package com.netease.urs.android.accountmanager.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.ThemeFragment;
import com.netease.urs.android.accountmanager.SuccessPageContract;
import com.rey.material.widget.Button;

public abstract class FmBaseActionSuccessPage extends ThemeFragment implements SuccessPageContract {

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getAppContext()).inflate(R.layout.fm_common_success_page, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        ImageView iv = (ImageView) rootView.findViewById(R.id.ic_success);
        TextView tvMsg = (TextView) rootView.findViewById(R.id.tv_msg);
        TextView tvSubmsg = (TextView) rootView.findViewById(R.id.tv_submsg);
        Button actionBtn = (Button) rootView.findViewById(R.id.action);

        iv.setImageResource(getIconRes());
        tvMsg.setText(getMessage());
        // An empty or null sub-message hides its row with GONE so it takes no space; otherwise the
        // text is set and the row keeps the layout's own visibility.
        if (TextUtils.isEmpty(getSubMessage())) {
            tvSubmsg.setVisibility(View.GONE);
        } else {
            tvSubmsg.setText(getSubMessage());
        }
        actionBtn.setText(getButtonText());

        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClick(v);
            }
        });
    }

    protected int getIconRes() {
        return R.drawable.ic_op_success;
    }

    protected String getMessage() {
        return getString(R.string.msg_set_success);
    }

    protected String getSubMessage() {
        return "";
    }

    protected String getButtonText() {
        return getString(R.string.text_complete);
    }

    /**
     * By default the action only closes the page; subclasses override it to do something else.
     */
    protected void onActionClick(View actionView) {
        closeFragment();
    }

    @Override
    public boolean onBackPressed2() {
        closeFragment();
        return true;
    }
}
