/*
 * Base for pretasks that holds a NEConfig and makes equality and hashing follow getAPI(). A
 * HashSet of pretasks, such as the one in AsyncCommsBuilder, therefore keeps one entry per API.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.ApiKeyed;
import com.netease.loginapi.NEConfig;

public abstract class AbstractPretask implements Pretask, ApiKeyed {

    protected NEConfig mConfig;

    public AbstractPretask(NEConfig config) {
        mConfig = config;
    }

    /**
     * 两个pretask视为相等，当且仅当它们的getAPI()相等
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Pretask) {
            Pretask pretask = (Pretask) o;
            return getAPI() != null && getAPI().equals(pretask.getAPI());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Matches equals: pretasks with the same getAPI() hash alike, and a null API falls back to
        // the identity hash.
        return getAPI() != null ? getAPI().hashCode() : super.hashCode();
    }
}
