/*
 * Adapter base for building layout children. Subclasses supply views through the getView that
 * takes an inflater, while the standard three-argument getView is final and returns null. The
 * defaults give null items, position-based ids, no leading space and no bottom space.
 */
package ray.toolkit.pocketx.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class ViewGenerator<T> extends BaseAdapter
{
    public boolean addBottomSpace()
    {
        return false;
    }

    /**
     * @return space before the item, in pixels or as a dimension resource id; 0 for none
     */
    public int getSpace(int position)
    {
        return 0;
    }
    
    @Override
    public T getItem(int position)
    {
        return null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    @Deprecated
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        return null;
    }
    
    /**
     * ListLinearLayout calls this with a null convertView for new children and with the existing
     * child when rebinding.
     */
    public abstract View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent);
}
