/*
 * Builds the fallback error dialog from the factory's message plus one confirm button that reports
 * CLOSE_BY_BUTTON to the close listener.
 */
package com.netease.urs.android.accountmanager.tools.http.error.ui.creator;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.View;

import com.netease.am.expose.URSException;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorUserMessageFactory;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreator;

import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

/**
 * 默认Http异常对话框
 */
public class DefaultErrorDialogCreator extends HttpErrorDialogCreator<URSException> {
  public DefaultErrorDialogCreator(@NonNull AppFragment fragment, @NonNull URSException error) {
    super(fragment, error);
  }

  @Override
  @NonNull
  public Dialog createDialog() {
    final URSException error = getError();
    // The activity serves as the context, and ErrorUserMessageFactory picks the text creator from
    // the error's runtime type.
    DialogBuilder builder = buildDialog(ErrorUserMessageFactory.createMessage(getActivity(), error));
    // No cancel callback is attached, so, unlike in AppSvrErrorDialogCreator, a cancel never
    // reaches the listener.
    builder.addPositiveButton(getString2(R.string.confirm), new DialogBuilder.OnClickListener() {
      @Override
      public boolean onClick(View v, DialogBuilder dialogBuilder) {
        notifyDialogClosed(error, OnDialogCloseListener.CLOSE_BY_BUTTON);
        return false;
      }
    });
    return builder.create();
  }
}
