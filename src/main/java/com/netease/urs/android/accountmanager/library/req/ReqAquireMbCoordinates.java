/*
 * Request body that carries only a username on the shared JSON request base.
 */
package com.netease.urs.android.accountmanager.library.req;

public class ReqAquireMbCoordinates extends BaseJsonRequest {
    String username;

    public ReqAquireMbCoordinates(String username) {
        this.username = username;
    }
}
