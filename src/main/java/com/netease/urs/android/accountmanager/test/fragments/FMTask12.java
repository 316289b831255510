/*
 * Test task that opens FMTask13 as soon as it is created, so reaching this fragment leads on to
 * FMTask13 with no click. Its clicks only reach TestFragment, and onBackPress returns false.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.netease.urs.android.accountmanager.OnBackPressListener;

public class FMTask12 extends TestFragment implements OnBackPressListener
{

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getActivity(), FMTask13.class);

        startFragment(intent);
    }

    @Override
    public boolean onBackPress()
    {
        return false;
    }
}
