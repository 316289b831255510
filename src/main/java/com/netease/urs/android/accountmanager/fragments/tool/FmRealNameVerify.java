/*
 * Collects an ID number and a real name, validates them, and passes them as "_IK_ARG1" and
 * "_IK_ARG2" to FmRealNameVerifyConfirm. A RealNameRationaleDialog is shown each time the view is
 * created.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.widgets.XEditView;

import ray.toolkit.pocketx.tool.Androids;

/**
 * 实名信息填写
 *
 */
public class FmRealNameVerify extends ThemeFragment implements View.OnClickListener {

    private XEditView idInput, nameInput;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fm_realname_verify, container, false);

        idInput = (XEditView) layout.findViewById(R.id.input_id);
        nameInput = (XEditView) layout.findViewById(R.id.input_realname);
        // Hides the keyboard for the name field when the view is built.
        nameInput.hideKeyboard();

        // Only the action button is wired to onClick.
        Androids.setOnClickListener(layout, this, R.id.action);

        return layout;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_realname_verify);
    }

    @Override
    public void onClick(View v) {
        String id = idInput.getText().toString();
        String realName = nameInput.getText().toString();

        // The ID is checked first, so only one error shows at a time. The name must have at least
        // 2 characters; for example, a one-character name fails here.
        if (!AppUtils.isIdCardNumber(id)) {
            idInput.showError(getString(R.string.error_id_number), true);
        } else if (TextUtils.isEmpty(realName) || realName.length() < 2) {
            nameInput.showError(getString(R.string.error_realname), true);
        } else {
            Intent i = new Intent(getActivity(), FmRealNameVerifyConfirm.class);
            i.putExtra("_IK_ARG1", id);
            i.putExtra("_IK_ARG2", realName);
            startFragment(i);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shown on every onViewCreated call, so rebuilding the view shows the dialog again.
        Dialog dialog = new RealNameRationaleDialog(getContext());
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getParentFragment();
            }
        });
        dialog.show();
    }
}
