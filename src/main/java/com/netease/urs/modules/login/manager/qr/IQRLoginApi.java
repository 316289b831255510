package com.netease.urs.modules.login.manager.qr;

import com.netease.urs.export.URSCallback;
import com.netease.urs.model.LoginResult;

public interface IQRLoginApi {
    /**
     * 通知服务器二维码登录信息
     *
     * @param qrCode   二维码中携带的信息
     * @param token    用户token
     * @param callback 返回登录结果
     */
    void loginByQRCode(String qrCode,
                              String token,
                              URSCallback<LoginResult> callback);

    /**
     * 校验二维码
     *
     * @param qrCode   二维码中携带的信息
     * @param token    用户token
     * @param callback 返回结果
     */
    void checkQRCode(String qrCode,
                            String token,
                            URSCallback<LoginResult> callback);

    /**
     * 通知服务器二维码登录信息（邮箱）
     *
     * @param qrCode    二维码中携带的信息
     * @param mailToken 用户token
     * @param callback  返回登录结果
     */
    void loginByQRCodeForMail(String qrCode, String mailToken, URSCallback<LoginResult> callback);

    /**
     * 校验二维码（邮箱）
     *
     * @param qrCode    二维码中携带的信息
     * @param mailToken 用户token
     * @param callback  返回结果
     */
    void checkQRCodeForMail(String qrCode, String mailToken, URSCallback<LoginResult> callback);
}
