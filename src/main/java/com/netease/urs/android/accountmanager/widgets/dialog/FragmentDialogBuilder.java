/*
 * Builds a dialog shown inside a fragment by combining two pieces: a FragmentDialog that owns
 * window-level settings (cancelable, theme, animation, dismiss and show listeners) and a
 * DialogViewBuilder that assembles the content (title, message, icon, buttons, custom layout).
 * Each setter forwards to one of the two and returns this, so calls can be chained. Content
 * setters must run before create(), which copies the assembled content view into the dialog.
 * Button listeners are wrapped so the dialog is dismissed according to each listener's return
 * value.
 */
package com.netease.urs.android.accountmanager.widgets.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.widgets.dialog.declare.IDialog;
import com.netease.urs.android.accountmanager.widgets.dialog.declare.IDialogBuilder;
import com.netease.urs.android.accountmanager.widgets.dialog.declare.IDialogViewBuilder;

import java.util.List;

import ray.toolkit.pocketx.widgets.dialog.DialogButton;

public class FragmentDialogBuilder implements IDialogBuilder, IDialogViewBuilder {
    private Context context;
    private IDialog dialog;
    private IDialogViewBuilder viewBuilder;

    /**
     * Uses the style resource R.style.FragmentDialog when no style is given.
     */
    public FragmentDialogBuilder(FragmentDialogManager manager) {
        this(manager, R.style.FragmentDialog);
    }

    /**
     * The context, the dialog and the view builder all come from the manager's fragment, so that
     * fragment must already be attached when this runs, or getContext() has nothing to give.
     */
    public FragmentDialogBuilder(FragmentDialogManager manager, int style) {
        this.context = manager.getFragment().getContext();
        this.dialog = new FragmentDialog(manager, style);
        this.viewBuilder = new DialogViewBuilder(manager.getFragment().getContext());
    }

    @Override
    public FragmentDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    @Override
    public FragmentDialogBuilder setOnDissmissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDissmissListener(listener);
        return this;
    }

    @Override
    public IDialog show() {
        return this.create().show();
    }

    @Override
    public IDialog create() {
        dialog.setContentView(this.getContentView());
        return this.dialog;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public FragmentDialogBuilder setWidth(int width) {
        viewBuilder.setWidth(width);
        return this;
    }

    @Override
    public FragmentDialogBuilder setHeight(int height) {
        viewBuilder.setHeight(height);
        return this;
    }

    @Override
    public FragmentDialogBuilder setPadding(int padding) {
        viewBuilder.setPadding(padding);
        return this;
    }

    @Override
    public FragmentDialogBuilder setMessage(String message) {
        viewBuilder.setMessage(message);
        return this;
    }

    @Override
    public FragmentDialogBuilder setIcon(Drawable icon) {
        viewBuilder.setIcon(icon);
        return this;
    }

    @Override
    public FragmentDialogBuilder setCustomView(View view) {
        viewBuilder.setCustomView(view);
        return this;
    }

    @Override
    public FragmentDialogBuilder setTitle(String title) {
        viewBuilder.setTitle(title);
        return this;
    }

    @Override
    public FragmentDialogBuilder setLayoutRes(int layoutRes) {
        viewBuilder.setLayoutRes(layoutRes);
        return this;
    }

    @Override
    public FragmentDialogBuilder addButton(DialogButton button, OnClickListener listener) {
        // The listener is wrapped so that the dialog is dismissed according to what the listener
        // returns; see InnerButtonClickImpl.
        viewBuilder.addButton(button, new InnerButtonClickImpl(listener));
        return this;
    }

    @Override
    public FragmentDialogBuilder clearButtons() {
        viewBuilder.clearButtons();
        return this;
    }

    @Override
    public FragmentDialogBuilder setTheme(int theme) {
        dialog.setTheme(theme);
        return this;
    }

    @Override
    public FragmentDialogBuilder setHeaderView(View view) {
        viewBuilder.setHeaderView(view);
        return this;
    }

    @Override
    public View getTitleView() {
        return viewBuilder.getTitleView();
    }

    @Override
    public FragmentDialogBuilder setPositiveButton(String text, OnClickListener listener) {
        viewBuilder.setPositiveButton(text, new InnerButtonClickImpl(listener));
        return this;
    }

    @Override
    public FragmentDialogBuilder setNegativeButton(String text, OnClickListener listener) {
        viewBuilder.setNegativeButton(text, new InnerButtonClickImpl(listener));
        return this;
    }

    @Override
    public List<DialogButton> getButtons() {
        return viewBuilder.getButtons();
    }

    @Override
    public View getContentView() {
        return viewBuilder.getContentView();
    }

    @Override
    public View getCustomView() {
        return viewBuilder.getCustomView();
    }

    @Override
    public IDialogBuilder addShowListener(IDialog.onDialogShowListener listener) {
        dialog.addShowListener(listener);
        return this;
    }

    @Override
    public FragmentDialogBuilder setAnimationStyle(int animationStyle) {
        dialog.setAnimationStyle(animationStyle);
        return this;
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return viewBuilder.findViewById(id);
    }

    /**
     * Decides dismissal here, on behalf of the caller's listener. A null listener always
     * dismisses. Otherwise the dialog is dismissed only when the listener returns DISMISS, so
     * returning KEEP leaves it open, for example for input checks.
     */
    private class InnerButtonClickImpl implements OnClickListener {
        OnClickListener listener;

        InnerButtonClickImpl(OnClickListener listener) {
            this.listener = listener;
        }

        @Override public int onClick(IDialogViewBuilder builder, View view) {
            if(listener == null) {
                dialog.dismiss();
            } else {
                if(listener.onClick(builder, view) == DISMISS) {
                    dialog.dismiss();
                }
            }
            // Returns DISMISS in every case, whatever the inner listener returned, because the
            // dismiss decision has already been made above.
            return DISMISS;
        }
    }
}
