/*
 * Describes a navigation to a fragment class. It holds the calling fragment, flag bits, enter and
 * exit animation resource ids, and an argument Bundle. The setters and put methods return this, so
 * a caller can chain them before handing the object on. As a Parcelable it writes and reads only
 * the flags and the two animation ids.
 */
package com.netease.urs.android.accountmanager.experimental.fragmentnav;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.netease.urs.android.accountmanager.AppFragment;
import com.netease.urs.android.accountmanager.R;

import java.io.Serializable;

public class FragmentIntent implements Parcelable {
    public static final int FLAG_ADD_TO_BACK_STACK = 0x00010000;
    public static final int FLAG_NEW_TASK = 0x10000000;
    public static final int FLAG_NO_HISTORY = 0x40000000;
    public static final int FLAG_CLEAR_TOP = 0x00400000;
    public static final int FLAG_SINGLE_TOP = 0x20000000;

    /**
     * The calling fragment is kept by reference and is not written to a parcel.
     */
    private AppFragment fragment;
    private Class fragmentClass;
    private int flags = 0;
    @NonNull
    private Bundle args;
    /**
     * Both animation ids default to the page show and hide animations until setAnimations replaces
     * them.
     */
    private int enterAnim = R.anim.page_show;
    private int exitAnim = R.anim.page_hide;
    /**
     * Reads the three ints in the order writeToParcel wrote them. The fragment, class and args
     * fields are left unset here.
     */
    protected FragmentIntent(Parcel in) {
        flags = in.readInt();
        enterAnim = in.readInt();
        exitAnim = in.readInt();
    }

    public FragmentIntent(AppFragment fragment, Class<? extends AppFragment> claz, Bundle args){
        this.fragment = fragment;
        this.fragmentClass = claz;
        // A null Bundle is swapped for an empty one, so args is never null and the put methods can
        // write into it directly.
        if(args == null){
            args = new Bundle();
        }
        this.args = args;
    }

    public FragmentIntent(AppFragment fragment, Class<? extends AppFragment> claz){
       this(fragment, claz, new Bundle());
    }

    public AppFragment getFragment() {
        return fragment;
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * ORs the bits into the existing flags. For example, FLAG_ADD_TO_BACK_STACK followed by
     * FLAG_CLEAR_TOP gives 0x00410000.
     */
    public FragmentIntent addFlags (int flags) {
        this.flags |= flags;
        return this;
    }

    /**
     * Replaces every flag bit, discarding earlier addFlags calls.
     */
    public FragmentIntent setFlags(int flags){
        this.flags = flags;
        return this;
    }

    public FragmentIntent setAnimations(int enterAnim, int exitAnim){
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    public FragmentIntent putInt(String key, int value){
        args.putInt(key, value);
        return this;
    }

    public FragmentIntent putString(String key, String value){
        args.putString(key, value);
        return this;
    }

    public FragmentIntent putLong(String key, long value){
        args.putLong(key, value);
        return this;
    }

    /**
     * The boxed value is unboxed for the Bundle, so it must be non-null.
     */
    public FragmentIntent putDouble(String key, Double value){
        args.putDouble(key, value);
        return this;
    }

    /**
     * The boxed value is unboxed for the Bundle, so it must be non-null.
     */
    public FragmentIntent putFloat(String key, Float value){
        args.putFloat(key, value);
        return this;
    }

    public FragmentIntent putParcelable(String key, Parcelable value){
        args.putParcelable(key, value);
        return this;
    }

    public FragmentIntent putSerializable(String key, Serializable value){
        args.putSerializable(key, value);
        return this;
    }

    /**
     * Returns the live Bundle, so later put calls on this intent show up in it.
     */
    public Bundle getArgs() {
        return args;
    }

    public static final Creator<FragmentIntent> CREATOR = new Creator<FragmentIntent>() {
        @Override
        public FragmentIntent createFromParcel(Parcel in) {
            return new FragmentIntent(in);
        }

        @Override
        public FragmentIntent[] newArray(int size) {
            return new FragmentIntent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in the Parcel constructor.
        dest.writeInt(this.flags);
        dest.writeInt(enterAnim);
        dest.writeInt(exitAnim);
    }
}
