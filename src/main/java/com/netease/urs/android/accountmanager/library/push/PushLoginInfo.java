/*
 * Carries the details of one login push: masked user name, product, location, device, time,
 * abnormal reasons and an id, plus the title and description inherited from BasePushVo. JSON
 * filling sets fields through the JsonKey names, and Parcelable support lets the object cross
 * Intent or Bundle boundaries. Several getters replace null with "" or an empty list, and
 * writeToParcel writes through those getters. A round trip therefore turns null location, device
 * or reasons into empty values and an empty title into the default title.
 */
package com.netease.urs.android.accountmanager.library.push;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.annotation.JsonKey;


@Keep
public class PushLoginInfo extends BasePushVo implements Parcelable {


    public static final String ABNORMAL_LOCATION = "location";

    /**
     * Builds a sample instance with fixed values and the current time; id, device and abnormal
     * reasons stay unset.
     */
    public static PushLoginInfo createTest() {

        final PushLoginInfo info = new PushLoginInfo();
        info.ssnMd5 = "0BBC3687835004D8679AB62DED4D0146";
        info.username = "sample_user@mail.example";
        info.loginTime = System.currentTimeMillis();
        info.productName = "梦幻西游";
        info.product = "kaola";
        info.location = "浙江 杭州";
        return info;
    }

    @JsonKey("usernameMd5")
    private String ssnMd5;
    @JsonKey("hiddenUsername")
    private String username;
    private long loginTime;
    @JsonKey("loginProduct")
    private String productName;
    @JsonKey("encryptedProduct")
    private String product;
    @JsonKey("loginLocation")
    private String location;
    private String loginDevice;
    private ArrayList<String> abnormalReason;
    private int id;

    public PushLoginInfo() {
    }

    @NonNull
    public List<String> getAbnormalReason() {
        // When the field is null, a fresh empty list is returned each call, so adding to it does
        // not change this object.
        return abnormalReason == null ? new ArrayList<String>(0) : abnormalReason;
    }

    public int getId() {
        return id;
    }

    /**
     * Null maps to "", so callers and writeToParcel never see a null location.
     */
    public String getLocation() {
        return location == null ? "" : location;
    }

    public String getLoginDevice() {
        return loginDevice == null ? "" : loginDevice;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public String getProduct() {
        return product;
    }

    public String getProductName() {
        return productName;
    }

    public String getSsnMd5() {
        return ssnMd5;
    }

    @Override
    public String getTitle() {
        // An empty or null inherited title is replaced by a fixed default string; otherwise the
        // parent's title is returned.
        return TextUtils.isEmpty(title) ? "登录提醒" : super.getTitle();
    }

    public String getUsername() {
        return username;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public void setLocation(final String location) {
        this.location = location;
    }

    public void setProduct(final String product) {
        this.product = product;
    }

    public void setUsername(final String username) {
        this.username = username;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, since Parcel reads by
        // position; adding a field means adding it at the same place in both.
        dest.writeString(getTitle());
        dest.writeString(getDescription());
        dest.writeInt(this.id);
        dest.writeString(this.ssnMd5);
        dest.writeString(this.username);
        dest.writeString(this.product);
        dest.writeString(this.productName);
        dest.writeString(getLoginDevice());
        dest.writeLong(this.loginTime);
        dest.writeString(getLocation());
        dest.writeStringList(getAbnormalReason());
    }

    /**
     * Reads values back in the order writeToParcel wrote them; title and description go through
     * the inherited setters.
     */
    protected PushLoginInfo(Parcel in) {
        setTitle(in.readString());
        setDescription(in.readString());
        this.id = in.readInt();
        this.ssnMd5 = in.readString();
        this.username = in.readString();
        this.product = in.readString();
        this.productName = in.readString();
        this.loginDevice = in.readString();
        this.loginTime = in.readLong();
        this.location = in.readString();
        this.abnormalReason = in.createStringArrayList();
    }

    public static final Parcelable.Creator<PushLoginInfo> CREATOR = new Parcelable.Creator<PushLoginInfo>() {
        @Override
        public PushLoginInfo createFromParcel(Parcel source) {
            return new PushLoginInfo(source);
        }

        @Override
        public PushLoginInfo[] newArray(int size) {
            return new PushLoginInfo[size];
        }
    };
}
