/*
 * Parses a StringResponse body as JSON into RespSafeVerify and exposes that object and the page
 * intent it points to. The parsed flag is true only when the body was non-empty and parsing did
 * not throw.
 */
package com.netease.urs.android.accountmanager.tools;

import android.content.Intent;
import android.text.TextUtils;

import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.library.RespSafeVerify;
import com.netease.urs.android.accountmanager.library.StringResponse;

import ray.toolkit.pocketx.tool.json.LiteJson;

/**
 * 安全验证请求结果
 *
 */
public class SecureVerifyRespResolver {

    static final String TAG = "SecureVerifyRespResolver";
    private RespSafeVerify resp;
    private boolean parsed;

    public SecureVerifyRespResolver(StringResponse rm) {
        // An empty body or a parse exception leaves resp null and parsed false; exceptions are
        // logged through Tracker rather than rethrown.
        if (!TextUtils.isEmpty(rm.getResponseStr())) {
            try {
                resp = LiteJson.fromJson(rm.getResponseStr(), RespSafeVerify.class);
                parsed = true;
            } catch (Exception e) {
                Tracker.logExceptionMessage(TAG, e);
                // 解析出错
            }
        }
    }

    public RespSafeVerify getResp() {
        return resp;
    }

    public boolean isParsed() {
        return parsed;
    }

    public boolean isError() {
        // Call only after isParsed returns true, because resp is null otherwise.
        return resp.getResultCode() != 200;
    }

    public Intent buildTargetIntent(AppFragment fragment) {
        // Same precondition as isError: RespSafeVerify picks the verification page intent for the
        // given fragment.
        return resp.getTargetIntent(fragment);
    }
}
