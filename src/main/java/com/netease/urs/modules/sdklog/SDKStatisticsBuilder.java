/*
 * Collects the fields of one SDK statistics event through chained setters and, in `report`, copies
 * them into an `SDKLogInfo` that it hands to the log module held by the service keeper. Nothing is
 * stored or sent until `report` (or its aliases `submit`/`upload`) is called. The error code
 * starts at 200 unless a setter or an attached `URSException` changes it. Every method after
 * `report` forwards to one of the builder's own setters or factories under another name.
 */
package com.netease.urs.modules.sdklog;

import android.text.TextUtils;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.ServiceController;
import com.netease.urs.err.URSException;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK统计到服务端的日志
 *
 */

public class SDKStatisticsBuilder {
  /*
   * 业务字段
   */
  private final String eventTypeCode; // 指代事件编码
  private String function; // 当前函数名
  private String ssn; // 登陆流水号
  /**
   * Stays 200 unless `setErrorCode` or an attached `URSException` replaces it.
   */
  private Integer errorCode = 200; // 错误码:成功的时候
  private String msg; // 错误信息
  private Throwable throwable; // 异常堆栈
  private String loginType;//登录类型
    private String originType;

  /**
   * Extra key/value pairs copied into the log record by `addParameters`; keys are unique, so a
   * repeated key keeps the last value.
   */
  private final Map<String, Object> parameters = new HashMap<>(); //扩展参数

  private SDKStatisticsBuilder(String eventTypeCode) {
    this.eventTypeCode = eventTypeCode;
  }

  /**
   * The event code is fixed at construction; no setter can change it later.
   */
  public static SDKStatisticsBuilder create(String eventTypeCode) {
    return new SDKStatisticsBuilder(eventTypeCode);
  }

  /**
   * 设置方法名
   */
  public SDKStatisticsBuilder setFunction(String function) {
    this.function = function;
    return this;
  }

  /**
   * loginType
   *
   * @param loginType loginType
   * @return builder
   */
  public SDKStatisticsBuilder setLoginType(String loginType) {
    this.loginType = loginType;
    return this;
  }

  /**
   * msg
   *
   * @param msg msg
   * @return builder
   */
  public SDKStatisticsBuilder setMsg(String msg) {
    this.msg = msg;
    return this;
  }

    /**
     *
     * @param originType 设置执行逻辑的类型
     * @return builder
     */
    public SDKStatisticsBuilder setOriginType(String originType) {
        this.originType = originType;
        return this;
    }

  /**
   * 设置业务流水号
   */
  public SDKStatisticsBuilder setSsn(String ssn) {
    this.ssn = ssn;
    return this;
  }

  /**
   * 针对SDK运行出现异常
   */
  public static SDKStatisticsBuilder forException() {
    return new SDKStatisticsBuilder("URS_EXCEPTION");
  }

  /**
   * 针对接口运行结果为URSException
   */
  public SDKStatisticsBuilder setUrsException(URSException exception) {
    // Overwrites both code and message, so a `setMsg` made before this call is lost, while one
    // made after it wins.
    if (exception != null) {
      this.errorCode = exception.code;
      this.msg = exception.msg;
    }
    return this;
  }

  public SDKStatisticsBuilder setErrorCode(Integer errorCode){
    this.errorCode = errorCode;
    return this;
  }

  public SDKStatisticsBuilder setThrowable(Throwable throwable) {
    this.throwable = throwable;
    // Only `URSException` carries a code and message into the builder; other throwables set just
    // the stack trace and leave `errorCode` at its current value.
    if (throwable instanceof URSException) {
      setUrsException((URSException) throwable);
    }
    return this;
  }

  /**
   * 存储扩展字段
   */
  public SDKStatisticsBuilder putParameter(String key, Object value) {
    // Keys that are null or empty are ignored; null values are stored as given.
    if (!TextUtils.isEmpty(key)) {
      parameters.put(key, value);
    }
    return this;
  }

  /**
   * 存储扩展字段
   */
  public SDKStatisticsBuilder putAllParameters(Map<String, Object> parameters) {
    // Entries overwrite existing keys of the same name; a null or empty map changes nothing.
    if (parameters != null && parameters.size() != 0) {
      this.parameters.putAll(parameters);
    }
    return this;
  }

  public SDKStatisticsBuilder setResult(Object result) {
    // Stored under the "result" key, so a later `putParameter("result", …)` replaces it; a null
    // result leaves any earlier value in place.
    if (result != null) {
      this.parameters.put("result", result);
    }
    return this;
  }

  /**
   * 最终上传，并执行日志记录
   */
  public void report(IServiceKeeperMaster serviceKeeper) {
    // With no service keeper, or with no log module registered under `sdkLogModuleSuid`, the event
    // is silently dropped.
    if (serviceKeeper == null) {
      return;
    }
    // Built at call time from the builder's current fields, so calling `report` twice logs two
    // separate records with whatever the fields hold at each call.
    SDKLogInfo sdkLogInfo = new SDKLogInfo(eventTypeCode).setSsn(ssn).
        setErrorCode(errorCode).setMsg(msg).setFunction(function)
        .setStackTrace(throwable).addParameters(parameters).
            setLoginType(loginType).setOriginType(originType);

    // 借助sdkLogService实现日志存储和上报
    ISDKLogModule sdkLogService = serviceKeeper.obtainProxyOrNull(ServiceController.Service.sdkLogModuleSuid);
    if (sdkLogService != null) {
      sdkLogService.log(sdkLogInfo);
    }
  }

  // The names the callers use for the builder's methods.

  public static SDKStatisticsBuilder create() { return forException(); }
  /**
   * Like `create()` and `newInstance()`, this returns an exception event, not a blank builder.
   */
  public static SDKStatisticsBuilder newBuilder() { return forException(); }
  public static SDKStatisticsBuilder newInstance() { return forException(); }
  public static SDKStatisticsBuilder event(String eventTypeCode) { return create(eventTypeCode); }

  /**
   * `account`, `setAccount` and `setUsername` all write the serial-number field used by `setSsn`.
   */
  public SDKStatisticsBuilder account(String account) { return setSsn(account); }
  public SDKStatisticsBuilder setAccount(String account) { return setSsn(account); }
  public SDKStatisticsBuilder setUsername(String username) { return setSsn(username); }

  public SDKStatisticsBuilder param(String key, Object value) { return putParameter(key, value); }
  public SDKStatisticsBuilder put(String key, Object value) { return putParameter(key, value); }
  public SDKStatisticsBuilder addParam(String key, Object value) { return putParameter(key, value); }
  public SDKStatisticsBuilder extra(String key, Object value) { return putParameter(key, value); }
  public SDKStatisticsBuilder putExtra(String key, Object value) { return putParameter(key, value); }
  public SDKStatisticsBuilder extras(Map<String, Object> parameters) { return putAllParameters(parameters); }
  /**
   * Stores the value under the fixed key "extra".
   */
  public SDKStatisticsBuilder extra(Object value) { return putParameter("extra", value); }
  public SDKStatisticsBuilder url(String url) { return putParameter("url", url); }
  public SDKStatisticsBuilder channel(String channel) { return putParameter("channel", channel); }
  public SDKStatisticsBuilder accessToken(Object accessToken) { return putParameter("accessToken", accessToken); }
  public SDKStatisticsBuilder oauthToken(Object oauthToken) { return putParameter("oauthToken", oauthToken); }
  public SDKStatisticsBuilder smsType(String smsType) { return putParameter("smsType", smsType); }
  public SDKStatisticsBuilder setSmsType(String smsType) { return putParameter("smsType", smsType); }
  /**
   * Writes the "smsType" parameter, while `setType` below sets the login type.
   */
  public SDKStatisticsBuilder type(String smsType) { return putParameter("smsType", smsType); }

  public SDKStatisticsBuilder error(Throwable throwable) { return setThrowable(throwable); }
  public SDKStatisticsBuilder withError(Throwable throwable) { return setThrowable(throwable); }
  public SDKStatisticsBuilder throwable(Throwable throwable) { return setThrowable(throwable); }
  public SDKStatisticsBuilder withThrowable(Throwable throwable) { return setThrowable(throwable); }
  public SDKStatisticsBuilder setException(Throwable throwable) { return setThrowable(throwable); }

  public SDKStatisticsBuilder errorCode(Integer errorCode) { return setErrorCode(errorCode); }
  public SDKStatisticsBuilder setCode(Integer errorCode) { return setErrorCode(errorCode); }
  public SDKStatisticsBuilder code(Integer errorCode) { return setErrorCode(errorCode); }

  public SDKStatisticsBuilder errorMsg(String msg) { return setMsg(msg); }
  public SDKStatisticsBuilder withMessage(String msg) { return setMsg(msg); }
  public SDKStatisticsBuilder setMessage(String msg) { return setMsg(msg); }
  public SDKStatisticsBuilder message(String msg) { return setMsg(msg); }
  public SDKStatisticsBuilder setDescription(String msg) { return setMsg(msg); }

  public SDKStatisticsBuilder loginType(String loginType) { return setLoginType(loginType); }
  public SDKStatisticsBuilder setType(String loginType) { return setLoginType(loginType); }
  public SDKStatisticsBuilder result(Object result) { return setResult(result); }
  /**
   * Sets the function name field.
   */
  public SDKStatisticsBuilder location(String function) { return setFunction(function); }

  /**
   * Both `submit` and `upload` are plain aliases of `report`.
   */
  public void submit(IServiceKeeperMaster serviceKeeper) { report(serviceKeeper); }
  public void upload(IServiceKeeperMaster serviceKeeper) { report(serviceKeeper); }
}
