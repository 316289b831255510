package ray.toolkit.pocketx.tool;

import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import ray.toolkit.pocketx.ViewHolder;
import ray.toolkit.pocketx.annotation.ViewAttrs;

/**
 * Fills a row holder's @ViewAttrs(R.id.x) fields with the views of those ids and keeps the holder
 * as the row's tag, so a recycled row gets its holder back.
 */
public class ViewFinder {

    public static <T> T getViewHolder(View view, Class<T> holderClass) {
        return getViewHolder(view, holderClass, null);
    }

    /** A ViewHolder also gets data (null in the two-argument form). */
    public static <T> T getViewHolder(View view, Class<T> holderClass, Object data) {
        T holder;
        if (holderClass.isInstance(view.getTag())) {
            holder = holderClass.cast(view.getTag());
        } else {
            holder = newHolder(view, holderClass);
            bind(view, holder);
            view.setTag(holder);
        }
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).setData(data);
        }
        return holder;
    }

    /** Through a (View) constructor when it has one, else the no-argument one. */
    private static <T> T newHolder(View view, Class<T> holderClass) {
        try {
            try {
                Constructor<T> constructor = holderClass.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                return constructor.newInstance(view);
            } catch (NoSuchMethodException e) {
                Constructor<T> constructor = holderClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Can not create " + holderClass, e);
        }
    }

    /** withTag also makes the holder the tag of that view. */
    private static void bind(View view, Object holder) {
        for (Class<?> c = holder.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewAttrs attrs = field.getAnnotation(ViewAttrs.class);
                if (attrs == null || attrs.value() == -1) {
                    continue;
                }
                View found = view.findViewById(attrs.value());
                if (found != null && attrs.withTag()) {
                    found.setTag(holder);
                }
                try {
                    field.setAccessible(true);
                    field.set(holder, found);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
