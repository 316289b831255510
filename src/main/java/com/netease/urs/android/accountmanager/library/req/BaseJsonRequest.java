/*
 * Base request body that serializes its own fields to JSON and attaches a set of headers each time
 * it is sent. provideHttpHeaders builds every header afresh: business info from the account and
 * app, device info, a device fingerprint that also triggers a device-info upload, a random UUID,
 * and the account's SSN when an account is set. toJson caches the first serialization, so the body
 * is fixed at that moment unless setJson replaces it.
 */
package com.netease.urs.android.accountmanager.library.req;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.am.http.HttpHeaderProvider;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.tools.AMDeviceInfoUploader;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.UrsHelper;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.Json;
import com.netease.urs.android.http.entity.ContentType;
import com.netease.urs.android.http.message.BasicHttpHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.json.LiteJson;

public class BaseJsonRequest implements Json, HttpHeaderProvider {

    /**
     * Header names used by provideHttpHeaders. Each header value is a run of key=value pairs
     * joined by ';'.
     */
    public static String DEVICE_HEADER = "DeviceInfo";
    public static String DEVICEExt_HEADER = "DeviceFp";
    public static String BIZ_HEADER = "BizInfo";
    public static String LOCAL_HEADER = "App-Local-Header";

    /**
     * The account's token, session id, type and SSN feed the headers. It may be null, and then
     * those parts are left out.
     */
    private transient Account mAccount;
    /**
     * The cached body. It stays null until toJson or setJson fills it.
     */
    private transient String json;

    public BaseJsonRequest() {
        // The no-argument form takes the account currently selected in AccountManager.
        this(AccountManager.getInstance().getSelectedAccount());
    }

    public BaseJsonRequest(Account account) {
        mAccount = account;
    }

    /**
     * Returns null when there is no account, and provideHttpHeaders then skips this header.
     */
    private Header createLocalHeader() {
        if (mAccount != null)
            return new BasicHttpHeader(LOCAL_HEADER, mAccount.getSSN());
        return null;
    }

    /**
     * 每次请求携带的标识本次交互唯一的uuid
     */
    private Header createUUIDHeader() {
        return new BasicHttpHeader("UUID", UUID.randomUUID().toString());
    }

    public Header createBizHeader() {
        // Pairs are separated by ';' with no separator after the last one. For example, a type-1
        // account with token abc, no session id and no cached utid gives a value that starts
        // token=abc;userType=1;appVersion= and ends with ursSDKVersion= followed by the SDK
        // version.
        final StringBuilder builder = new StringBuilder();
        //(1)token 或者 sessionId
        if (mAccount != null) {
            final String token = mAccount.getToken();
            if (!TextUtils.isEmpty(token))
                builder.append("token").append('=').append(token).append(";");
            final String sessionId = mAccount.getSessionId();
            if (!TextUtils.isEmpty(sessionId))
                builder.append("sessionId").append('=').append(sessionId).append(";");
            // userType is sent only when the account type is not 0.
            if (mAccount.getAccountType() != 0)
                builder.append("userType").append('=').append(mAccount.getAccountType()).append(";");
        }
        // appId is added only when a cached utid exists.
        if (!TextUtils.isEmpty(AppUtils.getCachedUtid()))
            builder.append("appId").append('=').append(AppUtils.getCachedUtid()).append(";");
        //(2)appVersion;
        builder.append("appVersion").append('=').append("1.6.9").append(";");
        //(3)appVersionCode;
        builder.append("appVersionCode").append('=').append(22102001).append(";");
        //(4)ursSDKVersion;
        builder.append("ursSDKVersion").append('=').append(UrsHelper.getSdkVersion());
        return new BasicHttpHeader(BIZ_HEADER, builder.toString());
    }

    public Header createDeviceExtInfoHeader() {
        final StringBuilder builder = new StringBuilder();
        // Any failure in this block is swallowed. The header is still returned with whatever pairs
        // were appended before the failure, which may be an empty value.
        try {
            // A fresh rtid is generated on every call. The same Info object is uploaded after its
            // fields are formatted, so every header build also sends device data.
            String rtid = AMDeviceInfoUploader.generateUtid();
            final AMDeviceInfoUploader.Info info =
                new AMDeviceInfoUploader.Info(ApplicationManager.getApplicationContext(), rtid, "ursapp_client");
            info.setTime(String.valueOf(System.currentTimeMillis()));
            info.setSrc("GJ");
            builder.append("utid").append('=').append(info.getUtid()).append(";");
            builder.append("rtid").append('=').append(rtid).append(";");
            builder.append("di").append('=').append(info.getDeviceInfo()).append(";");
            builder.append("src").append('=').append(info.getSrc()).append(";");
            builder.append("time").append('=').append(info.getTime());
            AMDeviceInfoUploader.instance.upload(info);
        } catch (Throwable tr) {
            //dooo nothing.
        }
        return new BasicHttpHeader(DEVICEExt_HEADER, builder.toString());
    }

    public Header createDeviceInfoHeader() {
        final StringBuilder builder = new StringBuilder();
        final Context context = ApplicationManager.getApplicationContext();
        // The deviceId pair is left out when the app id is empty. The channel, osVersion, brand,
        // model and platform pairs are always present.
        final String deviceId = AppUtils.getAppId(context);
        if (!TextUtils.isEmpty(deviceId))
            builder.append("deviceId").append('=').append(deviceId).append(";");
        //(1)channel;
        builder.append("channel").append('=').append(AppEnv.getChannel()).append(";");
        //(2)osVersion;
        builder.append("osVersion").append('=').append(Build.VERSION.SDK_INT).append(";");
        //(3)brand;
        builder.append("brand").append('=').append(Build.MANUFACTURER).append(";");
        //(4)model;
        builder.append("model").append('=').append(Build.MODEL).append(";");
        //(5)platform;
        builder.append("platform").append('=').append("android");
        return new BasicHttpHeader(DEVICE_HEADER, builder.toString());
    }

    public Account getAccount() {
        return mAccount;
    }

    @Override
    public ContentType getContentType() {
        // The content type is text/html with a utf-8 charset.
        return ContentType.create(ContentType.TEXT_HTML.getMimeType(), "utf-8");
    }

    @Override
    public List<Header> provideHttpHeaders() {
        // The list is rebuilt on each call, so each send gets a new UUID and a new fingerprint
        // upload. The order is business, device, fingerprint, UUID, then the optional local
        // header.
        List<Header> headers = new ArrayList<Header>();
        //BizHeader 统一处理
        headers.add(createBizHeader());
        //DevideInfoHeader 统一处理
        headers.add(createDeviceInfoHeader());
        headers.add(createDeviceExtInfoHeader());
        //添加UUID.
        headers.add(createUUIDHeader());
        //添加App-Local-Header
        Header localHeader = createLocalHeader();
        if (localHeader != null)
            headers.add(localHeader);
        return headers;
    }

    /**
     * Later header builds use the new account. It returns this, so calls can be chained.
     */
    public BaseJsonRequest setAccount(Account account) {
        mAccount = account;
        return this;
    }

    /**
     * A non-null string set here is returned verbatim by toJson instead of serializing the fields.
     */
    public void setJson(String json) {
        this.json = json;
    }

    @Override
    public String toJson() {
        // The first call serializes the object with LiteJson and caches the result. Field changes
        // after that point do not reach the body.
        if(json == null){
            json = LiteJson.toJson(this);
        }
        return json;
    }

    @Override public String toString() {
        // toString goes through toJson, so logging a request also fixes its cached body.
        return toJson();
    }
}
