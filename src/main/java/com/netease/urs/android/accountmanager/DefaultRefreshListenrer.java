package com.netease.urs.android.accountmanager;

import android.widget.TextView;

import com.netease.urs.android.accountmanager.widgets.pull_to_refresh.PullToRefreshView;

/**
 * Mirrors pull-to-refresh progress on a title view: it fades the title in while dragging and
 * switches the text once the drag passes the release point.
 */
public class DefaultRefreshListenrer implements PullToRefreshView.OnRefreshListener {
    private TextView titleView;
    private String idleText;
    private String releaseText;
    private boolean dragTextShown;

    public DefaultRefreshListenrer(TextView titleView, String idleText, String releaseText) {
        this.titleView = titleView;
        this.idleText = idleText;
        this.releaseText = releaseText;
        // The idle text is shown from construction, before any drag event arrives.
        titleView.setText(idleText);
    }

    @Override
    public void onClosed() {
        titleView.setText(idleText);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDrag(float value) {
        // Progress in [0, 1) fades the title and restores the idle text. Reaching 1 or more sets full opacity and
        // switches to the release text, and the flag keeps that switch to once per crossing.
        if (value >= 0 && value < 1) {
            titleView.setAlpha(value);
            if (dragTextShown) {
                titleView.setText(idleText);
            }
            dragTextShown = false;
        } else {
            titleView.setAlpha(1);
            if (!dragTextShown) {
                titleView.setText(releaseText);
                dragTextShown = true;
            }
        }
    }
}
