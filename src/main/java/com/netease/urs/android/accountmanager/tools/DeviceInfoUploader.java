/*
 * Builds a snapshot of device and app values and sends it in a GET request whose outcome is only
 * reported, never returned. Info collects the values into a JSON object in its constructor and
 * then flattens that object into a URL-encoded string kept in di. upload passes the Info, which
 * implements Parameterizable, as the parameter object of an async URSHttp request. The reader used
 * for that request returns the body as a UTF-8 string. Both callbacks only hand their value to
 * n.p, so callers learn nothing of success or failure. An Info gets its fields filled only when it
 * is built with a non-null context.
 */
package com.netease.urs.android.accountmanager.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncCommsBuilder;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.http.a;
import com.netease.loginapi.util.c;
import com.netease.loginapi.util.n;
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

public class DeviceInfoUploader {

    /**
     * Shared instance; the private constructor below keeps other code from creating more.
     */
    public static DeviceInfoUploader INSTANCE = new DeviceInfoUploader();

    private DeviceInfoUploader() {
    }

    /**
     * Takes the standard 36-character UUID text and drops its four hyphens, giving 32 hex
     * characters.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * A null info is ignored. The request goes through URSHttp.async, so this returns before any
     * response and results reach only the callbacks below.
     */
    public void upload(Info info) {
        if (info == null) return;
        URSHttp.async(new AsyncHttpComms.AsyncCommsCallback() {
            @Override
            public void onSuccess(Object o, AsyncCommsBuilder builder, int what, Object target) {
                n.p(DeviceInfoUploader.class, "Response:%s", o);
            }

            @Override
            public void onError(URSException e, AsyncCommsBuilder builder, int what, Object target) {
                n.p(DeviceInfoUploader.class, "Error:%s", e);
            }
        }).setResponseReader(new StringResponseReader()).parallel().want(String.class)
                .request(HttpMethod.GET, "https://fl.reg.163.com/urs/__utm.gif", info);
    }

    /**
     * Reads the whole response body as UTF-8 text. An IOException is rethrown as a URSException
     * through URSException.from, so the read's contract of throwing only URSException holds.
     */
    static class StringResponseReader implements ResponseReader {
        private StringResponseReader() {
        }

        @Override
        public Object read(a request, HttpResponse hr) throws URSException {
            String  response;
            try {
                response = hr.getResponseAsString("utf-8");
            } catch (IOException e) {
                throw URSException.from(e);
            }
            return response;
        }
    }

    @Keep
    public static class Info implements Reserved, Parameterizable {
        private transient Context context;
        /**
         * Creation time in epoch milliseconds as a decimal string, replaceable through setTime.
         */
        private String time;
        /**
         * Holds the uuid argument given to the constructor.
         */
        private String rtid;
        private String src = "SDK";
        /**
         * Starts as an empty object; the constructor replaces it with the result of
         * initDeviceInfo, which is null when collection failed.
         */
        private transient JSONObject mDeviceInfoJson = new JSONObject();
        /**
         * Set only when product is non-empty and URSdk has a config for it, from config.o().
         */
        private String utid;
        private transient String product;
        /**
         * URL-encoded flat text of the collected values, written once at the end of the
         * constructor.
         */
        private String di;

        /**
         * With a null context only src and the empty JSON are set, leaving time, rtid, product and
         * di null. product must be assigned before initDeviceInfo runs, because that method reads
         * it. di is computed only when collection succeeded.
         */
        public Info(Context applicationContext, String uuid, String pdt) {
            context = applicationContext;
            if (context != null) {
                this.rtid = uuid;
                this.time = System.currentTimeMillis() + "";
                this.product = pdt;
                mDeviceInfoJson = initDeviceInfo(context);
                if (mDeviceInfoJson != null) {
                    // A null listener means this call only fills di.
                    onGetLocationStateComplete(null);
                }
            }
        }

        public String getUtid() {
            return utid;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public String getSrc() {
            return src;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTime() {
            return time;
        }

        @Override
        public boolean addNullValue() {
            return true;
        }

        /**
         * Any exception during collection discards the whole object and returns null rather than a
         * partial result. The "appid" key is added only when a config exists for a non-empty
         * product, with a null utid sent as "".
         */
        private JSONObject initDeviceInfo(Context context) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("sn", "android");
                jsonObj.put("sv", Build.VERSION.SDK_INT);
                jsonObj.put("dn", c.h(context));
                jsonObj.put("md", Build.MODEL);
                jsonObj.put("rs", c.l(context));
                // this.context is the same object as the parameter here, because the constructor
                // assigns the field before calling this method.
                jsonObj.put("ca", c.i(this.context));
                jsonObj.put("nw", c.o(context));
                jsonObj.put("im", c.b(context));
                jsonObj.put("mac", c.c(context));
                jsonObj.put("is", c.b());
                jsonObj.put("uid", c.d(context));
                jsonObj.put("idcf", c.d(context));
                jsonObj.put("aid", c.f(context));
                jsonObj.put("pdt", product);
                jsonObj.put("pv", getProductVersionName(context));
                jsonObj.put("yv", "2.4.5");

                if (!TextUtils.isEmpty(product)) {
                    NEConfig config = URSdk.getConfig(product);
                    if (config != null) {
                        utid = config.o();
                        jsonObj.put("appid", utid != null ? utid : "");
                    }
                }
            } catch (Exception e) {
                jsonObj = null;
            }
            return jsonObj;
        }

        /**
         * Falls back to "" when the package lookup throws NameNotFoundException.
         */
        private String getProductVersionName(Context context) {
            String versionName = "";
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = pi.versionName;
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            }
            return versionName;
        }

        /**
         * Builds the text by hand instead of using JSONObject.toString. Every value is turned into
         * a string and quoted, so an SDK level of 28 becomes "sv":"28". A key whose value cannot
         * be read is skipped. Key order follows the JSONObject's iteration order.
         */
        public String getDeviceInfo() {
            String dStr = "";
            Iterator<String> iterator = mDeviceInfoJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    String value = mDeviceInfoJson.get(key).toString();
                    dStr += String.format("\"%s\":\"%s\",", key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Strips the trailing comma and wraps the result in braces. For example, "a":"1",
            // becomes {"a":"1"}, and no entries give {}, which encodes to %7B%7D.
            dStr = "{" + (dStr.length() > 0 ? dStr.substring(0, dStr.length() - 1) : dStr) + "}";
            try {
                // If encoding fails, the unencoded text is returned.
                dStr = URLEncoder.encode(dStr, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            return dStr;
        }

        private void onGetLocationStateComplete(CompletionListener listener) {
            di = getDeviceInfo();
            if (listener != null) {
                listener.onComplete(this);
            }
        }

        @Override
        public String toString() {
            // Returns the JSON text of the collected values, not the encoded di.
            return mDeviceInfoJson.toString();
        }

        /**
         * The only call in this class passes null, so no listener is notified there.
         */
        public interface CompletionListener {
            public void onComplete(Info info);
        }
    }
}
