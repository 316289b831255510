package ray.toolkit.pocketx.tool;

import android.util.Log;

import ray.toolkit.pocketx.annotation.XLogout;

/**
 * Debug log. A class tag annotated with XLogout logs only at or below its level; other tags log
 * at the global level.
 */
public class XTrace {

    private static final int sLevel = XLogout.V;

    public static boolean isLogoutEnabled(int level, String tag) {
        return level != XLogout.OFF && level <= sLevel;
    }

    /** Logs at D level; fmt is formatted with args when any are given. */
    public static void p(Object tag, Object fmt, Object... args) {
        String name = tagName(tag);
        if (isLogoutEnabled(XLogout.D, name) && XLogout.D <= classLevel(tag)) {
            String msg = String.valueOf(fmt);
            Log.d(name, args == null || args.length == 0 ? msg : String.format(msg, args));
        }
    }

    public static void pStack(Class<?> tag, Throwable e) {
        if (isLogoutEnabled(XLogout.E, tagName(tag)) && XLogout.E <= classLevel(tag)) {
            Log.e(tagName(tag), String.valueOf(e), e);
        }
    }

    public static void simpleStackTrace(Throwable e) {
        if (isLogoutEnabled(XLogout.W, null)) {
            Log.w("XTrace", String.valueOf(e));
        }
    }

    private static String tagName(Object tag) {
        return tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag);
    }

    private static int classLevel(Object tag) {
        XLogout logout = tag instanceof Class ? ((Class<?>) tag).getAnnotation(XLogout.class) : null;
        return logout == null ? sLevel : logout.value();
    }
}
