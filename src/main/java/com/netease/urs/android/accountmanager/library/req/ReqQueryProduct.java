/*
 * Request body naming one product by its pd value.
 */
package com.netease.urs.android.accountmanager.library.req;

public class ReqQueryProduct extends BaseJsonRequest {

    String pd;

    public ReqQueryProduct(String pd) {
        this.pd = pd;
    }
}
