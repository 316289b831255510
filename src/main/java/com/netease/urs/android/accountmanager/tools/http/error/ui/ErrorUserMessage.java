/*
 * Holds one user-facing error text (code, title, content). It is filled either by the constructor
 * or from JSON keys of the same names, and it can append its code to the content.
 */
package com.netease.urs.android.accountmanager.tools.http.error.ui;

import android.text.TextUtils;

import ray.toolkit.pocketx.annotation.JsonKey;

/**
 * 异常提示文案
 */
public class ErrorUserMessage {
  @JsonKey("code")
  private int code = -1;
  @JsonKey("title")
  private String title;
  @JsonKey("content")
  private String content;

  /**
   * Appends the code in brackets at most once. For example, content "Timeout" with code 5 becomes
   * "Timeout[5]", and a second call stops because the text now ends with "]". Empty content, or a
   * code of zero or below (including the default -1), is left unchanged.
   */
  public void appendErrorCode() {
    if (TextUtils.isEmpty(content)) return;
    if (getCode() <= 0) return;
    if (content.endsWith("]")) return;

    content = String.format("%s[%d]", content, getCode());
  }

  public int getCode() {
    return code;
  }

  public String getContent() {
    return content;
  }

  /**
   * Prefers the content and falls back to the title, which may itself be null.
   */
  public String getDisplayMessage() {
    if (!TextUtils.isEmpty(content)) return getContent();
    return getTitle();
  }

  public String getTitle() {
    return title;
  }

  public ErrorUserMessage() {

  }

  /**
   * 构造文案
   *
   * @param code    错误码
   * @param title   标题
   * @param content 内容
   */
  public ErrorUserMessage(int code, String title, String content) {
    super();
    this.code = code;
    this.title = title;
    this.content = content;
  }
}
