package com.netease.nis.bugrpt;

import android.content.Context;

import com.netease.nis.bugrpt.user.UserStrategy;

import java.util.LinkedList;

/**
 * Stand-in for the NIS crash-reporting SDK (no registry serves it): it keeps the strategy and the
 * last breadcrumbs in memory and reports nothing.
 */
public class CrashHandler {

    private static UserStrategy strategy;
    private static final LinkedList<String> breadcrumbs = new LinkedList<>();

    public static void init(Context context, UserStrategy userStrategy) {
        strategy = userStrategy;
    }

    public static synchronized void leaveBreadcrumb(String breadcrumb) {
        breadcrumbs.add(breadcrumb);
        while (strategy != null && breadcrumbs.size() > strategy.getBreadcrumbCount()) {
            breadcrumbs.removeFirst();
        }
    }
}
