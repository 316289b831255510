/*
 * Product data read from JSON: a product code, a display name and an image URL.
 */
package com.netease.urs.android.accountmanager.library;

import java.io.Serializable;

import ray.toolkit.pocketx.annotation.JsonKey;

public class ProductInfo extends BaseJsonResponse implements Serializable {

    /**
     * The JSON keys "pd", "pdText" and "imgUrl" map onto these fields.
     */
    @JsonKey("pd")
    String product;
    @JsonKey("pdText")
    String productName;
    @JsonKey("imgUrl")
    String imgUrl;

    /**
     * Argument order is productName first and then product, which differs from the field order.
     */
    public ProductInfo(String productName, String product, String imgUrl) {
        this.productName = productName;
        this.product = product;
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getProduct() {
        return product;
    }

    public String getProductName() {
        return productName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Leaves all fields null, to be filled by setters or JSON.
     */
    public ProductInfo() {
    }
}
