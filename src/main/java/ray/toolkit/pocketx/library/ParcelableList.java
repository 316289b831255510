/*
 * An ArrayList of Parcelable elements that can itself be written to a Parcel and rebuilt from one.
 * writeToParcel stores the element count and then each element in order. CREATOR reads the count
 * back and restores that many elements in the same order, so the two formats must change together.
 */
package ray.toolkit.pocketx.library;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Parcelable list,only accept Parcelable element to the list.
 * <p/>
 * T must have CREATOR.
 *
 * @param <T>
 */
@SuppressWarnings ("rawtypes")
public class ParcelableList<T extends Parcelable> extends ArrayList<T> implements Parcelable {
  private static final long serialVersionUID = -3714785966934374870L;

  public ParcelableList () {
  }

  public ParcelableList (Collection<? extends T> collection) {
    super (collection);
  }


  public ParcelableList (int capacity) {
    super (capacity);
  }

  @Override
  public int describeContents () {
    // Flags of every non-null element are OR-ed together, so an empty list or one holding only
    // nulls reports 0.
    int flags = 0;
    for (int i = 0; i < this.size (); i++) {
      Parcelable p = (Parcelable) this.get (i);
      if (p != null) {
        flags |= p.describeContents ();
      }
    }
    return flags;
  }

  public void writeToParcel (Parcel out, int arg1) {
    int size = this.size ();
    // The count goes first because createFromParcel reads it to know how many elements follow.
    out.writeInt (size);
    for (int i = 0; i < size; i++) {
      Parcelable p = (Parcelable) this.get (i);
      out.writeParcelable (p, arg1);
    }
  }

  @SuppressWarnings ("unchecked")
  public final static Parcelable.Creator<ParcelableList<? extends Parcelable>> CREATOR = new Parcelable.Creator<ParcelableList<? extends Parcelable>> () {
    @Override
    public ParcelableList<? extends Parcelable> createFromParcel (Parcel source) {
      int size = source.readInt ();
      ParcelableList<Parcelable> list = new ParcelableList<Parcelable> (size);
      for (int i = 0; i < size; i++) {
        // Each element is read with this class's class loader, which must be able to resolve the
        // element's class.
        Parcelable p = source.readParcelable (ParcelableList.class.getClassLoader ());
        list.add (p);
      }
      return list;
    }

    @Override
    public ParcelableList<? extends Parcelable>[] newArray (int size) {
      // A raw array is used because Java cannot create an array of a generic type.
      return new ParcelableList[size];
    }

  };
}
