package com.netease.urs.android.accountmanager.tools.http.error.ui;

import android.content.Context;
import android.support.annotation.NonNull;

import com.netease.am.expose.URSException;

/**
 * 异常信息文案创建类
 *
 * @param <T> 异常对象
 */
public interface ErrorUserMessageCreator<T extends URSException> {
  /**
   * 创建错误文案
   *
   * @param context       上下文
   * @param resId         包含错误文案的资源Id
   * @param ursError      错误对象
   * @return 错误文案对象
   */
  @NonNull
  ErrorUserMessage create(@NonNull Context context, int resId, @NonNull T ursError);
}
