/*
 * Wraps a subclass's content view in a frame that also holds an empty-state panel, and switches
 * between the two. createContentView is final: it inflates the frame, binds the panel through
 * EmptyViewHolder, then adds the view from createContentView2. showEmpty shows the panel with a
 * message and an EmptyAction and hides the content, and hideEmpty reverses that. The panel's
 * button either pops the fragment or calls onReload, depending on the action stored in its tag.
 */
package com.netease.urs.android.accountmanager.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.AccountErrorCloseFragment;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;

public abstract class FmEmptyPageSupport extends AccountErrorCloseFragment {
    final String defaultTitle = "";
    private EmptyViewHolder emptyHolder;
    private View contentView;

    @Override
    public final View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fm_empty_page_support, container, false);
        emptyHolder = new EmptyViewHolder(root);
        contentView = createContentView2(inflater, container, savedInstanceState);
        // The content is added after inflation, so it is the frame's last child and fills it.
        // showEmpty and hideEmpty depend on contentView and emptyHolder being set here, so they
        // must not run before the view is created.
        root.addView(contentView, new FrameLayout.LayoutParams(-1, -1));
        return root;
    }

    public void showEmptyResult() {
        String message = getString(R.string.text_empty_list_result);
        showEmpty(message, EmptyAction.CLOSE_PAGE);
    }

    public void showEmpty(String message, EmptyAction action) {
        // The title is always passed as an empty string, so showContent hides the title row and
        // only the message shows.
        emptyHolder.showContent("", message, action);
        contentView.setVisibility(View.GONE);
    }

    public void hideEmpty() {
        emptyHolder.hideContent();
        contentView.setVisibility(View.VISIBLE);
    }

    @NonNull
    public abstract View createContentView2(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public abstract void onReload();

    public enum EmptyAction {
        /**
         * Each action holds the string resource shown on the button. CLOSE_PAGE is used for empty
         * results, and RELOAD is the panel's state when it is first built.
         */
        CLOSE_PAGE(R.string.text_close), RELOAD(R.string.text_reload);
        int textRes;

        EmptyAction(int textRes) {
            this.textRes = textRes;
        }
    }

    class EmptyViewHolder {
        View rootView;
        ImageView iconView;
        TextView titleView;
        TextView messageView;
        ProgressButton actionButton;

        EmptyViewHolder(View view) {
            rootView = view.findViewById(R.id.empty_view);
            iconView = (ImageView) view.findViewById(R.id.ic_empty);
            titleView = (TextView) view.findViewById(R.id.tv_empty_title);
            messageView = (TextView) view.findViewById(R.id.tv_empty_msg);
            actionButton = (ProgressButton) view.findViewById(R.id.action_empty);

            // Setting an action here means the button tag is never null, so the switch in the
            // click listener always gets a value.
            setAction(EmptyAction.RELOAD);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmptyAction eaction = (EmptyAction) v.getTag();
                    switch (eaction) {
                        case CLOSE_PAGE:
                            popCurrentFragment();
                            break;
                        case RELOAD:
                            onReload();
                            break;
                    }
                }
            });
        }

        void hideContent() {
            rootView.setVisibility(View.GONE);
        }

        void showContent(String title, String msg, EmptyAction action) {
            rootView.setVisibility(View.VISIBLE);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            messageView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
            titleView.setText(title);
            messageView.setText(msg);
            setAction(action);
        }

        void setAction(EmptyAction action) {
            actionButton.setText(action.textRes);
            // The tag carries the action to the single click listener, so changing the action
            // needs no new listener.
            actionButton.setTag(action);
        }
    }
}
