/*
 * Drives an error or empty placeholder inside a given root view. It finds an icon, a title, a
 * message and a ProgressButton retry button by id, and shows the root with the requested texts. It
 * also forwards Progress callbacks to the retry button so the button can show loading and
 * completion.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.am.expose.Progress;
import com.netease.urs.android.accountmanager.R;

/**
 * 视图帮助类
 * <strong>已废弃</strong>
 *
 */
@Deprecated
public class EmptyViewHelper implements Progress {

    private View rootView;
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private ProgressButton retryButton;

    /**
     * The root must contain the four ids looked up here; the retry button is cast to
     * ProgressButton and receives the listener straight away.
     */
    public EmptyViewHelper(@NonNull View root, View.OnClickListener retryListener) {
        this.rootView = root;
        iconView = (ImageView) rootView.findViewById(R.id.ic_empty);
        titleView = (TextView) rootView.findViewById(R.id.tv_error_title);
        messageView = (TextView) rootView.findViewById(R.id.tv_error_msg);
        retryButton = (ProgressButton) rootView.findViewById(R.id.action_retry);
        retryButton.setOnClickListener(retryListener);
    }

    public View getRetryButton() {
        return retryButton;
    }

    public void setRootVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    /**
     * Both Progress callbacks are delegated to the retry button unchanged.
     */
    @Override
    public void onDone(boolean success) {
        retryButton.onDone(success);
    }

    @Override
    public void onProgress() {
        retryButton.onProgress();
    }

    /**
     * 设置点击重新请求数据的事件
     *
     * @param l
     * @return
     */
    public EmptyViewHelper setRetryClickListener(View.OnClickListener l) {
        // Replaces the listener set in the constructor and returns this for chaining.
        retryButton.setOnClickListener(l);
        return this;
    }

    /**
     * 检查 empty view 是否可见
     *
     * @return
     */
    public boolean isRootVisible() {
        return this.rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * 展示一个空的错误提示页
     *
     * @param icon
     * @param title
     * @param msg
     */
    public void showError(int icon, String title, String msg) {
        // Icon ids of 0 or below leave the current image as it is, which is how showMessage keeps
        // whatever icon was shown before.
        if (icon > 0) {
            iconView.setImageResource(icon);
        }
        // An empty or null title or message hides its view rather than showing blank text.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(msg)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(msg);
        }
        // The root is shown last, after all texts are in place.
        this.setRootVisibility(View.VISIBLE);
    }

    /**
     * 展示一个不带图标的提示界面
     *
     * @param title
     * @param msg
     */
    public void showMessage(String title, String msg) {
        showError(0, title, msg);
    }

    /**
     * 设置重试按钮文字资源
     *
     * @param resource
     */
    public void setRetryText(@StringRes int resource) {
        // The resource id is also stored as the button's tag, and the text is resolved from it at
        // once.
        retryButton.setTag(resource);
        retryButton.setText(retryButton.getResources().getString(resource));
    }
}
