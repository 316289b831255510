/*
 * Finds the text for a generic HTTP error by scanning JSON entries in a string-array resource for
 * the error's code. An entry with code 0 serves as the default.
 */
package com.netease.urs.android.accountmanager.tools.http.error.ui.creator;

import android.content.Context;
import android.support.annotation.NonNull;

import com.netease.am.expose.URSException;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorUserMessage;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorUserMessageCreator;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.json.LiteJson;

/**
 * 默认错误信息文案创建
 */
public class DefaultErrorUserMessageCreator<T extends URSException> implements ErrorUserMessageCreator<T> {
  @Override
  @NonNull
  public ErrorUserMessage create(@NonNull Context context, int resId, @NonNull T error) {
    // A null context falls back to the application context. If that is also null, a fixed message
    // with the code is returned without reading any resources.
    if (context == null) context = ApplicationManager.getApplicationContext();
    if (context == null) {
      return new ErrorUserMessage(error.getCode(), "", String.format("%s[%d]", "程序出错，请稍后重试", error.getCode()));
    }

    ErrorUserMessage msg = null;
    ErrorUserMessage defMsg = null;
    if (resId != 0) {
      String[] appErrors = context.getResources().getStringArray(resId);
      for (String ae : appErrors) {
        try {
          msg = LiteJson.fromJson(ae, ErrorUserMessage.class);
          if (msg != null) {
            msg.appendErrorCode();
            // Each code-0 entry seen before the loop stops overwrites defMsg, so the last one
            // wins. Because its code is not positive, appendErrorCode leaves it without a suffix.
            if (msg.getCode() == 0) {
              defMsg = msg;
            }
            if (msg.getCode() == error.getCode()) {
              break;
            }
            msg = null;
          }
        } catch (Exception ignored) {
        }
      }
    }

    // Example: with entries for codes 0 and 7 and an error with code 9, the code-0 entry is
    // returned and still carries code 0.
    if (msg == null) {
      if (defMsg == null) {
        msg = new ErrorUserMessage(
            error.getCode()
            , ""
            , context.getString(R.string.error_format_common, error.getCode()));
      } else {
        msg = defMsg;
      }
    }
    return msg;
  }
}
