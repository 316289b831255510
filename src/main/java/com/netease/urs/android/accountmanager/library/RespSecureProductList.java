/*
 * Wraps the response listing an account's protected products, parsed from the JSON array under
 * "units" into SecureProtectProduct objects.
 */
package com.netease.urs.android.accountmanager.library;

import java.util.List;

import ray.toolkit.pocketx.annotation.JsonKey;

/**
 * 账号下的受保护产品
 */
public class RespSecureProductList extends BaseJsonResponse {
    @JsonKey("units")
    private List<SecureProtectProduct> products;

    public List<SecureProtectProduct> getProducts() {
        return products;
    }
}
