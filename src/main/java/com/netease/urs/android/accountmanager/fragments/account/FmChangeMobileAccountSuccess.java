/*
 * Reuses the mobile-change success screen for the mobile-account flow, with its own title and a
 * subtitle saying the change is being verified. launch places the response under "_IK_ARG1" and
 * applies the flags the caller passes. On back, the screen first returns navigation to
 * FmOldMobileAccountInput when that page is still on the stack, and then lets the parent handle
 * the press.
 */
package com.netease.urs.android.accountmanager.fragments.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.OnBackPressListener;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.fragments.tool.FmChangeMobileSuccess;
import com.netease.urs.android.accountmanager.library.RespChangeMobile;

public class FmChangeMobileAccountSuccess extends FmChangeMobileSuccess implements OnBackPressListener, View.OnClickListener {
    public static void launch(AppFragment from, @NonNull RespChangeMobile realName, int flags) {
        Intent intent = new Intent(from.getAppActivity(), FmChangeMobileAccountSuccess.class);
        intent.putExtra("_IK_ARG1", realName);
        intent.setFlags(flags);
        from.startFragment(intent);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_change_mobile_account);
    }

    @Override
    public boolean onBackPress() {
        if (getFragmentNav() != null) {
            // Looks for the first page of the change flow; when it is absent, only the parent's
            // back handling runs.
            AppFragment fragment = getFragmentNav().findFragment(FmOldMobileAccountInput.class);
            if (fragment != null) {
                getFragmentNav().backTo(fragment, false);
            }
        }
        return super.onBackPress();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView subTitle = (TextView) view.findViewById(R.id.tv_subtitle);
        // Runs after super.onViewCreated so this text replaces whatever subtitle the parent set.
        subTitle.setText(R.string.msg_change_mobile_account_verifying);
    }
}
