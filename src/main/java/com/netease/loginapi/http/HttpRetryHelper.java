/*
 * Decides, after a request fails with an exception, whether it may be retried, and can move the
 * request to a secondary host. canRetry sorts the exception into a category and looks up that
 * category's RetryConfig in a shared static table. It counts tries per category in mRetryTimes and
 * calls replaceHost when the count reaches the switch point; a private exception carries the stop
 * decision to a single catch. The counters and reasons feed toString, which builds a one-line
 * retry log, and clone gives a fresh instance with zeroed counters.
 */
package com.netease.loginapi.http;

import android.text.TextUtils;

import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.util.Commons;
import com.netease.urs.android.http.HttpRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

/**
 *
 * 域名无效或切换域名
 * <br>
 */
public class HttpRetryHelper implements Reserved, Cloneable {

    static
    class RetryConfig implements Reserved {
        public int maxTimes;
        public int invokeSwitchTimes;
        public int bgpRetryTimes;
        public String description;

        RetryConfig(int invokeSwitchTimes, int bgpRetryTimes, String description) {
            this.invokeSwitchTimes = invokeSwitchTimes;
            this.bgpRetryTimes = bgpRetryTimes;
            // The host switch happens when the count equals invokeSwitchTimes, and retries stop
            // once it reaches maxTimes; the SSL entry (3, 3) thus allows six retries, switching
            // before the fourth.
            maxTimes = invokeSwitchTimes + bgpRetryTimes;
            this.description = description != null ? description : "";
        }

        public String getDescription(Exception e) {
            // For example a handshake failure gives "SSL[SSLHandshakeException]".
            return e == null ? description : String.format("%s[%s]", description, e.getClass().getSimpleName());
        }
    }

    /**
     * Shared by every instance, and each constructor puts the same three entries again. Categories
     * absent from it, such as OTHER[...], stop retrying at once.
     */
    static final HashMap<String, RetryConfig> RETRY_CONFIGS = new HashMap<String, RetryConfig>();

    private String mSecondaryHost;

    /**
     * Captured on the first canRetry call, before any host switch, so the log names the original
     * host.
     */
    private String mRawHost;

    private String mSwitchReason;
    private String[] mReplaceableHosts;
    private HashMap<String, Integer> mRetryTimes;
    private String mLastRetryReason;
    private int mTotalRetryTimes;

    private boolean mRetryResult;

    static final String SSL_ERROR = "SSL";
    static final String SO_TIMEOUT = "TIMEOUT";
    static final String UNKNOWNHOST = "UNKNOWNHOST";
    static final String IO_EXCEPTION = "IO_EXCEPTION";

    static final String OTHER = "OTHER";

    public HttpRetryHelper(String secondaryHost, String[] replaceableHosts) {
        RETRY_CONFIGS.put(SSL_ERROR, new RetryConfig(3, 3, SSL_ERROR));
        RETRY_CONFIGS.put(SO_TIMEOUT, new RetryConfig(0, 1, SO_TIMEOUT));
        RETRY_CONFIGS.put(IO_EXCEPTION, new RetryConfig(0, 1, IO_EXCEPTION));
        mRetryTimes = new HashMap<String, Integer>();
        mRetryResult = true;
        mSecondaryHost = secondaryHost;
        mReplaceableHosts = replaceableHosts;
    }

    public boolean canRetry(HttpRequest request, Exception exception) {
        String error = null;

        RetryConfig retryConfig = null;
        try {
            if (isEmpty(mRawHost)) {
                // A null request or URL records UNKNOWNHOST, which toString skips when resolving
                // an IP.
                mRawHost = (request == null || request.getURL() == null) ?
                UNKNOWNHOST :
                request.getURL().getHost();
            }
            // Both SSL exceptions and SocketTimeoutException are IOExceptions, so they must be
            // tested before the general IOException branch.
            if (exception instanceof SSLProtocolException || exception instanceof SSLHandshakeException) {
                error = SSL_ERROR;
            } else if (exception instanceof SocketTimeoutException) {
                error = SO_TIMEOUT;
            } else if (exception instanceof IOException) {
                error = IO_EXCEPTION;
            } else {
                error = OTHER + "[" + exception.getClass().getSimpleName() + "]";
            }
            if (error == null) {
                return false;
            }
            retryConfig = RETRY_CONFIGS.get(error);
            if (retryConfig == null) {
                onRetryToLimit();
            }
            int retryTimes = getRetryTimes(error);

            // Trace for TIMEOUT (0, 1): the first failure has count 0, equal to the switch point,
            // so the host is swapped, or retrying stops if it can't be; 0 is below max 1, so it
            // retries. The second failure has count 1 and stops.
            if (retryConfig.invokeSwitchTimes >= 0 && retryTimes == retryConfig.invokeSwitchTimes) {
                if (replaceHost(error, request)) {
                    mSwitchReason = retryConfig.getDescription(exception);
                } else {
                    onRetryToLimit();
                }
            }
            if (retryTimes >= retryConfig.maxTimes) {
                print("重试次数已到达上限:url[%s], error[%s], 重试次数[%s]", request.getURL().getHost(), error, retryTimes);
                onRetryToLimit();
            }
            // Stored only when the retry is allowed, so the count is retries granted, not failures
            // seen.
            mRetryTimes.put(error, retryTimes + 1);
            print("执行重试:url[%s], error[%s], 重试次数[%s]", request.getURL().getHost(), error, retryTimes + 1);
            ++mTotalRetryTimes;
        } catch (RetryToLimitException e) {
            error = retryConfig == null ? error : retryConfig.getDescription(exception);
            mRetryResult = false;
            return false;
        } finally {
            // Runs on both outcomes, so the last reason also records the failure that ended
            // retrying.
            mLastRetryReason = retryConfig == null ? error : retryConfig.getDescription(exception);
        }
        return true;
    }

    class RetryToLimitException extends Exception implements Reserved {
        private RetryToLimitException() {
        }
    }

    private void onRetryToLimit() throws RetryToLimitException {
        throw new RetryToLimitException();
    }

    private int getRetryTimes(String error) {
        Integer times = mRetryTimes.get(error);
        // A category seen for the first time is stored as 0.
        if (times == null) {
            times = 0;
            mRetryTimes.put(error, times);
        }
        return times;
    }

    private boolean replaceHost(String error, HttpRequest request) {
        URL oldURL = request.getURL();
        // Switches only if the current host is in the replaceable list and a secondary host is
        // set; protocol, port and path with query are kept. A MalformedURLException gives false,
        // which canRetry treats as reaching the limit.
        if (inArray(oldURL.getHost(), mReplaceableHosts) && !isEmpty(mSecondaryHost)) {
            try {
                URL newURL = new URL(oldURL.getProtocol(), mSecondaryHost, oldURL.getPort(), oldURL.getFile());
                request.setURL(newURL);
                return true;
            } catch (MalformedURLException e) {
            }
        }
        return false;
    }

    public void setResult(boolean result) {
        // Lets the caller overwrite the outcome that toString reports.
        mRetryResult = result;
    }

    /**
     * 返回此次请求相关的重试日志信息
     */
    @Override
    public String toString() {
        if (mLastRetryReason == null || mTotalRetryTimes < 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String hostIP = null;
        String bgpHostIP = null;
        try {
            // Any exception while building the URLs or resolving the IPs is ignored, leaving the
            // IP null, which StringBuilder writes as "null".
            hostIP = (isEmpty(mRawHost) || UNKNOWNHOST.equals(mRawHost)) ? null : Commons.getHostIP(new URL("http://" +
                mRawHost));
            bgpHostIP = isEmpty(mSwitchReason) ? null : Commons.getHostIP(new URL("http://" + mSecondaryHost));
        } catch (Exception e) {
        }
        sb.append("host:").append(mRawHost).append("(").append(hostIP).append(")");
        // The secondary host appears only after a successful switch has set mSwitchReason.
        if (!isEmpty(mSwitchReason)) {
            sb.append(" bgphost:").append(mSecondaryHost).append("(").append(bgpHostIP).append(")");
        }
        sb.append(" sdkversion:").append("2.4.5").append(" result:").append(mRetryResult ?
            "SUCCESS" :
            "FAIL").append(" retrycount:").append(mTotalRetryTimes).append(" switchreason:").append(mSwitchReason ==
            null ?
                                                            "NO SWITCH" :
                                                            mSwitchReason).append(" retryreason:").append(mLastRetryReason ==
            null ? "NO RETRY" : mLastRetryReason);
        return sb.toString();
    }

    static void print(String format, Object... args) {
    }

    private static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    private static <T> boolean inArray(T item, T[] array) {
        return Commons.inArray(item, array);
    }

    @Override
    public HttpRetryHelper clone() {
        // Shares the replaceable host array but starts with empty counters and no raw host.
        return new HttpRetryHelper(mSecondaryHost, mReplaceableHosts);
    }
}
