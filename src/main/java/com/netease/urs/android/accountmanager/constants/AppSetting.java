package com.netease.urs.android.accountmanager.constants;

import com.netease.urs.android.accountmanager.AppEnv;

import java.util.concurrent.TimeUnit;

public interface AppSetting {

    /**
     * http超时时间
     */
    int HTTP_TIMEOUT = 15;

    /**
     * 短信验证码过期时间 5分钟
     */
    int SMS_CODE_EXPIRE_MINUTES = 5;

    /**
     * Seconds before an SMS code can be asked for again.
     */
    int SMS_COUNTDOWN = 60;

    /**
     * 网络请求失败时最多重试3次
     */
    int MAX_RETRY_TIMES = 3;

    /**
     * 网络请求的间隔 0.8秒
     */
    int REQUEST_MIN_INTERVAL = 800;

    /**
     * 消息推送的老化扫描周期
     */
    int PUSH_AGING_SCAN_PERIOD = 60;

    /**
     * 密码安全指数检查的间隔 2秒
     */
    int PWD_CHECK_INTERVAL = 2000;

    /**
     * Same host as WEBSITE_HOST; the two constants are set separately.
     */
    String SECURITY_HOST = "safety-center.example";

    /**
     * 网站地址
     */
    String WEBSITE_HOST = "safety-center.example";

    /**
     * 帮助文档列表页
     */
    String HELP_HOST = "guard-center.example";

    /**
     * 反馈地址
     */
    String FEEDBACK_URL = "https://guard-center.example/faq/?feedback=0";

    /**
     * 设备信息上报间隔（天）
     */
    int DEVICE_REPORT_INTERVAL_DAYS = AppEnv.isDebugEnv() ? 3 : 30;

    /**
     * Milliseconds in the background after which the pattern lock asks again.
     */
    long PATTERN_LOCK_TIMEOUT = TimeUnit.MINUTES.toMillis(1);

    /**
     * 推送连接的老化周期（毫秒）
     */
    int PUSH_CONNECTION_AGING_MILLIS = (int) TimeUnit.SECONDS.toMillis(AppEnv.isDebugEnv() ? 3 : 60);
}
