/*
 * Test task that starts FMTask11 in a new task, passing the value from FragmentNav.getTaskId for
 * this fragment under "_IK_ARG1". Results it gets back are forwarded to TestFragment.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.content.Intent;
import android.view.View;

import com.netease.urs.android.accountmanager.FragmentNav;

public class FMTask03 extends TestFragment
{
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Object data)
    {
        super.onFragmentResult(requestCode, resultCode, data);
        Object[] logArgs = {requestCode, resultCode, data};
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        Intent intent = new Intent(getActivity(), FMTask11.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("_IK_ARG1", FragmentNav.getTaskId(this));
        startFragment(intent);
    }
}
