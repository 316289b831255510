/*
 * Stateless helpers for null and empty checks, array membership, lenient integer parsing,
 * reflective shallow copying and query-string parsing. parseQuery feeds queryToObject, which turns
 * key=value pairs into a typed object by way of a JSON round trip through the shared Gson.
 */
package com.netease.urs.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CommonUtil {

    public static String nullToEmpty(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

    /**
     * Requires a public no-arg constructor. Only fields declared on the runtime class are copied,
     * not inherited ones, and referenced objects are shared, not cloned. Any exception, including
     * a field that cannot be set, makes the whole result null.
     */
    public static Object copyFields(Object source) {
        if (source == null) {
            return null;
        }

        try {
            Class<?> clazz = source.getClass();
            Constructor<?> constructor = clazz.getConstructor();
            Object construct = constructor.newInstance();

            Field[] declaredFields = clazz.getDeclaredFields();
            for (Field field : declaredFields) {
                field.setAccessible(true);
                Object value = field.get(source);
                field.set(construct,value);
            }

            return construct;
        } catch (Exception e){
            return null;
        }
    }

    public static boolean containsInt(int valore, int[] dati){
        if(dati == null){
            return false;
        }

        for (int i: dati){
            if(i == valore){
                return true;
            }
        }
        return false;
    }

    /**
     * The target's equals is used, so null array elements are fine. A null target returns false.
     */
    public static <T> boolean containsObject(T date, T[] dati){
        if(dati == null || date == null){
            return false;
        }

        for (T i: dati){
            if(date.equals(i)){
                return true;
            }
        }
        return false;
    }

    /**
     * Only null and empty Strings count as empty. Other types, such as an empty list, pass. An
     * empty varargs array returns true.
     */
    public static boolean allNotEmpty(Object... params){
        if(params == null){
            return false;
        }
        for (Object o: params){
            if(o == null){
                return false;
            }
            if(o instanceof String){
                if(TextUtils.isEmpty((String) o)){
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean hasEmpty(Object... params){
        // A single null String passed here arrives as a one-element array holding null, so this
        // returns true.
        return !allNotEmpty(params);
    }

    public static int parseIntOrDefault(String src, int def){
        try {
            return Integer.parseInt(src);
        } catch (Exception e){
            return def;
        }
    }

    /**
     * Splits on '&', then each piece on its first '=' only. For example, "a=1&b=x=y&c" gives
     * a→"1", b→"x=y" and c→"". Nothing is URL-decoded, a later duplicate key overwrites an earlier
     * one, and an empty piece such as the one in "a&&b" maps the key "" to "".
     */
    public static Map<String, String> parseQuery(String data){
        if(hasEmpty(data)){
            return new HashMap<>();
        }

        String[] s = data.split("&");
        Map<String, String> params = new HashMap<>(s.length);
        for (String i: s){
            String[] s1 = i.split("=", 2);
            if(s1.length == 2){
                params.put(s1[0], s1[1]);
            } else if(s1.length == 1){
                params.put(s1[0],"");
            }
        }
        return params;
    }

    /**
     * Every value goes into the JSON as a string, so fields of other types depend on Gson
     * accepting numeric or boolean strings. Any failure returns null.
     */
    public static <T> T queryToObject(String data, Class<T> tClass){
        try {
            Map<String, String> params = parseQuery(data);
            Gson gson = GsonHelper.INSTANCE.gson.get();
            String json = gson.toJson(params);
            return gson.fromJson(json, tClass);
        } catch (Exception e){
            return null;
        }
    }
}
