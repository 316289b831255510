/*
 * Declares the logout operation, which takes a tk value and a callback.
 */
package com.netease.urs.modules.login.manager.logout;

import com.netease.urs.export.URSCallback;

public interface ILogoutApi {

    /**
     * 退出登录
     */
    void logout(String tk, URSCallback<Object> usrCallback);


}
