/*
 * Declares the window-level operations of a dialog on top of DialogInterface: content view,
 * gravity, theme, animation, cancelability and show/dismiss listeners. show() returns the dialog
 * itself so a call can be chained.
 */
package com.netease.urs.android.accountmanager.widgets.dialog.declare;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

public interface IDialog extends DialogInterface {
    void setCancelable(boolean cancelable);
    void setOnDissmissListener(DialogInterface.OnDismissListener listener);
    void setContentView(View view);
    void setContentView(View view, ViewGroup.LayoutParams params);
    IDialog show();
    void setGravity(int gravity);
    void setTheme(int theme);
    <T> T findViewById(int id);
    void addShowListener(onDialogShowListener showListener);
    void setAnimationStyle(int style);

    /**
     * Registered with addShowListener and handed the dialog that was shown.
     */
    interface onDialogShowListener {
        void onShow(IDialog dialog);
    }
}
