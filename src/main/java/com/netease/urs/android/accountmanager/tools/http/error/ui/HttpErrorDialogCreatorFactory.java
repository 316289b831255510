/*
 * Shows an HTTP error to the user: a dialog when the fragment is still alive, otherwise a short
 * toast with the same message text.
 */
package com.netease.urs.android.accountmanager.tools.http.error.ui;

import android.content.Context;

import com.netease.am.expose.URSException;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.creator.AppSvrErrorDialogCreator;
import com.netease.urs.android.accountmanager.tools.http.error.ui.creator.DefaultErrorDialogCreator;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.Androids;

/**
 * Http异常对话框
 */
public class HttpErrorDialogCreatorFactory {
  public static void show(AppFragment fragment, URSException error) {
    // A fragment that is no longer alive cannot host a dialog. The toast therefore uses the
    // application context and getDisplayMessage, which falls back to the title when the content is
    // empty.
    if (Androids.isFragmentAlive(fragment)) {
      HttpErrorDialogCreator
          <?> creator = createCreator(fragment, error);
      // No close listener is set on this path, so the dialog's close callbacks reach no one.
      creator.show();
    } else {
      Context context = ApplicationManager.getApplicationContext();
      String text = ErrorUserMessageFactory.createMessage(context, error).getDisplayMessage();
      Androids.shortToast(context, text);
    }
  }

  /**
   * 根据异常类型，创建对话框
   *
   * @param fragment 页面
   * @param error    异常
   * @return 创建对话框
   */
  public static HttpErrorDialogCreator createCreator(AppFragment fragment, URSException error) {
    // App-server errors get the code-specific dialogs; every other exception gets a single confirm
    // button.
    if (error instanceof AppSvrError) {
      return new AppSvrErrorDialogCreator(fragment, (AppSvrError) error);
    }
    return new DefaultErrorDialogCreator(fragment, error);
  }
}
