package ray.toolkit.pocketx.tool.json.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type, as in new TypeToken&lt;List&lt;X&gt;&gt;() {}. Gson's TypeToken resolves
 * it; that one takes only direct subclasses, so this class hands the type on to it.
 */
public abstract class TypeToken<T> {

    private final com.google.gson.reflect.TypeToken<?> token;

    protected TypeToken() {
        Type superclass = getClass().getGenericSuperclass();
        token = com.google.gson.reflect.TypeToken.get(((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    public Type getType() {
        return token.getType();
    }

    public Class<? super T> getRawType() {
        return (Class<? super T>) token.getRawType();
    }
}
