/*
 * Builds the error dialog for app-server errors and picks its buttons by error code. The unlock
 * and appeal dialogs open a MASCHelper module, a token error can offer rebinding the stored
 * account, and other codes get one confirm button. Close and confirm buttons report
 * CLOSE_BY_BUTTON, and cancelling reports CLOSE_BY_CANCEL, both to the listener held by the base
 * class.
 */
package com.netease.urs.android.accountmanager.tools.http.error.ui.creator;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.MASCHelper;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorUserMessageFactory;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreator;

import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

public class AppSvrErrorDialogCreator extends HttpErrorDialogCreator<AppSvrError> {

  public AppSvrErrorDialogCreator(@NonNull AppFragment fragment, @NonNull AppSvrError ex) {
    super(fragment, ex);
  }

  /**
   * Shared by every close or confirm button here. It keeps the error it was built with and reports
   * that error as a button close.
   */
  private class OnClickCloseListener implements DialogBuilder.OnClickListener {
    private AppSvrError error;

    OnClickCloseListener(AppSvrError ex) {
      this.error = ex;
    }

    @Override
    public boolean onClick(View v, DialogBuilder dialogBuilder) {
      notifyDialogClosed(error, OnDialogCloseListener.CLOSE_BY_BUTTON);
      return false;
    }
  }

  @Override
  @NonNull
  public Dialog createDialog() {
    final AppSvrError error = getError();
    // The message comes from ErrorUserMessageFactory, which routes an AppSvrError to
    // AppSvrErrorUserMessageCreator, so the title and content already reflect the code.
    DialogBuilder builder = buildDialog(ErrorUserMessageFactory.createMessage(getActivity(), error));
    Dialog dialog;

    // Codes outside the three cases fall to the default branch, which has only a confirm button.
    switch (error.getCode()) {
      case AppSvrAccountError.MOBILE_ACCOUNT_LOCKED_WHILE_LOGIN:
        dialog = createUnlockDialog(builder, error);
        break;
      case AppSvrAccountError.MOBILE_ACCOUNT_FROZEN:
        dialog = createAppealDialog(builder, error);
        break;
      case AppSvrAccountError.TOKEN_INVALD:
        dialog = createAccountDialog(builder, error);
        break;
      default:
        dialog = builder
            .addPositiveButton(getString2(R.string.confirm), new OnClickCloseListener(error))
            .create();
    }

    if (listener != null) {
      // The callback reads the listener field when the cancel happens. It sends the error captured
      // above with CLOSE_BY_CANCEL.
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          listener.onDialogClosed(error, OnDialogCloseListener.CLOSE_BY_CANCEL);
        }
      });
    }
    return dialog;
  }

  /**
   * The close button reports to the listener. The unlock button instead opens the MASCHelper
   * module with the key offAccountUnlock and does not notify the listener.
   */
  private Dialog createUnlockDialog(DialogBuilder builder, AppSvrError ex) {
    return builder
        .addNegativeButton(getString2(R.string.close), new OnClickCloseListener(ex))
        .addPositiveButton(getString2(R.string.text_unlock_myself), new DialogBuilder.OnClickListener() {
          @Override
          public boolean onClick(View v, DialogBuilder dialogBuilder) {
            MASCHelper.openMascModuleWithToken(getFragment(), "offAccountUnlock", false);
            return false;

          }
        })
        .create();
  }

  private Dialog createAccountDialog(DialogBuilder builder, AppSvrError error) {
    AccountManager accountManager = AccountManager.getInstance();
    // Looks up a locally stored account by the error's SSN; a null result means no rebind button
    // is added.
    final Account account = accountManager.findAccountBySsn(error.getAccountSSN());
    builder
        .setName(error.getAccountSSN())
        .addNegativeButton(getString2(R.string.close), new OnClickCloseListener(error));
    if (account != null) {
      // The found account is captured as final so the click can post a REBIND_ACCOUNT event
      // carrying it. This button does not notify the close listener.
      builder.addPositiveButton(getString2(R.string.text_rebind_account), new DialogBuilder.OnClickListener() {
        @Override
        public boolean onClick(View v, DialogBuilder dialogBuilder) {
          AppUtils.postEvent(new CommonEvent(AppEvent.REBIND_ACCOUNT, account));
          return false;
        }
      });
    }
    return builder.create();
  }

  /**
   * Same layout as the unlock dialog, except that the positive button opens the module keyed
   * offAccountAppeal.
   */
  private Dialog createAppealDialog(DialogBuilder builder, AppSvrError error) {
    return builder
        .addNegativeButton(getString2(R.string.close), new OnClickCloseListener(error))
        .addPositiveButton(getString2(R.string.text_help_appeal), new DialogBuilder.OnClickListener() {
          @Override
          public boolean onClick(View v, DialogBuilder dialogBuilder) {
            MASCHelper.openMascModuleWithToken(getFragment(), "offAccountAppeal", false);
            return false;
          }
        })
        .create();
  }
}
