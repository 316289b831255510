/*
 * Joins every login-related API interface into one module contract: mail, SMS, phone and one-pass
 * login, QR and third-party auth, token checks, logout and registration, plus the login result
 * getter.
 */
package com.netease.urs.modules.login;

import com.netease.android.extension.modular.SDKModule;
import com.netease.urs.model.URSConfig;
import com.netease.urs.modules.login.manager.auth.IAuthLoginApi;
import com.netease.urs.modules.login.manager.logout.ILogoutApi;
import com.netease.urs.modules.login.manager.mail.IMailLoginApi;
import com.netease.urs.modules.login.manager.onepass.IOnePassLoginApi;
import com.netease.urs.modules.login.manager.phone.IPhoneLoginApi;
import com.netease.urs.modules.login.manager.qr.IQRLoginApi;
import com.netease.urs.modules.login.manager.register.IPhoneRegisterApi;
import com.netease.urs.modules.login.manager.sms.ISMSLoginApi;
import com.netease.urs.modules.login.manager.token.ITokenCheckApi;

/**
 * Declares no members of its own, so an implementation must provide every inherited API method.
 */
public interface ILoginModule extends SDKModule<URSConfig>,
        IMailLoginApi,
        ISMSLoginApi,
        IPhoneLoginApi,
        IOnePassLoginApi,
        ITokenCheckApi,
        ILogoutApi,
        IPhoneRegisterApi,
        ILoginResult,
        IAuthLoginApi,
        IQRLoginApi {
}
