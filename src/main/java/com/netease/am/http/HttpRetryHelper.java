/*
 * Decides, error by error, whether a failed request may be sent again, and may move the request to
 * a secondary host. Each error is sorted into a category, and that category's entry in a shared
 * table sets when to switch host and when to stop. The per-category counters live in the instance.
 * canRetry updates the counters, the switch reason and the last reason, which toString later
 * reports, so counts build up across calls on one instance; clone() gives a fresh one with the
 * same hosts.
 */
package com.netease.am.http;

import android.text.TextUtils;

import com.netease.am.AMURSdk;
import com.netease.am.expose.Reserved;
import com.netease.am.util.Commons;
import com.netease.urs.android.http.HttpRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

/**
 * http 错误重试辅助类
 */
public class HttpRetryHelper implements Cloneable, Reserved {

    static final String SO_TIMEOUT = "TIMEOUT";
    static final String UNKNOWNHOST = "UNKNOWNHOST";
    static final String SSL_ERROR = "SSL";
    static final String IO_EXCEPTION = "IO_EXCEPTION";
    static final String OTHER = "OTHER";

    private static class RetryConfig implements Reserved {
        /**
         * 最大重试次数
         */
        public int maxTimes;

        /**
         * 发生次数达到多少之后，切换到 bgpHost
         */
        public int invokeSwitchTimes;

        /**
         * 切换到 bgpHost 之后的重试次数
         */
        public int bgpRetryTimes;

        public String description;

        /**
         * The limit is the sum of the two counts: with (3, 3) the host switch happens at the
         * fourth error and the sixth retry is the last one allowed. A null description becomes
         * empty.
         */
        RetryConfig(int invokeSwitchTimes, int bgpRetryTimes, String description) {
            this.invokeSwitchTimes = invokeSwitchTimes;
            this.bgpRetryTimes = bgpRetryTimes;
            this.maxTimes = bgpRetryTimes + invokeSwitchTimes;
            this.description = description == null ? "" : description;
        }

        public String getDescription(Exception e) {
            // With an exception, the class name is appended, e.g. "SSL[SSLHandshakeException]".
            return e == null ? description : String.format("%s[%s]", description, e.getClass().getSimpleName());
        }
    }

    /**
     * Thrown only by onRetryToLimit and caught in canRetry, where it ends the check with false.
     */
    private class RetryToLimitException extends Exception implements Reserved {
    }

    /**
     * Filled from an instance initializer, so the table holds its three entries once an instance
     * has been built. Categories without an entry, including every OTHER one, are never retried.
     */
    static final HashMap<String, RetryConfig> RETRY_CONFIGS = new HashMap<String, RetryConfig>();

    {
        // SSL errors retry three times on the original host, then switch and retry three more.
        // Timeouts and other IO errors switch host on the first occurrence and retry once.
        RETRY_CONFIGS.put(SSL_ERROR, new RetryConfig(3, 3, SSL_ERROR));
        RETRY_CONFIGS.put(SO_TIMEOUT, new RetryConfig(0, 1, SO_TIMEOUT));
        RETRY_CONFIGS.put(IO_EXCEPTION, new RetryConfig(0, 1, IO_EXCEPTION));
    }

    /**
     * 不同异常的已经重试的次数
     */
    private HashMap<String, Integer> mRetryTimes = new HashMap<String, Integer>();

    /**
     * Reported by toString; it turns false when a limit stops retrying, or through setResult.
     */
    private boolean mRetryResult = true;
    private int mTotalRetryTimes;

    /**
     * Host of the first request seen, kept for the report even after the request is moved to the
     * secondary host.
     */
    private String mRawHost;

    private String mSecondaryHost;

    private String[] mReplaceableHosts;

    private String mSwitchReason;

    private String mLastRetryReason;

    public HttpRetryHelper(String secondaryHost, String[] replaceableHosts) {
        mSecondaryHost = secondaryHost;
        mReplaceableHosts = replaceableHosts;
    }

    /**
     * 获取当前错误的重试次数
     */
    private int getRetryTimes(String errorType) {
        // A missing count starts at zero and is stored right away.
        Integer retryTimes = mRetryTimes.get(errorType);
        if (retryTimes == null) {
            retryTimes = 0;
            mRetryTimes.put(errorType, retryTimes);
        }
        return retryTimes;
    }

    /**
     * 指定的异常是否能重试
     */
    public boolean canRetry(HttpRequest request, Exception error) {
        // Returns true when the request should be sent again, and false when the category's limit
        // or a failed host switch stops it.
        String requestReason = null;
        RetryConfig retryConfig = null;
        try {
            if (isEmpty(mRawHost)) {
                mRawHost = (request == null || request.getURL() == null) ? UNKNOWNHOST : request.getURL().getHost();
            }

            // SSL and timeout exceptions are IOExceptions too, so they must be tested before the
            // general IOException case.
            if (error instanceof SSLProtocolException || error instanceof SSLHandshakeException) {
                requestReason = SSL_ERROR;
            } else if (error instanceof SocketTimeoutException) {
                requestReason = SO_TIMEOUT;
            } else if (error instanceof IOException) {
                requestReason = IO_EXCEPTION;
            } else {
                // 其它类型根据异常类名区分
                requestReason = OTHER + "[" + error.getClass().getSimpleName() + "]";
            }

            if (requestReason == null) {
                return false;
            }
            retryConfig = RETRY_CONFIGS.get(requestReason);
            // No table entry means no retry; throwing here also keeps the later lines from reading
            // a null config.
            if (retryConfig == null) {
                onRetryToLimit();
            }
            int retryTimes = getRetryTimes(requestReason);

            // 切换域名
            if (retryConfig.invokeSwitchTimes >=0 && retryTimes == retryConfig.invokeSwitchTimes) {
                // When the category's count reaches its switch point, the request is moved to the
                // secondary host. If it cannot be moved, retrying stops; otherwise the reason is
                // kept for the report.
                if (!replaceHost(requestReason, request)) {
                    onRetryToLimit();
                } else {
                    mSwitchReason = retryConfig.getDescription(error);
                }
            }

            // Timeout trace: the first timeout has count 0, equal to its switch point 0, so the
            // host is replaced; 0 is below the limit 1, so it retries and the count becomes 1. A
            // second timeout finds count 1 at the limit and returns false.
            if (retryTimes >= retryConfig.maxTimes) {
                print("重试次数已到达上限:url[%s], error[%s], 重试次数[%s]", request.getURL().getHost(), requestReason, retryTimes);
                onRetryToLimit();
            }
            // The count is raised only when a retry is granted.
            mRetryTimes.put(requestReason, retryTimes + 1);
            print("执行重试:url[%s], error[%s], 重试次数[%s]", request.getURL().getHost(), requestReason, retryTimes + 1);
            mTotalRetryTimes++;
        } catch (RetryToLimitException e) {
            mRetryResult = false;
            return false;
        } finally {
            // Runs on every exit, so even a refused retry is recorded as the last reason.
            mLastRetryReason = retryConfig != null ? retryConfig.getDescription(error) : requestReason;
        }
        return true;
    }

    /**
     * Has an empty body, so the retry messages produce no output.
     */
    static void print(String text, Object... args) {
        // 不输出任何内容
    }

    /**
     * 重试次数到达上限，通过抛出内部类异常，结束流程
     */
    private void onRetryToLimit() throws RetryToLimitException {
        throw new RetryToLimitException();
    }

    /**
     * 如果可以的话，用 backup host 代替 host 重试
     * @param request
     * @return 是否替换成功
     */
    private boolean replaceHost(String url, HttpRequest request) {
        // Only a host listed as replaceable is swapped, and only when a secondary host is set.
        // Protocol, port and file part (path and query) stay the same, and a URL that cannot be
        // built counts as a failed switch.
        URL oldUrl = request.getURL();
        String oldHost = oldUrl.getHost();
        if (inArray(oldHost, mReplaceableHosts) && !isEmpty(mSecondaryHost)) {
            try {
                URL newUrl = new URL(oldUrl.getProtocol(), mSecondaryHost, oldUrl.getPort(), oldUrl.getFile());
                request.setURL(newUrl);
                return true;
            } catch (MalformedURLException e) {
            }
        }
        return false;
    }

    private static <T> boolean inArray(T item, T[] array) {
        return Commons.inArray(item, array);
    }

    private static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 设置最终结果.
     */
    public void setResult(boolean result) {
        // Lets the caller record the final outcome, which toString prints as SUCCESS or FAIL.
        mRetryResult = result;
    }

    @Override
    public HttpRetryHelper clone(){
        // Copies only the two hosts, so counters, reasons and result start fresh.
        return new HttpRetryHelper(mSecondaryHost, mReplaceableHosts);
    }

    /**
     * 输出重试的统计信息
     */
	@Override
	public String toString() {
		// An empty string means no retry was ever checked.
		if (mLastRetryReason == null || mTotalRetryTimes < 0) {
			return "";
		}

		String hostIP = null;
		String bgpHostIP = null;
		try {
			// Looks up IPs for the original host and, after a switch, for the secondary host. Any
			// exception leaves the IP null, which then prints as "null".
			hostIP = !isEmpty(mRawHost) && !UNKNOWNHOST.equals(mRawHost) ? Commons.getHostIP(new URL("http://" + mRawHost)) : null;
			bgpHostIP = !isEmpty(mSwitchReason) ? Commons.getHostIP(new URL("http://" + mSecondaryHost)) : null;
		} catch (Exception e) {
		}

		StringBuilder builder = new StringBuilder();
		builder.append("host:").append(mRawHost).append("(").append(hostIP).append(")");
		if (!isEmpty(mSwitchReason)) {
			builder.append(" bgphost:").append(mSecondaryHost).append("(").append(bgpHostIP).append(")");
		}

		// Example: SSL failures with no replaceable host give "host:h(ip) sdkversion:v result:FAIL
		// retrycount:3 switchreason:NO SWITCH retryreason:SSL[SSLHandshakeException]".
		builder.append(" sdkversion:").append(AMURSdk.SDK_VERSION)
				.append(" result:").append(mRetryResult ? "SUCCESS" : "FAIL")
				.append(" retrycount:").append(mTotalRetryTimes)
				.append(" switchreason:").append(mSwitchReason == null ? "NO SWITCH" : mSwitchReason)
				.append(" retryreason:").append(mLastRetryReason == null ? "NO RETRY" : mLastRetryReason);
		return builder.toString();
	}
}
