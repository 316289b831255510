package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the legacy WeChat SDK's response (com.tencent.mm.sdk is not served by a registry): the
 * result code and text WeChat answered a request with.
 */
public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;

    public BaseResp(int errCode, String errStr) {
        this.errCode = errCode;
        this.errStr = errStr;
    }
}
