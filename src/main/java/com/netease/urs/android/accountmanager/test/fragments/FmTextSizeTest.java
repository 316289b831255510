/*
 * Test screen that toasts the text size of each tapped sample in pixels and in dp, after a toast
 * of the wdp string on create.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;

import ray.toolkit.pocketx.tool.Androids;

public class FmTextSizeTest extends ThemeFragment implements View.OnClickListener
{
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        ViewGroup view = ((ViewGroup) inflater.inflate(R.layout.tfm_text_size, container, false));
        // Only the direct children of the root's first child get the listener, and onClick casts
        // each of them to TextView.
        ViewGroup checkContainer = ((ViewGroup) view.getChildAt(0));
        for (int i = 0; i < checkContainer.getChildCount(); i++)
        {
            checkContainer.getChildAt(i).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view)
    {
        float size = ((TextView) view).getPaint().getTextSize();
        // Divides pixels by the display density and rounds: 42 px at density 3.0 gives 14 dp.
        float daSize = Math.round(size / getResources().getDisplayMetrics().density);
        Androids.longToast(getAppActivity(), "Px:%s, Dp:%s", size, daSize);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Androids.longToast(getAppActivity(), getString(R.string.wdp));
    }
}
