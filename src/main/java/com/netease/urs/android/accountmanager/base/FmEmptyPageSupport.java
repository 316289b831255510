/*
 * Base page that stacks a subclass's content view over an empty-page view inside one FrameLayout
 * built by the final createView. Subclasses switch between them explicitly: showContent hides the
 * empty view and shows content; showEmpty shows a message with a single action button and hides
 * content. The button's tag holds a ClickAction, which decides on click whether the page closes or
 * the abstract reload runs. Both fields are set in createView, so these methods must not run
 * before it.
 */
package com.netease.urs.android.accountmanager.base;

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

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.widgets.ProgressButton;

/**
 * 所有子类显示空页面的基础页面。需要显式调用 {@code #showContent()} 显示内容页面，
 * {@code #showEmptyResult()} 显示空结果，{@code #showEmpty(String,ClickAction)} 显示空页面
 */
public abstract class FmEmptyPageSupport extends AccountErrorCloseFragment {

  /**
   * Passed as the title to the empty view, which hides the title row whenever the title is empty.
   */
  final String placeholder = "";// 空页面标题placeholder
  private EmptyViewManager emptyViewManager;
  private View contentView;

  /**
   * 空页面进行操作
   * 
   */
  public enum ClickAction {
    /**
     * Each action carries the string id used as the button text.
     */
    CLOSE_PAGE(R.string.text_close),
    RELOAD(R.string.text_reload);

    int textResId;

    ClickAction(int textResId) {
      this.textResId = textResId;
    }
  }

  /**
   * 隐藏空页面，显示内容页面
   * 
   */
  public void showContent() {
    emptyViewManager.hide();
    contentView.setVisibility(View.VISIBLE);
  }

  /**
   * 结果为空
   * 
   */
  public void showEmptyResult() {
    // Shows the standard empty-result message with a button that closes the page.
    showEmpty(getString(R.string.text_empty_list_result), ClickAction.CLOSE_PAGE);
  }

  @Override
  public final View createView(LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // 构建空页面
    FrameLayout layout =
        (FrameLayout) inflater.inflate(R.layout.fm_empty_page_support,
            container, false);
    emptyViewManager = new EmptyViewManager(layout);

    // 构建内容页面
    contentView =
        createContentView(inflater, container, savedInstanceState);
    FrameLayout.LayoutParams flp =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
    // Added last, so the content is drawn above the empty view in the frame.
    layout.addView(contentView, flp);

    return layout;
  }

  /**
   * 显示空内容需要点击按钮操作
   */
  public void showEmpty(String message, ClickAction clickAction) {
    // setAction updates the tag the click listener reads, so the button's behavior follows the
    // last action shown.
    emptyViewManager.show(placeholder, message, clickAction);
    contentView.setVisibility(View.GONE);
  }

  /**
   * 重新加载
   */
  public abstract void reload();

  @NonNull
  public abstract View createContentView(LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

  /**
   * Holds the empty-page views and keeps the button text and tag in step with one ClickAction.
   */
  private class EmptyViewManager {

    View rootView;

    ImageView iconView;

    TextView titleView;

    TextView messageView;

    ProgressButton actionButton;

    EmptyViewManager(View root) {
      rootView =
          root.findViewById(R.id.empty_view);
      iconView =
          (ImageView) root.findViewById(R.id.ic_empty);
      titleView =
          (TextView) root.findViewById(R.id.tv_empty_title);
      messageView =
          (TextView) root.findViewById(R.id.tv_empty_msg);
      actionButton =
          (ProgressButton) root.findViewById(R.id.action_empty);

      // 设置默认点击事件
      setAction(ClickAction.RELOAD);
      // The click dispatches on the button's tag, which setAction always sets to a ClickAction;
      // RELOAD calls the fragment's abstract reload.
      actionButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          ClickAction action = (ClickAction) v.getTag();
          switch (action) {
            case CLOSE_PAGE:
              closePage();
              break;
            case RELOAD:
              reload();
              break;
            default:
              break;
          }

        }
      });
    }

    void hide() {
      rootView.setVisibility(View.GONE);
    }

    void show(String title, String msg, ClickAction clickAction) {
      rootView.setVisibility(View.VISIBLE);
      // Empty title or message rows are hidden rather than shown blank.
      titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
      messageView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
      titleView.setText(title);
      messageView.setText(msg);

      // 设置点击事件
      setAction(clickAction);
    }

    void setAction(ClickAction action) {
      actionButton.setText(action.textResId);
      actionButton.setTag(action);

    }
  }
}
