/*
 * Gathers holders in the order ofFloat is called; create turns them into the array that
 * ObjectAnimator.ofPropertyValuesHolder takes, and the builder can be used again after it.
 */
package ray.toolkit.pocketx.tool;

import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects property animations for ObjectAnimator.ofPropertyValuesHolder.
 */
public class PropertyValuesBuilder {

    private final List<PropertyValuesHolder> holders = new ArrayList<>();

    public PropertyValuesBuilder ofFloat(Property<View, Float> property, float... values) {
        holders.add(PropertyValuesHolder.ofFloat(property, values));
        return this;
    }

    public PropertyValuesHolder[] create() {
        // A new array on each call, so later ofFloat calls do not change arrays already returned.
        return holders.toArray(new PropertyValuesHolder[0]);
    }
}
