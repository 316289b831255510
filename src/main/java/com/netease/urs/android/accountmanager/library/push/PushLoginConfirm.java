package com.netease.urs.android.accountmanager.library.push;

import android.text.TextUtils;

import com.netease.urs.android.accountmanager.library.BaseJsonResponse;

import java.io.Serializable;

import ray.toolkit.pocketx.annotation.JsonKey;

/**
 * A login on another device that waits for this app's confirmation: the body of a login-confirm
 * push and the answer to ReqQueryLoginProtect. userName is the account's SSN.
 */
public class PushLoginConfirm extends BaseJsonResponse implements Serializable {

    String userName;
    @JsonKey("pd")
    String product;
    @JsonKey("pdText")
    String productName;
    String imgUrl;
    String uuid;

    public String getUserName() {
        return userName;
    }

    public String getProduct() {
        return product;
    }

    public String getProductName() {
        return productName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * A pending login names its account, its product and the login's uuid.
     */
    public boolean valid() {
        return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(product) && !TextUtils.isEmpty(uuid);
    }

    public boolean isSameProduct(PushLoginConfirm other) {
        return other != null && TextUtils.equals(product, other.product);
    }
}
