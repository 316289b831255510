/*
 * Turns an object's instance fields into a list of name/value pairs by reflection. parameterize
 * calls the object's optional hooks before and after the walk. traversalClass reads every
 * non-static, non-transient field of the class and then of each superclass up to Object. A field's
 * name can be replaced through its Parameter annotation. Its value goes through the object's own
 * ParameterFactory hook, the shared JSON converter, the first registered factory that claims the
 * field, or a default ObjectFactory. Every pair is built by the one static NameValueCreator, which
 * callers can replace.
 */
package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;
import com.netease.urs.android.http.utils.parameter.annotation.Parameter;
import com.netease.urs.android.http.utils.parameter.impl.ArrayNameValueFactory;
import com.netease.urs.android.http.utils.parameter.impl.ListNameValueFactory;
import com.netease.urs.android.http.utils.parameter.impl.ObjectFactory;
import com.netease.urs.android.http.utils.parameter.library.JsonConverter;
import com.netease.urs.android.http.utils.parameter.library.NameValueCreator;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ParameterUtils {

    /**
     * Set through setJsonConverter and read only for fields whose annotation asks for JSON, so it
     * must be set before such an object is parameterized.
     */
    private static JsonConverter converter;
    private static NameValueCreator creator = new NameValueCreator() {
        @Override
        public NameValuePair create(String name, String value) {
            return new BasicNameValuePair(name, value);
        }
    };

    /**
     * Order matters: the list factory is asked before the array factory, and the first one whose
     * isMyJob accepts a field handles it.
     */
    private static List<NameValueFactory> factories = new ArrayList<NameValueFactory>();

    static {
        factories.add(new ListNameValueFactory());
        factories.add(new ArrayNameValueFactory());
    }

    private static void addParameter(List<NameValuePair> pairs, String name, String value) {
        pairs.add(getNameValueCreator().create(name, value));
    }

    /**
     * Throws rather than returning null, so after setNameValueCreator(null) the next pair creation
     * fails.
     */
    public static NameValueCreator getNameValueCreator() {
        if (creator != null) {
            return creator;
        }
        throw new NullPointerException("No NameValueCreator Specified");
    }

    /**
     * Whitespace-only strings count as empty, so an annotation value of "  " falls through to
     * paramName.
     */
    static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static List<NameValuePair> parameterize(Parameterizable p)
            throws ParameterSerializeException {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (p != null) {
            // The listener may return a replacement list from onSerialized; a null return keeps
            // the list built here.
            boolean listener = p instanceof SerializeListener;
            if (listener) {
                ((SerializeListener) p).onPreSerialize();
            }
            // addNullValue decides for the whole walk, superclasses included, whether null fields
            // still produce a pair.
            traversalClass(p.getClass(), p, pairs, p.addNullValue());
            if (listener) {
                List<NameValuePair> list = ((SerializeListener) p).onSerialized(pairs);
                if (list != null) {
                    pairs = list;
                }
            }
        }
        return pairs;
    }

    public static void setJsonConverter(JsonConverter jsonConverter) {
        converter = jsonConverter;
    }

    public static void setNameValueCreator(NameValueCreator creator) {
        ParameterUtils.creator = creator;
    }

    /**
     * class1 is the class whose declared fields are read on this call, and clazz is the instance
     * they are read from; each recursive call climbs one superclass.
     */
    static void traversalClass(Class<?> class1, Object clazz, List<NameValuePair> pairs,
            boolean appendEmptyValue)
            throws ParameterSerializeException {
        if (Object.class.equals(class1)) {
            return;
        } else {
            try {
                for (Field f : class1.getDeclaredFields()) {
                    // Needed so private fields can be read by f.get below.
                    f.setAccessible(true);
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                        Class<?> type = f.getType();
                        String name = f.getName();
                        Object value = f.get(clazz);
                        boolean convertToJson = false;
                        // Name precedence is the annotation's value, then its paramName, then the
                        // field's own name.
                        Parameter param = f.getAnnotation(Parameter.class);
                        if (param != null) {
                            if (!isEmpty(param.value())) {
                                name = param.value();
                            } else if (!isEmpty(param.paramName())) {
                                name = param.paramName();
                            }
                            convertToJson = param.valueToJson();
                        }
                        // A non-null result from the object's work hook becomes the value and
                        // bypasses the null check and every factory; a null result falls through
                        // to normal handling.
                        if (clazz instanceof ParameterFactory) {
                            String value0 = ((ParameterFactory) clazz).work(f, name, value);
                            if (value0 != null) {
                                addParameter(pairs, name, value0);
                                continue;
                            }
                        }

                        // With appendEmptyValue false, a null field is dropped unless the work
                        // hook above produced a value for it.
                        if ((appendEmptyValue || value != null)) {
                            if (convertToJson) {
                                // A null field marked for JSON is sent as an empty string instead
                                // of being passed to the converter.
                                addParameter(pairs, name, value == null ? "" : converter.toJson(value));
                            } else {
                                boolean done = false;
                                for (NameValueFactory factory : factories) {
                                    if (factory.isMyJob(f, type)) {
                                        factory.appendNameValuePair(f, name, value, pairs);
                                        done = true;
                                        break;
                                    }
                                }
                                // ObjectFactory handles any field that no registered factory
                                // claimed.
                                if (!done) {
                                    new ObjectFactory().appendNameValuePair(f, name, value, pairs);
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // Any reflection or factory failure is wrapped, so one bad field aborts the whole
                // parameterization.
                throw new ParameterSerializeException(e);
            }
            // Superclass fields are appended after the subclass's own, so the subclass's pairs
            // come first.
            traversalClass(class1.getSuperclass(), clazz, pairs, appendEmptyValue);

        }
    }
}
