/*
 * Test screen for loading buttons: clicking lb1 or lb2 shows or hides that button's progress. The
 * action view is registered too but matches no case in onClick, so its clicks do nothing.
 * MyRunnable waits five seconds on whatever thread runs it, then reads whether its fragment is
 * still added or detached.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.widgets.LoadingButton;
import com.rey.material.widget.ProgressView;

import ray.toolkit.pocketx.tool.Androids;

public class FmProgress extends ThemeFragment implements View.OnClickListener
{
    private static class MyRunnable implements Runnable
    {
        Fragment fragment;

        public MyRunnable(Fragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void run()
        {
            System.out.println("task start");
            try
            {
                // Blocks the running thread for 5000 ms. An interrupt only prints the stack, and
                // the checks below still run.
                Thread.sleep(5000);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            Object[] logArgs = {fragment.isAdded(), fragment.isDetached()};
            // Clearing the field drops this runnable's reference to the fragment once the check is
            // done.
            fragment = null;
        }
    }

    private ProgressView progressView;
    boolean progressVisible = false;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lb1:
            case R.id.lb2:
                // One flag serves both buttons, so each click sets the clicked button to the
                // opposite of the last value set on either. For example, lb1 shows its progress,
                // then a click on lb2 passes false to lb2.
                progressVisible = (progressVisible ^= true);
                LoadingButton button = (LoadingButton) v;
                button.setProgressVisible(progressVisible);
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        System.out.println("onDestory");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.tfm_progress, container, false);
        progressView = ((ProgressView) v.findViewById(R.id.pb_pv));

        Androids.setOnClickListener(v, this, R.id.action, R.id.lb1, R.id.lb2);
        return v;
    }
}
