/*
 * Models one product in an account's protection list, parsed from JSON. flatGroups in
 * SecureProtectProductGroup relies on its isRecommend and name-based equals to pull recommended
 * products out of their groups.
 */
package com.netease.urs.android.accountmanager.library;

import android.text.TextUtils;

import com.netease.am.expose.Reserved;

import ray.toolkit.pocketx.annotation.JsonKey;

/**
 * 安全保护的产品
 */
public class SecureProtectProduct implements Reserved {
    /**
     * 是否开启同步
     */
    @JsonKey("userEnabled")
    private boolean enabled;
    /**
     * 是否推荐
     */
    @JsonKey("isRecommend")
    private boolean isRecommend;
    @JsonKey("text")
    private String name;
    private String key;

    public SecureProtectProduct() {
    }

    /**
     * 按名称比较，名称为空时不相等
     */
    @Override
    public boolean equals(Object o) {
        // Two products with the same non-empty name are equal whatever their key or enabled flag.
        // An empty or null name is never equal, and other objects fall back to identity.
        if (o instanceof SecureProtectProduct) {
            return TextUtils.isEmpty(getName()) ? false : getName().equals(((SecureProtectProduct) o).getName());
        }
        return super.equals(o);
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRecommend() {
        // Derived from key alone, not from the isRecommend field set by setRecommend or the
        // constructor.
        return isURS();
    }

    /**
     * key是否为urs
     */
    public boolean isURS() {
        return "urs".equals(key);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public SecureProtectProduct(boolean isRecommend, boolean enabled, String name) {
        this.isRecommend = isRecommend;
        this.enabled = enabled;
        this.name = name;
    }
}
