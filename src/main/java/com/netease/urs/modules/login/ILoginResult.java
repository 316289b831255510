/*
 * Exposes a single getter that returns a LoginResult.
 */
package com.netease.urs.modules.login;

import com.netease.urs.model.LoginResult;

public interface ILoginResult {

    LoginResult getLoginResult();
}
