package com.netease.am.expose;

/**
 * api请求的回调：用于处理api的异步请求和同步请求
 * <p>
 * 当成功的时候返回
 * {@link URSAPICallback#onSuccess(URSAPI, Object, Object)}<br/>
 * 当失败的时候回调
 * {@link URSAPICallback#onError(URSAPI, int, int, String, Object, Object)}
 */
public interface URSAPICallback {
    /**
     * bizCode and reason are passed as two separate codes next to the reason text.
     */
    void onError(URSAPI api, int bizCode, int reason, String reasonText, Object tag, Object object);

    /**
     * Note the order: data comes before tag, while onError passes tag before object.
     */
    void onSuccess(URSAPI ursAPIEnum, Object data, Object tag);
}
