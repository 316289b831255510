/*
 * The same request as ReqSecureProductGroups plus one group key, annotated with the JSON key
 * group.
 */
package com.netease.urs.android.accountmanager.library.req;

import ray.toolkit.pocketx.annotation.JsonKey;

public class ReqSecureProducts extends ReqSecureProductGroups {

    @JsonKey("group")
    private String groupKey;

    public ReqSecureProducts(String groupKey) {
        this.groupKey = groupKey;
    }
}
