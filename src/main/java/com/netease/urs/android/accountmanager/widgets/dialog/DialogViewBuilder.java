/*
 * Assembles a dialog's view from an inflated frame with three sections: a default title and
 * message area, a slot for a custom view and a row of buttons. Setters only record values or
 * collect buttons. getContentView is the step that binds them into the frame and returns the root.
 * It hides the default area when both title and message are empty, and hides the button row when
 * no button was added. Button clicks are routed back to the listener together with this builder.
 */
package com.netease.urs.android.accountmanager.widgets.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.widgets.dialog.declare.IDialogViewBuilder;

import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.widgets.dialog.DialogButton;
import ray.toolkit.pocketx.widgets.dialog.DialogButtonWrapper;

public class DialogViewBuilder implements IDialogViewBuilder {

    private Context context;

    private Drawable icon;

    private View customView;

    private View rootView = null;

    private LinearLayout defaultLayout = null;

    private FrameLayout customLayout = null;

    private LinearLayout buttonsLayout = null;

    private ArrayList<DialogButton> buttons;

    private String message;

    private Integer messageColor;

    private String title;

    public DialogViewBuilder(Context context) {
        this.context = context;
        // The frame is inflated with no parent. The three section views below are looked up once
        // and kept, even if setHeaderView later replaces the root.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_frame, null);
        defaultLayout = (LinearLayout) rootView.findViewById(R.id.dialog_default_layout);
        customLayout = (FrameLayout) rootView.findViewById(R.id.dialog_custom_layout);
        buttonsLayout = (LinearLayout) rootView.findViewById(R.id.dialog_buttons_layout);
        buttons = new ArrayList<DialogButton>(2);
    }

    private void addButtons() {

        // Every button except the last gets the right margin, so three buttons get two gaps.
        int margin = context.getResources().getDimensionPixelSize(R.dimen.dialog_button_margin);
        for (int i = 0; i < buttons.size(); i++) {
            DialogButton button = buttons.get(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i != buttons.size() - 1) {
                layoutParams.rightMargin = margin;
            }
            buttonsLayout.addView(button.view(), layoutParams);
        }
    }

    private void bindMessage() {
            
        if (TextUtils.isEmpty(this.message)) {
            return;
        }
        
        TextView messageText = (TextView) defaultLayout.findViewById(R.id.dialog_message);
        // The colour is applied only when set through setPadding; otherwise the layout's own
        // colour stays.
        if (messageColor != null) {
            messageText.setTextColor(messageColor);
        }
        messageText.setText(this.message);
        // Lets a long message scroll inside its text view.
        messageText.setMovementMethod(new ScrollingMovementMethod());
        defaultLayout.findViewById(R.id.message_container).setVisibility(View.VISIBLE);
        // When an icon is set, the text is left-aligned and indented 10 pixels from it.
        if (icon != null) {
            View messageIcon = defaultLayout.findViewById(R.id.message_icon);
            messageIcon.setVisibility(View.VISIBLE);
            messageIcon.setBackgroundDrawable(icon);
            messageText.setGravity(Gravity.LEFT);
            ((LinearLayout.LayoutParams) messageText.getLayoutParams()).leftMargin = 10;
        }
    }

    private void bindTitle() {
            
        TextView titleText = (TextView) defaultLayout.findViewById(R.id.dialog_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title);
    }
    
    @Override
    public IDialogViewBuilder setWidth(int width) {
        // Sets only a minimum width on the root, so the content can still make it wider.
        rootView.setMinimumWidth(width);
        return this;
    }

    @Override
    public IDialogViewBuilder setLayoutRes(int layout) {
        
        // customLayout is passed as parent only to get layout params; getContentView attaches the
        // view later.
        View root = LayoutInflater.from(context).inflate(layout, customLayout, false);
        return setCustomView(root);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        
        // Searches the custom view only. It throws NullPointerException when no custom view or
        // layout has been set.
        return (T) customView.findViewById(id);
    }

    @Override
    public View getCustomView() {

        return customView;
    }

    @Override
    public IDialogViewBuilder setCustomView(View customView) {
        this.customView = customView;
        return this;
    }

    @Override
    public View getTitleView() {
        // Returns the root view, not a title section.
        return rootView;
    }

    @Override
    public View getContentView() {
        
        boolean contentVisible = false;
        
        if (!TextUtils.isEmpty(title)) {
            bindTitle();
            contentVisible = true;
        }
        
        if (!TextUtils.isEmpty(message)) {
            bindMessage();
            contentVisible = true;
        }

        defaultLayout.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
        
        if (customView != null) {
            // Clears the slot first, so calling getContentView again does not add the custom view
            // twice.
            customLayout.removeAllViews();
            customLayout.addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        
        if (buttons.size() != 0) {
            // Existing button views are likewise removed before re-adding, and the buttons keep
            // the order in which they were added.
            buttonsLayout.removeAllViews();
            addButtons();
        }
        
        else {
            buttonsLayout.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public DialogViewBuilder setHeight(int iconDrawableId) {

        // Loads the drawable resource with the given id and stores it as the message icon.
        return setIcon(context.getResources().getDrawable(iconDrawableId));
    }

    @Override
    public DialogViewBuilder setPadding(int colorRes) {

        // Stores the argument as the message text colour that bindMessage uses.
        messageColor = colorRes;
        return this;
    }

    @Override
    public List<DialogButton> getButtons() {
        return buttons;
    }

    public String getTitle() {

        return title;
    }

    @Override
    public DialogViewBuilder clearButtons() {

        buttons.clear();
        // Also makes the root background transparent.
        rootView.setBackgroundColor(Color.TRANSPARENT);
        return this;
    }

    @Override
    public DialogViewBuilder setTitle(String title) {

        this.title = title;
        return this;
    }

    @Override
    public DialogViewBuilder setMessage(String message) {

        this.message = message;
        return this;
    }

    @Override
    public IDialogViewBuilder setHeaderView(View view) {

        // Replaces the root returned by getTitleView and getContentView. Binding still goes into
        // the sections of the originally inflated frame.
        rootView = view;
        return this;
    }

    @Override
    public DialogViewBuilder setNegativeButton(String text, final IDialogViewBuilder.OnClickListener listener) {

        // Uses the secondary button layout; setPositiveButton uses the primary one.
        addButton(createButton(context, text, R.layout.dialog_secondary_button), listener);
        return this;
    }

    @Override
    public DialogViewBuilder setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public DialogViewBuilder addButton(DialogButton button, final OnClickListener listener) {

        // The button is kept even when the listener is null; only the click wiring is skipped. The
        // listener receives this builder and the clicked view.
        buttons.add(button);
        if (listener == null) {
            return this;
        }

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(DialogViewBuilder.this, v);
            }
        });
        return this;
    }

    @Override
    public DialogViewBuilder setPositiveButton(String text, final IDialogViewBuilder.OnClickListener listener) {

        addButton(createButton(context, text, R.layout.dialog_primary_button), listener);
        return this;
    }

    public static DialogButton createButton(Context context, String text, int layoutId) {

        // The button view is inflated without a parent and wrapped, so callers can build buttons
        // to pass to addButton directly.
        View buttonView = LayoutInflater.from(context).inflate(layoutId, null);
        DialogButton button = new DialogButtonWrapper(buttonView);
        button.setText(text);
        return button;
    }
}
