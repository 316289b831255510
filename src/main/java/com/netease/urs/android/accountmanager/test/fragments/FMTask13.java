/*
 * Test task that listens on the event bus while alive and opens FmTask21 in a new task on click.
 * It registers in onCreate and unregisters in onDestroy, so events reach it only between those two
 * calls.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.netease.urs.android.accountmanager.tools.AppUtils;

import org.greenrobot.eventbus.Subscribe;

public class FMTask13 extends TestFragment
{
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        Intent intent = new Intent(getActivity(), FmTask21.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startFragment(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must stay paired with the unregister in onDestroy. Without that pairing, the bus would
        // keep this fragment and keep calling onEvent after it is destroyed.
        AppUtils.registerToBus(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AppUtils.unregisterFromBus(this);
    }

    /**
     * Any String event delivered while registered calls finish. FmTask22 and FmTask31 post
     * "Hello" on the default bus.
     */
    @Subscribe
    public void onEvent(String s)
    {
        finish();
    }
}
