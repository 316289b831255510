/*
 * Test task with two buttons. test_btn posts the string "Hello" on the app's default event bus and
 * finishes, and a registered FMTask13 answers that event by finishing too. test_btn1 opens
 * FmTask31 in a new task.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.content.Intent;
import android.view.View;

import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.R;

public class FmTask22 extends TestFragment
{
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.test_btn:
                App.getDefaultEventBus().post("Hello");
                finish();
                break;
            case R.id.test_btn1:
                Intent intent = new Intent(getActivity(), FmTask31.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startFragment(intent);
                break;
        }
    }
}
