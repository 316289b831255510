/*
 * Asks the server whether login should use a verification code and which capture version applies.
 * The request is made only when the config already holds an id and key that SdkUtils accepts. The
 * answer is stored in two fields, readable through the getters after execute, and the raw response
 * is also returned. Without a valid id and key, execute sends nothing, leaves the fields unchanged
 * and returns null.
 */
package com.netease.loginapi.impl.task;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.MethodReserved;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AbstractPretask;
import com.netease.loginapi.http.PretaskException;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.http.tool.HttpUtil;
import com.netease.loginapi.library.vo.VerifyCodeConfigRequest;
import com.netease.loginapi.library.vo.VerifyCodeConfigResponse;
import com.netease.loginapi.util.SdkUtils;
import com.netease.urs.android.http.HttpMethod;

import java.net.HttpURLConnection;

/**
 * 获取是否使用验证码的配置
 */
public class UseVerifyCodeConfigTask extends AbstractPretask implements MethodReserved {

    /**
     * Stays false until a successful execute sets it from the response.
     */
    private boolean useVerifyCode;
    /**
     * Stays null until a successful execute sets it.
     */
    private String captureVersion;

    /**
     * Sent to the server inside VerifyCodeConfigRequest together with the config.
     */
    String loginSource = null;

    public UseVerifyCodeConfigTask(String loginSource, NEConfig config) {
        super(config);
        this.loginSource = loginSource;
    }

    @Override
    public synchronized Object execute() throws PretaskException {
        String id = mConfig.getId();
        String key = mConfig.getKey();
        VerifyCodeConfigResponse response = null;
        // The check on the id and key is delegated to SdkUtils.
        if (SdkUtils.validateIdAndKey(id, key)) {
            // 在登录核心配置包含有效id和key的情况下
            try {
                String u = HttpUtil.buildUrl("/yd/login/client/getCp.do");
                // For this call, only HTTP 201 and 501 are set as accepted codes.
                response = (VerifyCodeConfigResponse) URSHttp.sync()
                        .setAcceptCode(HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_NOT_IMPLEMENTED)
                        .want(VerifyCodeConfigResponse.class)
                        .read(HttpMethod.POST, u, new VerifyCodeConfigRequest(loginSource, mConfig));
                // The fields change only after the read succeeds. If the request throws, they keep
                // their earlier values.
                setUseVerifyCode(response.isUseVerifyCode());
                setCaptureVersion(response.getCaptureVersion());
            } catch (Exception e) {
                // Every Exception is wrapped in a PretaskException that names this task.
                throw new PretaskException(this, URSException.from(e));
            }
        }
        // Returns null when the id and key check failed and no request was sent.
        return response;
    }

    @Override
    public URSAPI getAPI() {
        return URSAPI.Get_UseVerifyCode_Config;
    }

    public boolean isUseVerifyCode() {
        return useVerifyCode;
    }

    public void setUseVerifyCode(boolean useVerifyCode) {
        this.useVerifyCode = useVerifyCode;
    }

    public String getCaptureVersion() {
        return captureVersion;
    }

    public void setCaptureVersion(String captureVersion) {
        this.captureVersion = captureVersion;
    }
}
