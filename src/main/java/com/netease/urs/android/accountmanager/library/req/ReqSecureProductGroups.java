/*
 * Request body with no fields of its own; ReqSecureProducts extends it.
 */
package com.netease.urs.android.accountmanager.library.req;

public class ReqSecureProductGroups extends BaseJsonRequest {
    public ReqSecureProductGroups() {
        super();
    }
}
