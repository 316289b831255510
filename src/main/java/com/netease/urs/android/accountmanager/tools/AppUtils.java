/*
 * Static helpers used across the app. They cover posting to the default event bus and guarded bus
 * registration, account events, page intents and behaviour tracking. They also cover input checks,
 * text masking, bundle storage keyed by class name, bitmap and notification helpers, and a
 * background check of whether a URL is reachable. Two process-wide caches, the app id and the
 * utid, are filled lazily on first lookup and reused afterwards. getAppId works with
 * generateAppId, which it calls only when no stored id or usable ANDROID_ID exists.
 */
package com.netease.urs.android.accountmanager.tools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Window;
import android.view.WindowManager;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.http.HttpComms;
import com.netease.am.http.refactor.error.local.HttpIOError;
import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.base.BaseFragment;
import com.netease.urs.android.accountmanager.fragments.FmWebView;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.BehaviorRecord;
import com.netease.urs.android.accountmanager.library.RespSuccess;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.library.req.ReqUnbind;
import com.netease.urs.android.accountmanager.tools.db.DBCacheHelper;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.widgets.XEditView;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.Toolkits;

@SuppressWarnings("unchecked")
public class AppUtils {
    /**
     * 视为无效的ANDROID_ID值
     */
    public static final String BROKEN_ANDROID_ID = "9774d56d682e549c";
    /**
     * Process-wide caches filled by getAppId and getCachedUtid. While a value is empty, the next
     * call looks it up again.
     */
    private static String cachedGsAppId, cachedUtid;

    public static void postEvent(Object event) {
        // Posts on the app's default bus, the same bus that registerToBus and unregisterFromBus
        // act on.
        App.getDefaultEventBus().post(event);
    }

    public static void registerToBus(Object subscriber) {
        registerSafely(App.getDefaultEventBus(), subscriber);
    }

    public static void unregisterFromBus(Object subscriber) {
        unregisterSafely(App.getDefaultEventBus(), subscriber);
    }

    public static void unbindAccount(Context context, Account user) {
        // Release builds pass no callback, and other builds pass one that does nothing, so the
        // outcome of the unbind never reaches the caller.
        AsyncHttpCallback callback = AppEnv.isReleaseEnv() ? null : new AsyncHttpCallback() {
            @Override
            public void onSuccess(Object data, AsyncCommsBuilder builder, int what, Object userData) {
            }

            @Override
            public void onError(URSException error, AsyncCommsBuilder builder, int what, Object userData) {
            }
        };
        // Posts a ReqUnbind for the account to the URL held in the action_unbind string resource
        // and expects a RespSuccess body.
        Http.newAsyncBuilder(callback).notInterruptCallback()
                .want(RespSuccess.class).post(context.getString(R.string.action_unbind), new ReqUnbind(user));
    }

    public static void startSafetyCheck(Account account) {
        Account curAct = AccountManager.getCurrentAccount();
        // Only the account currently in use is marked active before the event. Any other account
        // is passed on unchanged, and the START_SAFETY_CHECKING event is posted in both cases.
        if (curAct.equals(account)) {
            account.setActived(1);
        }
        App.getDefaultEventBus().post(new CommonEvent(AppEvent.START_SAFETY_CHECKING, account));
    }

    public static void closeApp() {
        App.getDefaultEventBus().post(new CommonEvent(AppEvent.CLOSE_APP));
    }

    public static Intent createFragmentIntent(Class<? extends AppFragment> clazz) {
        // The intent is built on the application context, which is not an activity. Starting an
        // activity from such a context needs FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(ApplicationManager.getApplicationContext(), clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Resolves the id in this order: memory cache, DBCacheHelper, default shared preferences,
     * ANDROID_ID, and finally a new random UUID. Only the generated UUID is written to storage. An
     * ANDROID_ID result lives only in the memory cache, so the next process start checks both
     * stores and then reads ANDROID_ID again.
     */
    public static String getAppId(Context context) {
        if (!TextUtils.isEmpty(cachedGsAppId)) {
            return cachedGsAppId;
        }
        //先从DBCacheHelper读
        String id = DBCacheHelper.getData("gs", "gs_app_id");
        //再从SharedPreferences读
        if (TextUtils.isEmpty(id)) {
            id = AppUtils.getDefaultPrefs(context).getString("gs_app_id", null);
        }
        if (!TextUtils.isEmpty(id)) {
            cachedGsAppId = id;
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty ANDROID_ID and the known broken value both fall through to generating an
            // id.
            if (TextUtils.isEmpty(androidId) || BROKEN_ANDROID_ID.equals(androidId)) {
                cachedGsAppId = generateAppId(context);
            } else {
                cachedGsAppId = androidId;
            }
        }
        return cachedGsAppId;
    }

    /**
     * 6位数字
     */
    public static boolean isSixDigits(String s) {
        if (s == null) {
            return false;
        }
        // After trimming, the whole string must be exactly six ASCII digits: " 123456 " matches,
        // while "12345" and "1234567" do not.
        Pattern pattern = Pattern.compile("([0-9]){6}");
        return pattern.matcher(s.trim()).matches();
    }

    public static void registerSafely(EventBus bus, Object obj) {
        try {
            // The isRegistered check turns a repeated register into a no-op instead of an
            // exception from EventBus.
            if (bus != null && !bus.isRegistered(obj)) {
                bus.register(obj);
            }
        } catch (Exception e) {
            // Failures are swallowed outside the debug environment and rethrown inside it. The
            // rethrow compiles because the try body can only throw unchecked exceptions.
            if (AppEnv.isDebugEnv()) {
                throw e;
            }
        }
    }

    public static String getSimpleClassName(Class cls) {
        return cls == null ? "" : cls.getSimpleName();
    }

    /**
     * Looks the value up under the canonical name of cls, the same key putSerializableByType uses.
     * That key comes from the object's runtime class, so a subclass instance is not found when cls
     * is its superclass.
     */
    public static <T extends Serializable> T getSerializable(@NonNull Bundle data,
                                                             @NonNull Class<T> cls) {
        return (T) data.getSerializable(getCanonicalClassName(cls));
    }

    /**
     * API 21及以下返回inSampleSize为2，否则为0
     */
    public static int getLegacyFlag(Context context) {
        return Build.VERSION.SDK_INT <= 21 ? 2 : 0;
    }

    public static void unregisterSafely(EventBus bus, Object obj) {
        try {
            // Anything not registered is skipped, so callers can call this without checking first.
            if (bus != null && bus.isRegistered(obj)) {
                bus.unregister(obj);
            }
        } catch (Exception e) {
            if (AppEnv.isDebugEnv()) {
                throw e;
            }
        }
    }

    /**
     * 身份证号码格式验证（15位或18位）
     */
    public static boolean isIdCardNumber(String idcard) {
        String regularExpression = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$";// 15位
        String regularExpression2 = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X|x)$";// 18位
        // idcard must not be null. The 15-digit form is a non-zero digit, seven digits, a
        // two-digit month, a two-digit day and three digits. The 18-digit form is six digits, a
        // four-digit year starting non-zero, month, day, three digits and a final digit, X or x.
        // No check-digit arithmetic is done.
        return Pattern.compile(regularExpression).matcher(idcard).matches()
                || Pattern.compile(regularExpression2).matcher(idcard).matches();
    }

    /**
     * 是否是有效的密码长度
     */
    public static boolean isValidPasswordLength(String pwd) {
        // Both bounds are inclusive: 6 and 16 characters pass, while 5 and 17 fail.
        return !TextUtils.isEmpty(pwd) && pwd.length() >= 6 && pwd.length() <= 16;
    }

    /**
     * 微信是否安装
     */
    public static boolean isWeChatInstalled(Context context) {
        // Looks for a launch intent of the com.tencent.mm package, so an installed copy with no
        // launchable activity counts as not installed.
        return context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm") != null;
    }

    public static void openFindPassword(@NonNull AppFragment from) {
        String url = "https://reg.accounts.example/naq/findPassword/#/verifyAccount";
        Intent intent = createFragmentIntent(FmWebView.class);
        intent.putExtra("_IK_URL", url);
        from.startFragment(intent);
    }

    /**
     * 判断email
     */
    public static boolean isEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        // True when the first "@" is at index 1 or later: "a@b" passes and "@b" fails. Nothing
        // after the "@" is checked, so "a@" passes too.
        return email.indexOf("@") >= 1;
    }

    /**
     * If encoding throws, the content is returned unencoded.
     */
    public static String urlEncode(String content) {
        try {
            return URLEncoder.encode(content, "utf-8");
        } catch (Exception e) {
        }
        return content;
    }

    /**
     * 获取缓存的UTID，为空时从UrsHelper读取
     */
    public static String getCachedUtid() {
        // An empty or null cache is filled again from UrsHelper.getConfigId on each call until
        // that returns a non-empty value.
        if (TextUtils.isEmpty(cachedUtid)) {
            cachedUtid = UrsHelper.getConfigId();
            return cachedUtid;
        } else {
            return cachedUtid;
        }
    }

    public static String getCanonicalClassName(@NonNull Class<?> cls) {
        return cls.getCanonicalName();
    }

    public static String getCanonicalNameOrNull(Class<?> clz) {
        // Null-tolerant form of getCanonicalClassName. Anonymous and local classes also give null,
        // since Class.getCanonicalName returns null for them.
        return clz == null ? null : clz.getCanonicalName();
    }

    public static Bundle putParcelableByType(@NonNull Bundle data,
                                             @NonNull Parcelable obj) {
        // The key is the runtime class's canonical name, so one bundle holds at most one value per
        // class, and a later put of the same class replaces the earlier value.
        data.putParcelable(getCanonicalClassName(obj.getClass()), obj);
        return data;
    }

    public static SharedPreferences getDefaultPrefs(Context context) {
        // A null context falls back to the application context, so callers without a context still
        // reach the same default preferences.
        if (context == null) {
            context = ApplicationManager.getApplicationContext();
        }
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Bundle putSerializableByType(@NonNull Bundle data,
                                               @NonNull Serializable obj) {
        // The key is chosen the same way as in putParcelableByType, so getSerializable must be
        // given the object's exact runtime class.
        data.putSerializable(getCanonicalClassName(obj.getClass()), obj);
        return data;
    }

    public static <T extends Parcelable> T getParcelable(@NonNull Bundle data, @NonNull Class<T> cls) {
        return data.getParcelable(getCanonicalClassName(cls));
    }

    public static void notifyTokenInvalid(Account account) {
        AppUtils.postEvent(new CommonEvent(AppEvent.ACCOUNT_TOKEN_INVALID, account));
    }

    /**
     * Only getAppId calls this, and only while no id is cached. It writes a new random UUID to
     * both the preferences and DBCacheHelper, so later getAppId calls find it in storage. The
     * single & runs both writes even when the first one fails. If either write throws, null is
     * returned, and getAppId caches and returns that null.
     */
    private static String generateAppId(Context context) {
        try {
            String s = cachedGsAppId;
            //如果没有生成
            if (TextUtils.isEmpty(s)) {
                String id = UUID.randomUUID().toString();
                boolean ok = AppUtils.getDefaultPrefs(context).edit().putString("gs_app_id", id).commit()
                        &
                        DBCacheHelper.saveObjectSimple("gs", "gs_app_id", id);
                return id;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 是否是合法的手机号码
     */
    public static boolean isPhoneNumber(String areaCode, String phone) {
        if (phone == null) {
            return false;
        }
        // A null area code, or one containing "86", needs exactly 11 digits; any other area code
        // needs three or more digits. For example, "+852" with "12345678" passes, but "+86" with
        // "12345678" fails.
        boolean is86 = areaCode == null || areaCode.contains("86");
        Pattern pattern = Pattern.compile(is86 ? "\\d{11}" : "\\d{3,}");
        return pattern.matcher(phone).matches();
    }

    public static boolean removePreferences(Context context, String... removeKeys) {
        if (removeKeys == null || context == null) {
            return false;
        }
        // All removals go into one editor and are written by a single synchronous commit, whose
        // result is returned. Null keys or a null context return false.
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        for (String key : removeKeys) {
            editor.remove(key);
        }
        return editor.commit();
    }

    /**
     * 构造URSException
     */
    public static URSException newUrsException(int errorCode, String msg) {
        return new URSException(1000, errorCode, msg);
    }

    public static boolean saveBitmapAsJpeg(Bitmap bitmap, File out) {
        if (bitmap == null || out == null) {
            return false;
        } else {
            try {
                // An existing file is deleted and recreated empty before writing. Any exception,
                // including one from opening or closing the stream, makes the method return false.
                if (out.isFile() && out.delete()) {
                    out.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(out);
                try {
                    // JPEG at quality 50. The result is what compress reports, and the stream is
                    // closed whether or not compress succeeds.
                    return bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                return false;
            }
        }
    }

    public static Bitmap decodeBitmapResource(Context context, int drawableId) {
        int legacyFlag = AppUtils.getLegacyFlag(context);
        // On API 21 and lower this decodes at half the width and height (inSampleSize 2). Newer
        // versions decode at full size.
        return AppUtils.decodeSampledBitmap(context, drawableId, legacyFlag);
    }

    /**
     * 通过指定的<code>inSampleSize</code>来获取位图
     */
    public static Bitmap decodeSampledBitmap(Context context, int resId, int inSampleSize) {
        BitmapFactory.Options options = null;
        // A sample size of zero or less leaves options null, which gives the default full-size
        // decode.
        if (inSampleSize > 0) {
            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
        }
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * 从JSON中取错误描述
     */
    public static String getErrorMessage(URSException error) {
        if (error == null) {
            return "";
        }
        try {
            // The exception message is expected to be JSON. A missing message key gives "" through
            // optString, and a message that is null or not JSON gives "" through the catch.
            JSONObject json = new JSONObject(error.getMessage());
            return json.optString("message");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 解析“代码-名称”格式的字符串数组资源
     */
    @Deprecated
    public static SparseArray<String> loadStringArrayMap(Context context, int[] ids) {
        SparseArray<String> resMap = new SparseArray<String>();
        if (ids != null) {
            for (int id : ids) {
                String[] nations = context.getResources().getStringArray(id);
                if (nations != null) {
                    for (String nation : nations) {
                        String[] temp = Toolkits.spliteFirst(nation, "-");
                        // Each entry is split at its first "-": "86-China" becomes code 86 with
                        // name "China". An entry that yields one piece keeps code -101 and uses
                        // the whole entry as its name. A code that is not an integer also stays at
                        // -101. Entries under -101 replace one another, so only the last of them
                        // is kept.
                        if (temp.length == 1) {// 没有代码
                            temp = new String[]{nation};
                        } else if (temp.length == 0) {
                            continue;
                        }
                        int code = -101;
                        String name;
                        if (temp.length == 1) {
                            name = temp[0];
                        } else {
                            try {
                                code = Integer.valueOf(temp[0].trim());
                            } catch (Exception e) {
                            }
                            name = temp[1];
                        }
                        resMap.put(code, name);
                    }
                }
            }
        }
        return resMap;
    }

    /**
     * 无中文字符
     */
    public static boolean hasNoChinese(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        // Only the CJK Unified Ideographs range from U+4E00 to U+9FA5 is searched. Empty or null
        // input returns false, not true.
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
        return !pattern.matcher(input).find();
    }

    /**
     * 验证密码
     */
    public static boolean validatePassword(XEditView editView) {
        String password = editView.getText().toString();
        Context ctx = editView.getContext();
        // Checks run in this order: empty, Chinese characters, length. Only the first failure is
        // shown on the view.
        if (TextUtils.isEmpty(password)) {
            editView.showError(ctx.getString(R.string.error_empty_pwd), true);
        } else if (!hasNoChinese(password)) {
            editView.showError(ctx.getString(R.string.error_pwd_digits), true);
        } else {
            if (!isValidPasswordLength(password)) {
                editView.showError(ctx.getString(R.string.error_invalid_password_len), true);
            } else {
                return true;
            }
        }
        return false;
    }

    public static void checkUrlAccessible(String url, final OnUrlAccessibleCheckResult callback) {
        // An empty url returns at once and the callback is never called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The request runs on AsyncTask's shared thread pool, and the result is delivered through
        // onPostExecute on the main thread.
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... urls) {
                try {
                    String url = urls[0];
                    HttpComms comms = Http.newSyncBuilder()
                            .setHttpConfig(new HttpConfig().setConnectTimeout(2000))
                            .want(String.class);
                    // The connect timeout is 2000 ms. The result is the HTTP status code of a
                    // plain GET.
                    return comms.get(url, null).getStatusLine().getStatusCode();
                } catch (URSException e) {
                    // A status-code error becomes a number read from its message by
                    // Toolkits.asInt, with 500 as its second argument. Every other failure becomes
                    // UNKNOWN_CODE (-1).
                    if (e.is(HttpIOError.class, HttpIOError.STATUS_CODE_INVALID)) {
                        return Toolkits.asInt(e.getMessage(), 500);
                    } else {
                        return OnUrlAccessibleCheckResult.UNKNOWN_CODE;
                    }
                } catch (Exception e) {
                    return OnUrlAccessibleCheckResult.UNKNOWN_CODE;
                }
            }

            @Override
            protected void onPostExecute(Integer integer) {
                // A null result is mapped to UNKNOWN_CODE. With a null callback the check still
                // runs, but nothing is reported.
                integer = integer == null ? OnUrlAccessibleCheckResult.UNKNOWN_CODE : integer.intValue();
                if (callback != null) {
                    callback.onResult(url, integer);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * 按指定的格式遮盖文本
     *
     * @param src          待处理字符串
     * @param placeholder  占位
     * @param start        开头保留的字符数
     * @param end          末尾保留的字符数
     * @param maxHiddenLen 占位个数最大值（负值：不限）
     * @param suffix       从其首次出现处起原样保留的后缀
     */
    public static String maskString(String src, String placeholder,
                                    int start, int end, int maxHiddenLen, String suffix) {
        // Example: "13812345678" with "*", start 3, end 4, no limit (-1) and a null suffix gives
        // hiddenLen 11-3-4=4 and "138****5678". Example with a suffix: "abcdef#x" with suffix
        // "#x", start 1, end 1 and limit 3 gives raw "abcdef" and hiddenLen 4. Only 3 placeholders
        // are written, giving "a***f#x".
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        String raw;
        String attachedStr = null;
        if (suffix != null) {
            int tail = src.indexOf(suffix);
            if (tail >= 0) {
                raw = src.substring(0, tail);
                attachedStr = src.substring(tail, src.length());
            } else {
                raw = src;
            }
        } else {
            raw = src;
        }
        // hiddenLen is measured on raw, so the suffix never counts toward start or end. When start
        // plus end covers all of raw, raw is copied unmasked.
        int hiddenLen = raw.length() - start - end;
        StringBuilder res = new StringBuilder(src.length());
        if (hiddenLen > 0) {
            String left = raw.substring(0, start);
            int rStartPos = start + hiddenLen;
            String right = raw.substring(rStartPos, raw.length());
            res.append(left);
            int maxLen = maxHiddenLen < 0 ? hiddenLen : Math.min(hiddenLen, maxHiddenLen);
            for (int i = 0; i < maxLen; i++) {
                res.append(placeholder);
            }
            res.append(right);
        } else {
            res.append(raw);
        }
        if (attachedStr != null) {
            res.append(attachedStr);
        }
        return res.toString();
    }

    public static Intent createFragmentIntentWithFlags(BaseFragment from, Class<? extends AppFragment> cls, int... flags) {
        Intent intent = new Intent(from.getAppContext(), cls);
        // Records the calling page's name under _IK_INVOKER. The flags are OR-ed onto the intent,
        // and a null flags array adds none.
        intent.putExtra("_IK_INVOKER", from.getPageName());
        if (flags != null) {
            for (int flag : flags) {
                intent.addFlags(flag);
            }
        }
        return intent;
    }

    public static String trackBehavior(String fromPage, String thisPage, String action, String... params) {
        // An empty destination page logs nothing and returns "". Otherwise the result is whatever
        // BehaviorTracker.log returns for the record.
        if (TextUtils.isEmpty(thisPage)) {
            return "";
        }
        String invoker = fromPage;
        String destPage = thisPage;
        String behaviorName = action;
        return BehaviorTracker.getInstance().log(new BehaviorRecord(invoker, destPage, behaviorName));
    }

    public static String trackFragmentBehavior(BaseFragment fragment, String action,String... params) {
        // The fragment's invoker is used as the from page, and its own page name as the
        // destination.
        String invoker = fragment.getInvoker();
        String thisPageName = fragment.getPageName();
        return trackBehavior(invoker, thisPageName, action);
    }

    public static List<NameValuePair> buildGetParams(String... kvs) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        // Arguments are read as alternating key and value: ("a","1","b","2") gives a=1 and b=2. An
        // odd count throws before any pair is built, and no arguments give an empty list.
        if (kvs.length % 2 != 0) {
            throw new Exception("The input get params is invalid");
        }
        int i = 0;
        String key = null;
        for (String v : kvs) {
            if (i == 0) {
                key = v;
            }
            if (i == 1) {
                params.add(new BasicNameValuePair(key, v));
            }
            i++;
            if (i == 2) {
                i = 0;
            }
        }
        return params;
    }

    public static void showNotification(Context context, String title, String detail, PendingIntent intent,
                                        int notifyId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel dismisses the notification when it is tapped, and the given PendingIntent
        // runs on that tap. notifyId lets cancelNotification remove the notification, and a later
        // call with the same id replaces it.
        Notification n = buildNotification(context, detail, title, detail)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .getNotification();
        manager.notify(notifyId, n);
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    public static Notification.Builder buildNotification(Context context, String summary, String title, String detail) {
        // Alerts only once with the default notification sound. On API 21 and above the
        // transparent small icon is used.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return new Notification.Builder(context)
                .setOnlyAlertOnce(true)
                .setSound(defaultSoundUri)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notify_l))
                .setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.drawable.ic_notify_s_transparent : R.drawable.ic_notify_s)
                .setTicker(detail)
                .setContentTitle(title)
                .setContentText(detail);
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public interface OnUrlAccessibleCheckResult {
        void onResult(String url, int code);

        /**
         * Code passed to onResult when no HTTP status code could be obtained.
         */
        int UNKNOWN_CODE = -1;
    }

    public static void setStatusBarColor2(Activity activity, int color) {
        // setStatusBarColor exists only from Lollipop on, and the window draws the colour only
        // with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set. On older versions the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
