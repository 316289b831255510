/*
 * Builds the text for an app-server error. Code 403 gets a fixed title with text from the server
 * response or a formatted fallback. Other codes are matched against JSON entries in a string-array
 * resource.
 */
package com.netease.urs.android.accountmanager.tools.http.error.ui.creator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorUserMessage;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorUserMessageCreator;

import org.json.JSONObject;

import ray.toolkit.pocketx.tool.json.LiteJson;

public class AppSvrErrorUserMessageCreator implements ErrorUserMessageCreator<AppSvrError> {
  @Override
  @NonNull
  public ErrorUserMessage create(@NonNull Context context, int resId, @NonNull AppSvrError error) {
    ErrorUserMessage msg = null;

    switch (error.getCode()) {
      // This case returns at once and ignores resId. A response of {"text":"X"} gives content X.
      // Otherwise the code formats msg_token_invalid with the stored account's display name, or an
      // empty name if no account is found, and appends [403].
      case 403: {
        AccountManager accountManager = AccountManager.getInstance();
        Account account = accountManager.findAccountBySsn(error.getAccountSSN());
        String text = parseText(error.getRawResponse());
        if (TextUtils.isEmpty(text)) {
          text = String.format(
              "%s[%d]"
              , context.getString(R.string.msg_token_invalid, account != null ? account.getDisplayUsername() : "")
              , error.getCode()
          );
        }
        msg = new ErrorUserMessage(error.getCode(), "帐号已失效", text);
        return msg;
      }
    }

    if (resId != 0) {
      String[] appErrors = context.getResources().getStringArray(resId);
      for (String ae : appErrors) {
        try {
          // Each entry gets its code appended before the comparison. The first entry whose code
          // equals the error's code wins; non-matching entries are reset to null, and unparsable
          // ones are skipped.
          msg = LiteJson.fromJson(ae, ErrorUserMessage.class);
          if (msg != null) {
            msg.appendErrorCode();
            if (msg.getCode() == error.getCode()) {
              break;
            }
            msg = null;
          }
        } catch (Exception ignored) {
        }
      }
    }
    // With no match, the error's own message is used if non-empty; otherwise the default HTTP-code
    // string is used with the code in brackets.
    if (msg == null) {
      msg = new ErrorUserMessage(error.getCode(), "", TextUtils.isEmpty(error.getMessage())
          ? String.format("%s[%d]", context.getString(R.string.error_default_http_code_error), error.getCode())
          : error.getMessage());
    }
    return msg;
  }

  /**
   * Returns null when the response is not a JSON object, or when its text field is missing or JSON
   * null.
   */
  public static String parseText(String rawResponse) {
    String text = null;
    try {
      JSONObject obj = new JSONObject(rawResponse);
      if (!obj.isNull("text")) {
        text = obj.optString("text");
      }
    } catch (Exception ex) {
    }
    return text;
  }
}
