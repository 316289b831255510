/*
 * Gate activity for pattern-code verification: it closes at once when no pattern code is stored,
 * and when launched with action 1, which StartupActivity sends, it also initializes push before
 * verification continues.
 */
package com.netease.urs.android.accountmanager.activity;

import android.content.Intent;
import android.os.Bundle;

import com.netease.urs.android.accountmanager.MIPushManager;
import com.netease.urs.android.accountmanager.base.AppActivity;
import com.netease.urs.android.accountmanager.fragments.FmPatternCodeVerify;
import com.netease.urs.android.accountmanager.tools.PatternCodeManager;

public class PatternVerifyActivity extends AppActivity{

    @Override
    public Intent createDefaultIntent(){
        // The default target is the verification fragment marked with action 2, so it is told
        // apart from the startup launch, which uses 1.
        Intent mIntent = new Intent(getApplicationContext(), FmPatternCodeVerify.class);
        mIntent.putExtra("_IK_PATTERN_VERIFIED_ACTION", 2);
        return mIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Finishing before any UI work means a launch without a stored pattern simply disappears.
        if(!PatternCodeManager.getInstance().hasPatternCode()){
            finish();
            return;
        }
        if(getIntent().getIntExtra("_IK_PATTERN_VERIFIED_ACTION", - 1) == 1){
            MIPushManager.initialize(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }
}
