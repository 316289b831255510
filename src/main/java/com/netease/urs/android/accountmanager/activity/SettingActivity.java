/*
 * Activity whose only job is to name FmSetting as the fragment its main intent opens.
 */
package com.netease.urs.android.accountmanager.activity;

import android.content.Intent;

import com.netease.urs.android.accountmanager.AppActivity;
import com.netease.urs.android.accountmanager.fragments.FmSetting;

public class SettingActivity extends AppActivity {

    @Override
    public Intent getMainIntent() {
        return new Intent(this, FmSetting.class);
    }
}
