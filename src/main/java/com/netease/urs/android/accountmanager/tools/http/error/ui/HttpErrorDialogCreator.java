/*
 * Base for building and showing an error dialog for one exception inside an AppFragment's
 * activity. Subclasses implement createDialog, usually starting from buildDialog with a message
 * from ErrorUserMessageFactory and then adding buttons; show creates the dialog and displays it.
 * Button and cancel handlers report back through notifyDialogClosed to an optional
 * OnDialogCloseListener. DefaultOnDialogCloseImpl turns the close of an account error into a call
 * on the fragment.
 */
package com.netease.urs.android.accountmanager.tools.http.error.ui;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.am.expose.URSException;
import com.netease.urs.android.accountmanager.base.AppActivity;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * Http异常对话框创建
 */
public abstract class HttpErrorDialogCreator<E extends URSException> {
  private AppFragment fragment;
  private AppActivity activity;
  private E error;

  /**
   * The activity is read from the fragment once, here, so buildDialog uses the activity the
   * fragment had when this object was constructed.
   */
  public HttpErrorDialogCreator(@NonNull AppFragment fragment, @NonNull E ex) {
    this.fragment = fragment;
    this.activity = fragment.getAppActivity();
    this.error = ex;
  }

  /**
   * 获取字符串
   *
   * @param resId 文案资源Id
   */
  public String getString2(int resId) {
    // Resolves the string through the application context rather than the activity, so it does not
    // depend on the fragment's state.
    return ApplicationManager.getApplicationContext().getString(resId);
  }

  /**
   * Each call builds a fresh dialog through createDialog; nothing is cached.
   */
  public void show() {
    final Dialog dlg = createDialog();
    dlg.show();
  }

  public AppActivity getActivity() {
    return activity;
  }

  public E getError() {
    return error;
  }

  public AppFragment getFragment() {
    return fragment;
  }

  /**
   * Set it before show: AppSvrErrorDialogCreator attaches its cancel callback only if a listener
   * exists when the dialog is built.
   */
  protected OnDialogCloseListener listener;

  /**
   * 设置对话框关闭监听
   *
   * @param l 监听
   */
  public HttpErrorDialogCreator<E> setDialogCloseListener(OnDialogCloseListener l) {
    this.listener = l;
    return this;
  }

  /**
   * Without a listener this does nothing, and the close code is dropped.
   */
  protected void notifyDialogClosed(URSException ex, int closeCode) {
    if (listener != null) {
      listener.onDialogClosed(ex, closeCode);
    }
  }

  /**
   * 对话框关闭监听器
   */
  public interface OnDialogCloseListener {
    /**
     * 按钮关闭
     */
    int CLOSE_BY_BUTTON = 1;
    /**
     * 取消关闭
     */
    int CLOSE_BY_CANCEL = 2;

    /**
     * 对话框消失监听
     */
    void onDialogClosed(URSException ex, int closeCode);
  }

  /**
   * 对话框关闭[默认]实现
   */
  public static class DefaultOnDialogCloseImpl implements OnDialogCloseListener {
    private AppFragment fragment;

    public DefaultOnDialogCloseImpl(@NonNull AppFragment fragment) {
      this.fragment = fragment;
    }

    /**
     * Only an AppSvrAccountError reaches handleAccountError, and it does so for both defined close
     * codes, button or cancel.
     */
    @Override
    public void onDialogClosed(URSException ex, int closeCode) {
      if (ex instanceof AppSvrAccountError//账号
          && (closeCode == OnDialogCloseListener.CLOSE_BY_BUTTON
          || closeCode == OnDialogCloseListener.CLOSE_BY_CANCEL)) {
        fragment.handleAccountError();
      }
    }
  }

  /**
   * @return 创建对话框
   */
  @NonNull
  public abstract Dialog createDialog();

  @NonNull
  protected DialogBuilder buildDialog(@NonNull ErrorUserMessage msg) {
    DialogBuilder builder = new DialogBuilder(getActivity());
    if (!TextUtils.isEmpty(msg.getTitle())) builder.setTitle(msg.getTitle());
    if (!TextUtils.isEmpty(msg.getContent())) builder.setMessage(msg.getContent());
    return builder;
  }
}
