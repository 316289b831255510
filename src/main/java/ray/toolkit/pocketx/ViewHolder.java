package ray.toolkit.pocketx;

import android.view.View;

/**
 * Base of list row holders filled by ViewFinder.getViewHolder, which also hands it the row's data.
 */
public abstract class ViewHolder {

    private final View view;
    private Object data;

    public ViewHolder(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
