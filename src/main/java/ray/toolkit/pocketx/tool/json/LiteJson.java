/*
 * Converts between JSON text and Java objects by reflection over org.json values. Decoding starts
 * at either fromJson overload, which parses the text and passes it to jsonToActualTypeObject or
 * jsonToMapOrCollection. These recurse through jsonToObject and resolveGenericTypeObject, fill
 * each non-skipped declared field up the class chain, and convert leaves with jsonToBaseType.
 * Encoding runs through toJson and the recursive toJsonObject, which walk fields the same way and
 * use the same skip rules. No state is shared, and every helper is a static call.
 */
package ray.toolkit.pocketx.tool.json;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ray.toolkit.pocketx.annotation.JsonKey;
import ray.toolkit.pocketx.tool.Reflects;
import ray.toolkit.pocketx.tool.json.annotation.Skip;
import ray.toolkit.pocketx.tool.json.reflect.TypeToken;

public class LiteJson {

    /**
     * Both directions use this name, so a JsonKey value renames the JSON key on read and write
     * alike; without the annotation the Java field name is used.
     */
    private static String fieldName(Field field) {
        JsonKey annotation = field.getAnnotation(JsonKey.class);
        return annotation != null ? annotation.value() : field.getName();
    }

    /**
     * Finds the type arguments a class fixes through its superclasses by climbing
     * getGenericSuperclass until a non-Class type appears. For class Names extends
     * ArrayList<String>, the first step yields ArrayList<String> and the result is [String]. For a
     * plain ArrayList it reaches AbstractList<E>, whose type variable gives null, as does running
     * off the end of the chain.
     */
    private static Type[] findAcutalTypes(Type type) {
        while (true) {
            if (type instanceof Class) {
                type = ((Class<?>) type).getGenericSuperclass();
            } else break;
        }
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            for (Type arg : args) {
                if (arg instanceof TypeVariable) return null;
            }
            return args;
        }
        return null;
    }

    /**
     * Parses json as a JSON object, so the text must hold an object, not an array, and fills a new
     * instance of instanceClazz. onPostParse runs only on the finished top-level result, never on
     * nested objects. throwError always throws, so the trailing return is never reached.
     */
    public static <T> T fromJson(String json, Class<T> instanceClazz) {
        try {
            JSONObject object = new JSONObject(json);
            Object result = jsonToActualTypeObject(null, instanceClazz, object);
            if (result instanceof JsonParseListener) {
                ((JsonParseListener) result).onPostParse();
            }
            return (T) result;
        } catch (JSONException e) {
            JsonParseException.throwError(e);
        }
        return null;
    }

    /**
     * Converts one JSON value into type. Branch order matters: basic types come first, then
     * arrays, then collections and maps, then plain objects. An enum, or a plain class paired with
     * a non-object value, matches no branch and yields null. Any exception is rethrown through
     * JsonParseException.throwError.
     */
    private static Object jsonToActualTypeObject(Object old, Class<?> type, Object jsonObject) throws JsonParseException {
        Object result = null;
        try {
            if (Reflects.isBasicType(type)) {
                result = jsonToBaseType(type, jsonObject);
            } else if (type.isArray()) {
                if (jsonObject instanceof JSONArray) {
                    Class<?> componentType = type.getComponentType();
                    JSONArray jsonArray = (JSONArray) jsonObject;
                    int length = jsonArray.length();
                    result = Array.newInstance(componentType, length);
                    for (int i = 0; i < length; i++) {
                        // JSON null elements are passed on as null rather than as the
                        // JSONObject.NULL marker.
                        Object data = jsonToActualTypeObject(null, componentType, !jsonArray.isNull(i) ? jsonArray.opt(i) : null);
                        Array.set(result, i, data);
                    }
                } else {
                    throw new JsonParseException("Can not parse array with " + jsonObject);
                }
            } else if (Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)) {
                result = jsonToMapOrCollection(old, type, jsonObject);
            } else if (!type.isEnum() && jsonObject instanceof JSONObject) {
                // Reuse needs an exact class match, so a field declared as Animal that holds a Dog
                // gets a fresh instance from Reflects.newInstance(Animal.class).
                if (old == null || !old.getClass().equals(type)) {
                    old = Reflects.newInstance(type);
                }
                // If no instance could be made, null is returned and this JSON object is ignored.
                if (old == null) return old;
                JSONObject object = (JSONObject) jsonObject;
                // Walks from type up to, but not including, Object, so inherited fields are filled
                // too; a name declared in both a subclass and a superclass reads the same JSON key
                // into both.
                while (!Object.class.equals(type)) {
                    Field[] fieldArray = type.getDeclaredFields();
                    for (Field field : fieldArray) {
                        if (!skip(field)) {
                            field.setAccessible(true);
                            Object val = opt(object, fieldName(field));
                            // opt gives null for a missing key and for JSON null alike, so in
                            // either case the field keeps the value its instance already had.
                            if (val != null) {
                                Object result0;
                                Type t = field.getGenericType();
                                // Fields accepted by Reflects.isGenericType are cast to
                                // ParameterizedType and may only be collections, maps or
                                // iterators. Plain class fields recurse with the current field
                                // value as old, so nested objects are merged in place.
                                if (Reflects.isGenericType(t)) {
                                    result0 = resolveGenericTypeObject(field.get(old), (ParameterizedType) field.getGenericType(), val);
                                } else if (t instanceof Class) {
                                    Object origin = field.get(old);
                                    result0 = jsonToActualTypeObject(origin, field.getType(), val);
                                } else {
                                    throw new JsonParseException("Unsupported type " + field.getType().getCanonicalName());
                                }
                                field.set(old, result0);
                            }
                        }
                    }
                    type = type.getSuperclass();
                }
                result = old;
            }
        } catch (Exception e) {
            JsonParseException.throwError(e);
        }
        return result;
    }

    /**
     * Converts a leaf through its string form, and text that fails to parse becomes 0 instead of
     * an error. Example: the JSON number 12.5 read into an int calls Integer.valueOf("12.5"),
     * which throws, so the field gets 0. Any type not listed receives the string itself.
     */
    private static Object jsonToBaseType(Class<?> type, Object jsonObject) {
        if (jsonObject == null) return null;
        String val = jsonObject.toString();
        if (
                int.class.equals(type)
                        || Integer.class.equals(type)
        ) {
            return strToInt(val);
        } else if (
                long.class.equals(type)
                        || Long.class.equals(type)
        ) {
            return strToLong(val);
        } else if (
                double.class.equals(type)
                        || Double.class.equals(type)
        ) {
            return strToDouble(val);
        } else if (
                float.class.equals(type)
                        || Float.class.equals(type)
        ) {
            return strToFloat(val);
        } else if (
                boolean.class.equals(type)
                        || Boolean.class.equals(type)
        ) {
            return strToBool(val, false);
        }
        return val;
    }

    /**
     * Fills old, or a new instance of the raw type when old is null, from a JSON array or object.
     * Element types come from the parameterized type, or, for a bare class, from findAcutalTypes.
     * If none are found, the container is returned unfilled. Reused containers keep their current
     * contents and get the new items added. A JSON array given for a map, or an object given for a
     * collection, leaves it untouched.
     */
    private static Object jsonToMapOrCollection(Object old, Type field, Object object) throws Exception {
        Class<?> rawType;
        Type[] actualType;
        if (field instanceof ParameterizedType) {
            ParameterizedType type = (ParameterizedType) field;
            rawType = (Class<?>) type.getRawType();
            actualType = type.getActualTypeArguments();
        } else if (field instanceof Class) {
            rawType = (Class<?>) field;
            actualType = findAcutalTypes(field);
        } else {
            actualType = null;
            rawType = null;
        }
        if (old == null) old = Reflects.newInstance(rawType);
        if (actualType != null && actualType.length != 0) {
            if (old instanceof Collection && object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object raw = !jsonArray.isNull(i) ? jsonArray.opt(i) : null;
                    Object data = jsonToObject(null, actualType[0], raw);
                    // Null results, including JSON null elements, are dropped, so [1,null,2] read
                    // into a List<Integer> yields two elements.
                    if (data != null) ((Collection) old).add(data);
                }
            } else if (old instanceof Map && object instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) object;
                Map result = (Map) old;
                Type keyType = actualType[0];
                Type valType = actualType[1];
                // Only String map keys are supported
                if (!(keyType instanceof Class<?>) || !String.class.equals((Class<?>) keyType)) {
                    throw new JsonException("Complex map key is not supported currently");
                }
                // Unlike collections, a JSON null value is kept, so {"a":null} yields a map with
                // key a mapped to null.
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (key == null) continue;
                    Object val = opt(jsonObject, key);
                    Object data = null;
                    if (val != null) data = jsonToObject(null, valType, val);
                    result.put(key, data);
                }
            }
        }
        return old;
    }

    /**
     * Dispatches by type: parameterized types go through resolveGenericTypeObject, plain classes
     * through jsonToActualTypeObject, and anything else, such as a wildcard or type variable, is
     * rejected.
     */
    private static Object jsonToObject(Object old, Type type, Object val) throws JsonParseException {
        Object result;
        if (type instanceof ParameterizedType) {
            result = resolveGenericTypeObject(old, (ParameterizedType) type, val);
        } else if (type instanceof Class) {
            result = jsonToActualTypeObject(old, (Class<?>) type, val);
        } else {
            throw new JsonParseException("Unsupported generic type");
        }
        return result;
    }

    /**
     * Returns null when the key is absent or maps to JSON null, because org.json's isNull covers
     * both, so callers never see the JSONObject.NULL marker.
     */
    private static Object opt(JSONObject jsonObject, String key) {
        if (jsonObject == null && key == null) return null;
        if (jsonObject == null || jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.opt(key);
    }

    /**
     * Only containers are accepted as parameterized types, so a field such as Optional<String>
     * fails here; errors are rewrapped by throwError.
     */
    private static Object resolveGenericTypeObject(Object old, ParameterizedType field, Object object) throws JsonParseException {
        try {
            Type type = field.getRawType();
            if (type instanceof Class) {
                Class<?> rawType = (Class<?>) type;
                if (Collection.class.isAssignableFrom(rawType)
                        || Map.class.isAssignableFrom(rawType)
                        || Iterator.class.isAssignableFrom(rawType)
                ) {
                    return jsonToMapOrCollection(old, field, object);
                } else throw new JsonParseException("Unsupported generic type");
            } else {
                throw new JsonParseException("Can not parse type " + field + " while the raw type is not a actual type");
            }
        } catch (Exception e) {
            JsonParseException.throwError(e);
        }
        return null;
    }

    /**
     * Decoding and encoding both call this, so a field skipped here is neither read nor written.
     */
    private static boolean skip(Field field) {
        int modifiers = field.getModifiers();
        return Modifier.isFinal(modifiers)
                || Modifier.isStatic(modifiers)
                || Modifier.isTransient(modifiers)
                || field.getAnnotation(Skip.class) != null;
    }

    /**
     * Boolean.valueOf accepts any string, so def is not reached; the result is true only for the
     * text true, ignoring case, and "yes" gives false.
     */
    private static boolean strToBool(String val, boolean def) {
        try {
            return Boolean.valueOf(val);
        } catch (Exception ignored) {
        }
        return def;
    }

    /**
     * Like the other numeric helpers below, returns 0 for text that does not parse.
     */
    private static double strToDouble(String val) {
        try {
            return Double.valueOf(val);
        } catch (Exception ignored) {
        }
        return 0;
    }

    private static float strToFloat(String val) {
        try {
            return Float.valueOf(val);
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Out-of-range text also fails to parse: "3000000000" gives 0.
     */
    private static int strToInt(String val) {
        try {
            return Integer.valueOf(val);
        } catch (Exception ignored) {
        }
        return 0;
    }

    private static long strToLong(String val) {
        try {
            return Long.valueOf(val);
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * A null bean, an empty map or any failure inside toJsonObject makes it return null, so the
     * output is "{}". When Reflects.isBasicType accepts the bean's class, the bean comes back as
     * is and its plain toString is the output.
     */
    public static String toJson(Object bean) {
        try {
            Object jsonObject = toJsonObject(bean);
            return jsonObject != null ? jsonObject.toString() : "{}";
        } catch (Exception e) {
            JsonEncodeException.throwError(e);
        }
        return "{}";
    }

    /**
     * Recursively maps a value to org.json form: basic values pass through, collections and arrays
     * become JSONArray, maps become a JSONObject or an array of pairs, and other objects become a
     * JSONObject of their fields. Any exception is swallowed and makes the result for that value
     * null.
     */
    private static Object toJsonObject(Object bean) {
        Object result = null;
        Class<?> clazz;
        try {
            clazz = bean.getClass();
            if (Reflects.isBasicType(clazz)) {
                result = bean;
            } else if (Collection.class.isAssignableFrom(clazz)) {
                JSONArray jsonArray = new JSONArray();
                for (Object obj : ((Collection<?>) bean)) {
                    jsonArray.put(toJsonObject(obj));
                }
                result = jsonArray;
            } else if (Map.class.isAssignableFrom(clazz)) {
                Set<?> keys = ((Map<?, ?>) bean).entrySet();
                // A JSONObject for basic-type keys, otherwise a JSONArray of [key, value] pairs
                Object mapResult = null;
                for (Iterator<?> iterator = keys.iterator(); iterator.hasNext(); ) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
                    Object key = entry.getKey();
                    Object val = entry.getValue();
                    Object ko = toJsonObject(key);
                    Object vo = toJsonObject(val);
                    // mapResult takes its shape from the first entry's key: {1:"a"} becomes
                    // {"1":"a"} through ko.toString(), while a bean key gives [[{...},"a"]].
                    if (!Reflects.isBasicType(key.getClass())) {
                        if (mapResult == null) mapResult = new JSONArray();
                        JSONArray array = new JSONArray();
                        array.put(ko);
                        array.put(vo);
                        ((JSONArray) mapResult).put(array);
                    } else {
                        if (mapResult == null) mapResult = new JSONObject();
                        ((JSONObject) mapResult).put(ko.toString(), vo);
                    }
                }
                // An empty map leaves mapResult null, so it encodes as null rather than as {}.
                result = mapResult;
            } else if (!clazz.isArray()) {
                JSONObject jsonObject = new JSONObject();
                // Fields are written from the subclass upward, so a superclass field with the same
                // JSON name is put later and overwrites the subclass value. A null field value is
                // dropped, since JSONObject.put with null removes the key.
                while (!Object.class.equals(clazz)) {
                    Field[] fieldArray = clazz.getDeclaredFields();
                    for (Field field : fieldArray) {
                        if (!skip(field)) {
                            field.setAccessible(true);
                            jsonObject.put(fieldName(field), toJsonObject(field.get(bean)));
                        }
                    }
                    clazz = clazz.getSuperclass();
                }
                result = jsonObject;
            } else {
                // Primitive and object arrays alike are read through java.lang.reflect.Array.
                JSONArray jsonArray = new JSONArray();
                int length = Array.getLength(bean);
                for (int i = 0; i < length; i++) {
                    jsonArray.put(toJsonObject(Array.get(bean, i)));
                }
                result = jsonArray;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Decodes a JSON array into a Collection type or a JSON object into a Map type, using the full
     * generic type from typeToken so element types are known. A token for List<User> turns
     * [{...},{...}] into a new list of User objects. Any other raw type is rejected, and every
     * error is rethrown through throwError.
     */
    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        try {
            Object result = null;
            if (Collection.class.isAssignableFrom(typeToken.getRawType())) {
                result = new JSONArray(json);
            } else if (Map.class.isAssignableFrom(typeToken.getRawType())) {
                result = new JSONObject(json);
            } else {
                throw new JsonParseException("暂不支持除了Map和Collection之外类型的解析");
            }
            return (T) jsonToMapOrCollection(null, typeToken.getType(), result);
        } catch (Exception e) {
            JsonParseException.throwError(e);
        }
        return null;
    }
}
