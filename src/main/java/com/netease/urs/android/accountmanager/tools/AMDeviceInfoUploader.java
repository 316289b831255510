/*
 * Gathers device and app attributes into an Info object and sends them as a GET to a tracking
 * endpoint without waiting for or using the result. Info takes its snapshot once, in its
 * constructor: the time, the caller's id and a JSON object of device fields. getDeviceInfo turns
 * that snapshot into URL-encoded text, and upload hands the Info to URSHttp as the request
 * parameters. The response body is read by StringResponseReader as UTF-8 text. Both result
 * callbacks ignore it.
 */
package com.netease.urs.android.accountmanager.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.netease.am.expose.Reserved;
import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.http.AsyncHttpComms;
import com.netease.am.http.HttpContext;
import com.netease.am.http.ResponseReader;
import com.netease.am.http.URSHttp;
import com.netease.am.util.Devices;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AMDeviceInfoUploader {
    /**
     * The constructor is private, so this shared instance is how callers reach the uploader.
     */
    public static AMDeviceInfoUploader instance = new AMDeviceInfoUploader();

    private AMDeviceInfoUploader() {

    }

    /**
     * A random UUID with its four dashes removed, giving 32 lowercase hex characters.
     */
    public static String generateUtid(){
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replace("-", "");
    }

    public void upload(Info info) {
        // A null info sends nothing.
        if (info == null) {
            return;
        }
        String url = AppEnv.serverUrl("https://fl.reg.accounts.example/urs/__utm.gif");
        // Fire-and-forget: both callbacks are empty, so neither success nor failure reaches the
        // caller, and upload returns before the request finishes. The body is read as a UTF-8
        // string, the call is marked parallel, and info is passed as the GET parameters through
        // its Parameterizable side.
        URSHttp.async(new AsyncHttpComms.AsyncCommsCallback() {
            @Override
            public void onSuccess(Object data, AsyncCommsBuilder builder, int what, Object attachment) {
            }

            @Override
            public void onError(URSException error, AsyncCommsBuilder builder, int what, Object attachment) {
            }
        }).setResponseReader(new StringResponseReader()).parallel().want(String.class)
                .request(HttpMethod.GET, url, info);
    }

    /**
     * Any IOException while reading the body is wrapped with URSException.from, so read only fails
     * with URSException.
     */
    private static class StringResponseReader implements ResponseReader {

        @Override
        public Object read(HttpContext ctx, HttpResponse resp) throws URSException {
            try {
                return resp.getResponseAsString("utf-8");
            } catch (IOException e) {
                throw URSException.from(e);
            }
        }
    }

    /**
     * The values are fixed at construction. Later calls read that snapshot and never query the
     * device again.
     */
    @Keep
    public static class Info implements Parameterizable, Reserved {
        public interface Callback {
            void onInfo(Info info);
        }

        private String di;
        private String utid;
        /**
         * Filled by initDeviceInfo. It stays an empty object when the context is null or gathering
         * fails, and getDeviceInfo then yields the encoded form of {}.
         */
        private transient JSONObject mDeviceInfoJson = new JSONObject();
        private String src = "SDK";
        private String time;
        private String rtid;

        private transient Context context;
        private transient String product;

        /**
         * The utid argument is stored in rtid. The utid field is only set inside initDeviceInfo,
         * from UrsHelper.getConfigId. With a null context, time, rtid and product stay unset and
         * the device JSON stays empty.
         */
        public Info(Context context, String utid, String product) {
            super();
            this.context = context;
            if (this.context != null) {
                this.rtid = utid;
                this.time = System.currentTimeMillis() + "";
                this.product = product;
                mDeviceInfoJson = initDeviceInfo(context);
            }
        }

        /**
         * Version name of the running app's own package, or an empty string if the package manager
         * cannot find it.
         */
        private String getProductVersionName(Context context) {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                return info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }

        /**
         * Any exception thrown while filling the object makes the result an empty object, as with a
         * null context.
         */
        private JSONObject initDeviceInfo(Context context) {
            JSONObject deviceInfo = new JSONObject();
            try {
                deviceInfo.put("sn", "android");
                deviceInfo.put("sv", Build.VERSION.SDK_INT);
                deviceInfo.put("dn", Devices.getDeviceName(context));
                deviceInfo.put("md", Build.MODEL);
                deviceInfo.put("rs", Devices.getResolution(context));
                deviceInfo.put("ca", Devices.getCarrierName(this.context));
                deviceInfo.put("nw", Devices.getNetworkTypeName(context));
                deviceInfo.put("im", Devices.getImei(context));
                deviceInfo.put("mac", Devices.getMacAddress(context));
                deviceInfo.put("is", Devices.isRooted());
                deviceInfo.put("uid", Devices.getUniqueId(context));
                // uid and idcf both carry the same Devices.getUniqueId value.
                deviceInfo.put("idcf", Devices.getUniqueId(context));
                deviceInfo.put("aid", Devices.getAndroidId(context));
                deviceInfo.put("pdt", this.product);
                deviceInfo.put("pv", this.getProductVersionName(context));
                deviceInfo.put("yv", UrsHelper.getSdkVersion());
                // appid is added only when a product was given. The config id is also kept in the
                // utid field, and a null id goes into the JSON as an empty string.
                if (!TextUtils.isEmpty(this.product)) {
                    utid = UrsHelper.getConfigId();
                    deviceInfo.put("appid", utid != null ? utid : "");
                }
            } catch (Exception e) {
                // Any partly filled object is thrown away, but a utid already assigned above stays
                // set.
                deviceInfo = new JSONObject();
            }
            return deviceInfo;
        }

        /**
         * Builds the JSON text by hand rather than with mDeviceInfoJson.toString(). Every value is
         * turned into a string and wrapped in quotes, so numbers and booleans come out quoted too.
         * For example, keys sn and sv with value 28 give {"sn":"android","sv":"28"}, which is then
         * URL-encoded as UTF-8. Key order follows the JSONObject's iterator.
         */
        public String getDeviceInfo() {
            String deviceInfo = "";
            Iterator<String> iterator = mDeviceInfoJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    String value = mDeviceInfoJson.get(key).toString();
                    String param = String.format("\"%s\":\"%s\",", key, value);
                    deviceInfo += param;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Drops the trailing comma left by the last pair. With no keys the text stays empty,
            // and the result is the encoded form of {}.
            if (deviceInfo.length() > 0) {
                deviceInfo = deviceInfo.substring(0, deviceInfo.length() - 1);
            }
            deviceInfo = "{" + deviceInfo + "}";
            try {
                // If encoding throws, the unencoded text inside braces is returned as it is.
                deviceInfo = URLEncoder.encode(deviceInfo, "utf-8");
            } catch (UnsupportedEncodingException e) {

            }
            return deviceInfo;
        }

        public String getSrc() {
            return src;
        }

        public String getTime() {
            return time;
        }

        public String getUtid() {
            return utid;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public void setTime(String time) {
            this.time = time;
        }

        @Override
        public String toString() {
            // Unlike getDeviceInfo, this is the org.json text: numbers and booleans are left
            // unquoted and nothing is URL-encoded.
            return mDeviceInfoJson.toString();
        }

        @Override
        public boolean addNullValue() {
            return true;
        }
    }
}
