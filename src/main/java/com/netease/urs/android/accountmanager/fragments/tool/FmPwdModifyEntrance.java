/*
 * Entry page for password security. It shows an image, a heading and a tip chosen from the
 * selected account's password strength, and opens FmPwdModify when clicked. Any strength other
 * than 1, 2, 3 or 100 replaces the page with an error view. onCreate shows a forbidden error when
 * no user is logged in.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.constants.AccountConsts;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.widgets.ErrorPage;

/**
 * 密码安全设置入口
 */
public class FmPwdModifyEntrance extends ThemeFragment implements AccountConsts, View.OnClickListener {

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fm_password_config_entrance, container, false);

        int pwdStrength = AccountManager.getInstance().getSelectedAccount().getPwdStrength();

        // Zero starting values are never shown, because every unmatched strength returns the error
        // page first.
        int tipTextResource = 0, tipResource = 0, imgResource = 0;

        // 1：弱；2、3：强；100：需设置密码
        switch (pwdStrength) {
            case 1:
                tipTextResource = R.string.text_pwd_weak;
                tipResource = R.string.tip_pwd_weak;
                imgResource = R.drawable.ic_pwd_weak;
                layout.findViewById(R.id.action_secondary).setVisibility(View.GONE);
                break;
            case 2:
            case 3:
                tipTextResource = R.string.text_pwd_strong;
                tipResource = R.string.tip_pwd_strong;
                imgResource = R.drawable.ic_pwd_strong;
                layout.findViewById(R.id.action).setVisibility(View.GONE);
                break;
            case 100:
                tipTextResource = R.string.text_pwd_set;
                imgResource = R.drawable.ic_pwd_set;
                tipResource = R.string.tip_pwd_strong;
                layout.findViewById(R.id.action).setVisibility(View.GONE);
                break;
            default:
                // Any other strength shows the error page instead of the normal layout.
                return new ErrorPage(this, inflater, container).getView();
        }

        final TextView tipTextView = (TextView) layout.findViewById(R.id.tv_decor_text);
        final TextView tipView = (TextView) layout.findViewById(R.id.tv_decor_tip);
        final ImageView imageView = (ImageView) layout.findViewById(R.id.img_decor);

        imageView.setImageResource(imgResource);
        tipTextView.setText(tipTextResource);
        tipView.setText(tipResource);

        (pwdStrength == 1 ?
                layout.findViewById(R.id.action)
                : layout.findViewById(R.id.action_secondary)).setOnClickListener(this);

        return layout;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_pwd_secure);
    }

    @Override
    public void onClick(View v) {
        // Both buttons open FmPwdModify with no extras, so that page falls back to the current
        // account.
        Intent intent = new Intent(getActivity(), FmPwdModify.class);
        startFragment(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When no user is logged in, the forbidden error is shown; onCreate does not stop there.
        if (!AccountManager.getInstance().isLoggedIn()) {
            showForbiddenError();
        }
    }
}
