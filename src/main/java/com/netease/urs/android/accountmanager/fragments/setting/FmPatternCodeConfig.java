/*
 * Lets the user choose to reset or remove the pattern lock. Either choice opens
 * FmPatternCodeVerify with back navigation allowed and an action code that travels with the
 * intent.
 */
package com.netease.urs.android.accountmanager.fragments.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.fragments.FmPatternCodeVerify;

import ray.toolkit.pocketx.tool.Androids;

/**
 * Description : 手势密码设置（重置、删除）
 */

public class FmPatternCodeConfig extends ThemeFragment implements View.OnClickListener {
    @Override
    public String getTitleText() {
        return getString(R.string.title_pattern_lock);
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateContentView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fm_pattern_lock_config, container, false);
        Androids.setOnClickListener(contentView, this, R.id.action_reset, R.id.action_rm);
        return contentView;
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this intent; only the action code extra differs.
        Intent intent = new Intent(getActivity(), FmPatternCodeVerify.class);
        intent.putExtra("_IK_ALLOW_BACK", true);
        switch (view.getId()) {
            case R.id.action_reset:
                // Reset sends 3 as _IK_PATTERN_VERIFIED_ACTION and removal sends 4.
                intent.putExtra("_IK_PATTERN_VERIFIED_ACTION", 3);
                break;
            case R.id.action_rm:
                intent.putExtra("_IK_PATTERN_VERIFIED_ACTION", 4);
                break;
            // Any other id still starts the verify screen, but with no action extra.
            default:
                break;
        }
        startFragment(intent);
    }
}
