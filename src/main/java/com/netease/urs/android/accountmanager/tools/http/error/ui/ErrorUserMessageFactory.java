/*
 * Turns any URSException into an ErrorUserMessage by choosing a creator and a string-array
 * resource from the error's runtime type. The dialog creators and the toast fallback both read
 * their text from here. Types not handled here get a generic formatted string built from the error
 * code.
 */
package com.netease.urs.android.accountmanager.tools.http.error.ui;

import android.content.Context;
import android.support.annotation.NonNull;

import com.netease.am.expose.URSException;
import com.netease.am.http.refactor.error.local.ConnectError;
import com.netease.am.http.refactor.error.local.HttpIOError;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.creator.AppSvrErrorUserMessageCreator;
import com.netease.urs.android.accountmanager.tools.http.error.ui.creator.DefaultErrorUserMessageCreator;

/**
 * Http异常，文案展示代码
 */
public class ErrorUserMessageFactory {
  public static void init(Context context) {
    AppEnv.isDebugEnv();
  }

  @NonNull
  public static ErrorUserMessage createMessage(@NonNull Context context, @NonNull URSException error) {
    ErrorUserMessage msg;
    // The instanceof checks run in order, and the first match decides. Each branch passes the
    // array that the matching creator scans for an entry with the error's code.
    if (error instanceof AppSvrError) {
      msg = new AppSvrErrorUserMessageCreator().create(context, R.array.app_server_error, (AppSvrError) error);
    } else if (error instanceof ConnectError) {
      msg = new DefaultErrorUserMessageCreator<ConnectError>().create(context, R.array.http_connect_errors, (ConnectError) error);
    } else if (error instanceof HttpIOError) {
      msg = new DefaultErrorUserMessageCreator<HttpIOError>().create(context, R.array.http_io_errors, (HttpIOError) error);
    } else {
      // No array lookup happens here, so the title stays empty and only the code varies in the
      // text.
      msg = new ErrorUserMessage(error.getCode(), "", context.getString(R.string.error_format_common, error.getCode()));
    }
    return msg;
  }
}
