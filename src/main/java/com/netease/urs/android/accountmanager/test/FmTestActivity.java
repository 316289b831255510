/*
 * Test activity whose default intent targets FMTask11 from the test fragments package, so
 * launching the activity opens that class.
 */
package com.netease.urs.android.accountmanager.test;

import android.content.Intent;

import com.netease.urs.android.accountmanager.AppActivity;
import com.netease.urs.android.accountmanager.test.fragments.FMTask11;

public class FmTestActivity extends AppActivity {

    @Override
    public Intent getDefaultIntent() {
        return new Intent(this, FMTask11.class);
    }
}
