/*
 * Shows a small loading dialog while a Progress task runs. The constructor fixes the width at
 * 80dp, loads the progress layout and sets the default loading text. onProgress shows the dialog
 * and keeps the returned handle, and onDone dismisses it.
 */
package com.netease.urs.android.accountmanager.widgets.dialog;

import android.widget.TextView;

import com.netease.am.expose.Progress;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.widgets.dialog.declare.IDialog;
import com.rey.material.util.ThemeUtil;

public class FragmentProgressDialog extends FragmentDialogBuilder implements Progress {
    private IDialog dialog2 = null;

    public FragmentProgressDialog(FragmentDialogManager manager) {
        super(manager);
        // setLayoutRes must run before setMessage, because the overridden setMessage looks up its
        // TextView in the custom view that this layout supplies.
        this.setWidth(ThemeUtil.dpToPx(getContext(), 80))
                .setLayoutRes(R.layout.dialog_progress);
        this.setMessage(getContext().getString(R.string.msg_loading));
    }

    @Override public void onProgress() {
        // The handle from the most recent show() is kept. onDone dismisses only that one.
        dialog2 = show();
    }

    /**
     * The dialog is dismissed whether or not the task succeeded. Nothing happens if onProgress was
     * never called.
     */
    @Override public void onDone(boolean success) {
        if(dialog2 != null) {
            dialog2.dismiss();
        }
    }

    /**
     * Writes the text into the layout's tv_msg TextView rather than the builder's message area, so
     * the custom view must contain a TextView with that id.
     */
    @Override public FragmentDialogBuilder setMessage(String message) {
        TextView textView = (TextView) getCustomView().findViewById(R.id.tv_msg);
        textView.setText(message);
        return this;
    }


}
