/*
 * Test screen for custom widgets. onCreate starts two progress spinners and wires the progress
 * button to this activity, whose onClick opens an OK/Cancel dialog. The OK handler flips
 * progressToggled and, when the clicked view is a ProgressButton, shows or hides its progress
 * using the new value. The menu hooks only forward to ThemeActivity and print a trace line.
 */
package com.netease.urs.android.accountmanager.test;

import android.os.Bundle;
import android.view.View;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.ThemeActivity;
import com.netease.urs.android.accountmanager.widgets.MenuItem;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;
import com.rey.material.widget.ProgressView;

import java.util.List;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

public class WidgetActivity extends ThemeActivity implements View.OnClickListener
{
    ProgressButton progressButton;
    boolean progressToggled;
    ProgressView progressView;
    ProgressView progressViewSecond;

    @Override
    public void addMenuItems(List<MenuItem> menuItems)
    {
        super.addMenuItems(menuItems);
        System.out.println("addMenuItem");
    }

    @Override
    public void onClick(View view)
    {
        new DialogBuilder(this).setTitle("Title").setMessage("Hello World!").addPositiveButton("OK", new DialogBuilder.OnClickListener()
        {

            @Override
            public boolean onClick(View v, DialogBuilder dialog)
            {
                if (v instanceof ProgressButton)
                {
                    ProgressButton btn = (ProgressButton) v;
                    // ^= true flips the flag and yields the new value. Successive OK clicks
                    // therefore pass true, false, true, and so on, starting from true.
                    btn.setProgressVisible(progressToggled ^= true);
                }

                return true;
            }
        }).addNegativeButton("Cancel", null).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget);
        // The title bar holds a view with the id progress too, so the button is looked up in this
        // screen's own content.
        View content = (View) findViewById(R.id.progress_view).getParent();

        Androids.setOnClickListener(content, this, R.id.progress);

        // Looked up inside content for the same reason as the listener above, so the title bar's
        // view with this id is not the one returned.
        progressButton = (ProgressButton) content.findViewById(R.id.progress);
        progressView = (ProgressView) findViewById(R.id.progress_view);
        progressViewSecond = (ProgressView) findViewById(R.id.progress_view1);
        // Both spinners are started here, and nothing in this class stops them.
        progressView.start();
        progressViewSecond.start();
    }

    @Override
    public void onMenuItemClick2(MenuItem menuItem)
    {
        super.onMenuItemClick2(menuItem);
        System.out.println("onMenuClick");
    }

    @Override
    public String getTitleText()
    {
        return "Widget";
    }
}
