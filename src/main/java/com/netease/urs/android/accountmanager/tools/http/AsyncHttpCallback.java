package com.netease.urs.android.accountmanager.tools.http;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.http.AsyncHttpComms;

/**
 * Redeclares both library callback methods with unchanged signatures, so an implementation must
 * honor the same contract as AsyncHttpComms.AsyncCommsCallback.
 */
public interface AsyncHttpCallback extends AsyncHttpComms.AsyncCommsCallback {
    /**
     * 请求失败
     * @param e 错误信息
     * @param comms 请求的通信建造者
     * @param callbackType 调用的回调接口类型
     * @param attachment 用户附加数据
     */
    @Override
    void onError(URSException e, AsyncCommsBuilder comms, int callbackType, Object attachment);

    /**
     * 请求成功的回调
     * @param result 反序列化的数据
     * @param comms 请求的通信建造者
     * @param callbackType 调用的回调接口类型
     * @param attachment 用户附加数据
     */
    @Override
    void onSuccess(Object result, AsyncCommsBuilder comms, int callbackType, Object attachment);
}
