/*
 * Wraps the response that lists protection product groups; the JSON array under "items" is parsed
 * into SecureProtectProductGroup objects, each holding its own products.
 */
package com.netease.urs.android.accountmanager.library;

import java.util.List;

import ray.toolkit.pocketx.annotation.JsonKey;
import ray.toolkit.pocketx.annotation.XLogout;

/**
 * 安全保护分组结果
 */
@XLogout(0)
public class RespSecureGroupList extends BaseJsonResponse {
    @JsonKey("items")
    private List<SecureProtectProductGroup> protectProductGroupList;

    public List<SecureProtectProductGroup> getProtectProductGroupList() {
        return protectProductGroupList;
    }
}
