/*
 * InvokerInfo records which fragment started a verify flow: its task index from FragmentNav, its
 * fragment index within that task, and an ssn string. It is Parcelable so it can travel in a
 * Bundle or an Intent. Static helpers put it in and read it back by class-name keys. Helpers given
 * a null container or entity do nothing, and reading from a null bundle gives null.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.netease.urs.android.accountmanager.FragmentNav;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.tools.AppUtils;

public class InvokerInfo implements Parcelable {

    String ssn;

    /**
     * The caller's task id, taken from FragmentNav when the object is built.
     */
    int navIndex;

    /**
     * The caller's position in its task, taken from FragmentNav.
     */
    int fragmentIndex;

    public InvokerInfo(AppFragment caller, String ssn) {
        this.ssn = ssn;
        navIndex = FragmentNav.getTaskId(caller);
        fragmentIndex = FragmentNav.getFragmentIndex(caller);
    }

    public static void putInfoToBundle(Bundle bundle, InvokerInfo entity) {
        if (bundle == null || entity == null) {
            return;
        }
        // Writes under getCanonicalName(). getInfoFromBundle reads under
        // AppUtils.getCanonicalClassName(InvokerInfo.class), and a round trip works only while the
        // two keys are equal.
        bundle.putParcelable(InvokerInfo.class.getCanonicalName(), entity);
    }

    public static void putInfoToIntent(Intent intent, InvokerInfo entity) {
        if (intent == null || entity == null) {
            return;
        }

        intent.putExtra(AppUtils.getCanonicalClassName(InvokerInfo.class), entity);
    }

    @Nullable
    public static InvokerInfo getInfoFromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        // A bundle without the key gives null from getParcelable, matching the @Nullable contract.
        return bundle.getParcelable(AppUtils.getCanonicalClassName(InvokerInfo.class));
    }


    public String getSsn() {
        return ssn;
    }

    @Override
    public String toString() {
        // For example, navIndex 2, fragmentIndex 5 and a null ssn give "[2#5]SsnNotSet".
        return "[" + navIndex + "#" + fragmentIndex + "]" + (ssn == null ? "SsnNotSet" : ssn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: ssn, navIndex, then
        // fragmentIndex.
        dest.writeString(this.ssn);
        dest.writeInt(this.navIndex);
        dest.writeInt(this.fragmentIndex);
    }

    protected InvokerInfo(Parcel in) {
        this.ssn = in.readString();
        this.navIndex = in.readInt();
        this.fragmentIndex = in.readInt();
    }

    /**
     * Android needs this static CREATOR to rebuild InvokerInfo from a Parcel. Its createFromParcel
     * uses the protected constructor.
     */
    public static final Creator<InvokerInfo> CREATOR = new Creator<InvokerInfo>() {
        @Override
        public InvokerInfo createFromParcel(Parcel source) {
            return new InvokerInfo(source);
        }

        @Override
        public InvokerInfo[] newArray(int size) {
            return new InvokerInfo[size];
        }
    };
}
