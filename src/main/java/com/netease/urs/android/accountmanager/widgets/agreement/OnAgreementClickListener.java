/*
 * Callback that receives an agreement's title, its URL and a checked flag.
 */
package com.netease.urs.android.accountmanager.widgets.agreement;

public interface OnAgreementClickListener {
    void onAgreementClick(String title, String url, boolean checked);
}
