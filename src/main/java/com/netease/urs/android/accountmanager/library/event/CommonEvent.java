/*
 * Wraps an AppEvent tag with any number of payload objects that readers fetch by position. Every
 * getter goes through getObj, which yields null when the array is null or the index is at or past
 * its end. getObjAsBool then passes null text on to Toolkits.asBool, which gets def alongside it.
 */
package com.netease.urs.android.accountmanager.library.event;

import android.support.annotation.Keep;

import ray.toolkit.pocketx.tool.Toolkits;

@Keep
public class CommonEvent {

    private Object[] objs;
    public AppEvent appEvent;

    public CommonEvent(final AppEvent appEvent, final Object... objs) {
        this.appEvent = appEvent;
        this.objs = objs;
    }

    public String getAsString(final int idx) {

        final Object obj = getObj(idx);
        return obj == null ? null : obj.toString();
    }

    public Object getObj(final int idx) {
        return objs != null && idx < objs.length ? objs[idx] : null;
    }

    public <T> T getObjAs(final int idx) {
        return (T) getObj(idx);
    }

    public boolean getObjAsBool(final int idx, final boolean def) {
        return Toolkits.asBool(getAsString(idx), def);
    }
}
