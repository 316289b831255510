/*
 * Enumerates API identifiers, each with an integer code. from scans the enum's declared fields by
 * reflection to map a code back to its constant, and falls back to UNKNOWN.
 */
package com.netease.am.expose;

import java.lang.reflect.Field;

public enum URSAPI {
    UNKNOWN(0);

    /**
     * 这个http调用结果映射到的code
     */
    public int code;

    URSAPI(int code) {
        this.code = code;
    }

    /**
     * 返回对应code的用户api<br/>
     * 如果找不到对应的code，返回UNKNOWN
     */
    public static URSAPI from(int code) {
        try {
            Field[] fds = URSAPI.class.getDeclaredFields();
            for (Field fd : fds) {
                // Declared fields also include the code field and the enum's array of values, so
                // only fields whose type is URSAPI are read as constants.
                if (!URSAPI.class.isAssignableFrom(fd.getType())) {
                    continue;
                }
                URSAPI api = (URSAPI) fd.get(null);
                if (api.code == code) {
                    return api;
                }
            }
        } catch (Exception e) {
            //enum can't find field
        }
        return UNKNOWN;
    }
}
