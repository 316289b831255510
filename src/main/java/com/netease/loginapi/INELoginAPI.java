/*
 * Declares the login SDK contract. It defines integer result codes (success mostly 1xx, failure
 * mostly 4xx, network 5xx) and integer identifiers for third-party login ways and mobile intents.
 * It also declares request methods, most of which return an int. Several requests come as overload
 * families that add an SMS type, LoginOptions or a CaptchaListener. processAllError and
 * getApplicationContext are the exceptions that return a String and a Context.
 */
package com.netease.loginapi;

import android.app.Activity;
import android.content.Context;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.MobileRegisterInfo;
import com.netease.loginapi.expose.vo.MobileSecureCenterUrlConfig;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

/**
 * SDK接口
 * 
 */
public interface INELoginAPI {
	/**
	 * Login-way identifiers mostly lie between 0 and 29. ALIPAY_V2_LOGIN is 103, the same as
	 * HANDLER_REQUEST_SMS_LOGIN_SUCCESS, so a switch that mixed login ways and result codes would
	 * have a duplicate case label.
	 */
	int ALIPAY_FAST_LOGIN = 0;
	int ALIPAY_V2_LOGIN = 103;
	/**
	 * Result codes come in ERROR/SUCCESS pairs. In the earlier pairs the error is the success plus
	 * 300 (424 and 124, 405 and 105). Later pairs drift: AUTH_ALIPAY_V2 uses 437 and 134, and
	 * DEVICE_INFO_UPLOAD uses 504 and 142. Compare against the named constants rather than
	 * computing one from the other.
	 */
	int AQUIRE_WEB_TICKET_ERROR = 424;
	int AQUIRE_WEB_TICKET_SUCCESS = 124;
	int AUTH_ALIPAY_ERROR = 423;
	int AUTH_ALIPAY_SUCCESS = 123;
	int AUTH_ALIPAY_V2_ERROR = 437;
	int AUTH_ALIPAY_V2_SUCCESS = 134;
	int AUTH_QQ_ERROR = 421;
	int AUTH_QQ_SUCCESS = 121;
	int AUTH_QQ_UNIONID_ERROR = 436;
	int AUTH_QQ_UNIONID_SUCCESS = 133;
	int AUTH_SINAWB_ERROR = 422;
	int AUTH_SINAWB_SUCCESS = 122;
	int AUTH_WX_ERROR = 420;
	int AUTH_WX_SUCCESS = 120;
	int CONFIRM_SECOND_CHECK_ERROR = 443;
	int CONFIRM_SECOND_CHECK_SUCCESS = 140;
	int DEVICE_INFO_UPLOAD_ERROR = 504;
	int DEVICE_INFO_UPLOAD_SUCCESS = 142;
	int DOUBAN = 7;
	int EXCHANGE_TOKEN_ERROR = 438;
	int EXCHANGE_TOKEN_SUCCESS = 135;
	int GET_MASC_URL_ERROR = 440;
	int GET_MASC_URL_SUCCESS = 137;
	int HAIHANG = 11;
	int HANDLER_REQUEST_CHANGE_PASSWD_ERROR = 405;
	int HANDLER_REQUEST_CHANGE_PASSWD_SUCCESS = 105;
	int HANDLER_REQUEST_CHECK_TOKEN_ERROR = 407;
	int HANDLER_REQUEST_CHECK_TOKEN_SUCCESS = 107;
	int HANDLER_REQUEST_INIT_APP_ERROR = 401;
	int HANDLER_REQUEST_INIT_APP_SUCCESS = 101;
	int HANDLER_REQUEST_LOGOUT_ERROR = 408;
	int HANDLER_REQUEST_LOGOUT_SUCCESS = 108;
	int HANDLER_REQUEST_MOB_PWD_LOGIN_ERROR = 412;
	int HANDLER_REQUEST_MOB_PWD_LOGIN_SUCCESS = 112;
	int HANDLER_REQUEST_OAUTH_LOGIN_ERROR = 413;
	int HANDLER_REQUEST_OAUTH_LOGIN_SUCCESS = 113;
	int HANDLER_REQUEST_SET_PASSWD_ERROR = 404;
	int HANDLER_REQUEST_SET_PASSWD_SUCCESS = 104;
	int HANDLER_REQUEST_SMS_CODE_ERROR = 402;
	int HANDLER_REQUEST_SMS_CODE_SUCCESS = 102;
	int HANDLER_REQUEST_SMS_LOGIN_ERROR = 403;
	int HANDLER_REQUEST_SMS_LOGIN_SUCCESS = 103;
	int HANDLER_REQUEST_URS_LOGIN_ERROR = 406;
	int HANDLER_REQUEST_URS_LOGIN_SUCCESS = 106;
	/**
	 * The mobile intents 1 and 2 share their values with TENCENT_QQ and RENREN, so a value is only
	 * meaningful together with the field or parameter it came from.
	 */
	int INTENT_MOBILE_LOGIN = 1;
	int INTENT_MOBILE_REGISTER = 2;
	int MOBILE_LOGIN_ERROR = 416;
	int MOBILE_LOGIN_SUCCESS = 116;
	int MOBILE_REGISTER_ERROR = 429;
	int MOBILE_REGISTER_SUCCESS = 126;
	int MOBILE_VERTIFY_TOKEN_ERROR = 417;
	int MOBILE_VERTIFY_TOKEN_SUCCESS = 117;
	int NETEASE_YIXIN = 8;
	int NETEASE_YIXIN_PUBLIC = 9;
	/**
	 * These two network codes have no SUCCESS partner and sit outside the 4xx block of per-request
	 * errors.
	 */
	int NETWORK_EXCEPTION_ERROR = 502;
	int NO_NETWORK_ERROR = 501;
	int QIHU360 = 5;
	int QPAI = 16;
	int QQ_UNIONID = 29;
	int RENREN = 2;
	int SEND_SECOND_CHECK_VERIFY_CODE_ERROR = 442;
	int SEND_SECOND_CHECK_VERIFY_CODE_SUCCESS = 139;
	int SHUNWANG = 14;
	int SINA_WEIBO = 3;
	int SMS_CODE_AQUIRE_ERROR = 414;
	int SMS_CODE_AQUIRE_SUCCESS = 114;
	int SMS_CODE_FOR_MOBILE_REGISTER_ERROR = 428;
	int SMS_CODE_FOR_MOBILE_REGISTER_SUCCESS = 125;
	int SMS_CODE_FOR_REGISTER_EMAIL_USER_ERROR = 430;
	int SMS_CODE_FOR_REGISTER_EMAIL_USER_SUCCESS = 127;
	int SMS_CODE_VERTIFY_ERROR = 415;
	int SMS_CODE_VERTIFY_SUCCESS = 115;
	int TENCENT_QQ = 1;
	int TENCENT_WECHAT = 13;
	int TENCENT_WEIBO = 4;
	int TONGCHENG58 = 10;
	int TRY_GET_PHONE_NUMBER_ERROR = 441;
	int TRY_GET_PHONE_NUMBER_SUCCESS = 138;
	int YOUKU = 15;

	/**
	 * 初始化
	 * @return
	 */
	int requestInitMobApp();
	
	/**
	 * 获取短信验证码
	 * @param mobile
	 * @param config
	 * @return
	 */
	int aquireSmsCode(String mobile, URSCaptchaConfiguration config);

	/**
	 * Wider overloads put an SMS type before the number. The widest also takes a CaptchaListener
	 * alongside the captcha configuration.
	 */
	int aquireSmsCode(int smsType, String mobile, URSCaptchaConfiguration config);

	int aquireSmsCode(int smsType, String mobile, URSCaptchaConfiguration config, CaptchaListener listener);

	/**
	 * 校验短信验证码
	 * @param accountOrToken 账号或者token
	 * @param smsCode
	 * @param options
	 * @return
	 */

	int vertifySmsCode(String accountOrToken, String smsCode, LoginOptions options);
	
	/**
	 * URS账号登录
	 * @param account
	 * @param passWord
	 * @return
	 */

	int requestURSLogin(String account, String passWord, URSCaptchaConfiguration config);

	/**
	 * The URS login overloads differ in how options are passed: a boolean flag or a LoginOptions
	 * object. The last form also adds a CaptchaListener.
	 */
	int requestURSLogin(String account, String passWord, boolean loginOption, URSCaptchaConfiguration config);

	int requestURSLogin(String account, String passWord, LoginOptions options, URSCaptchaConfiguration config);

	int requestURSLogin(String account, String passWord, LoginOptions options, URSCaptchaConfiguration config, CaptchaListener listener);

	
	/**
	 * Unlike the request methods, this one returns a String. It receives the calling Activity, the
	 * API that failed, the current login way, the error code, the message and an extra object.
	 */
	String processAllError(Activity ctx,URSAPI urlConst,int currentNetwLogInWay,int errorCode,String msg,Object obj);
	
	Context getApplicationContext();
	
	/**
	 * The no-argument form leaves the account type and token to the SDK. The overload below lets
	 * the caller pass both explicitly.
	 */
	int requestCheckToken();

	/**
	 * 按账号类型校验token
	 * @param accountType
	 * @param accountOrToken
	 * @return
	 */
	int requestCheckToken(LoginOptions.AccountType accountType,String accountOrToken);

	/**
	 * Logout is offered with an explicit token or without one.
	 */
	int requestLogout(String token);
	
	int requestLogout();

	/**
	 * 短信预登陆的输入号码，返回是否注册过的接口
	 * mobile 手机号
	 */
	int isPhoneAccountExist(String mobile);

	/**
	 * QR verification comes in a plain and a ForMail variant. The Auth variants of each
	 * additionally take a user token.
	 */
	int qrVerify(String qrCode);
	int qrVerifyForMail(String qrCode);
	int qrAuthVerify(String qrCode, String userToken);
	int qrAuthVerifyForMail(String qrCode, String userToken);
	
	/**
	 * 使用userName/userToken的方式登陆web端，后面还要带一个公匙，
	 * @param userName
	 * @param userToken
	 * @param pubKey
	 */
	int aquireWebTicket(String userName,String userToken,String pubKey);
	
	/**
	 * 使用userName/userToken的方式登陆web端
	 * @param userName
	 * @param userToken
	 * @param packageName
	 * @param appKey
	 */
	int aquireWebTicket(String userName,String userToken,String packageName,String appKey);


	/**
	 * 注册手机账号
	 * @param info
	 * @return
	 */
	int registerMobileAccount(MobileRegisterInfo info);

	/**
	 * 根据跨应用ticket交换token
	 */
	int exchangeTokenByCrossAppTicket(String ticket,String token);

	/**
	 * 二次校验接口
	 * @param ssn
	 * @param sign
	 * @return
	 */
	int confirmSecondCheck(String ssn,String sign);

	/**
	 * Sends a code to the given mobile number for the second check confirmed by
	 * confirmSecondCheck.
	 */
	int sendSecondCheckVerifyCode(String mobile);


	/**
	 * 获取手机安全中心地址
	 * @return
	 */
	int acquireMobileSecureCenterUrl(MobileSecureCenterUrlConfig mobileSecurityUrlConfig);
}
