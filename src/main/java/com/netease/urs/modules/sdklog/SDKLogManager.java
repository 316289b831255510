/*
 * Enriches each log record with session, product, account and device data, then hands its JSON to
 * a SQLite-backed handler that stores and uploads records. A new session ID is made only when a
 * session-start event arrives, and every later event shares it until the next start. The handler
 * is opened on enable and closed and dropped on disable. From then on, log and upload requests are
 * discarded.
 */
package com.netease.urs.modules.sdklog;

import android.text.TextUtils;

import com.netease.android.extension.modular.base.AbstractSDKInstance;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.ServiceController;
import com.netease.urs.err.URSException;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.model.LoginResult;
import com.netease.urs.modules.AbstractModuleManager;
import com.netease.urs.modules.device.DeviceInformation;
import com.netease.urs.modules.login.ILoginResult;
import com.netease.urs.utils.ExtensionUtil;
import com.netease.urs.utils.Md5Util;

import java.util.Arrays;
import java.util.List;

class SDKLogManager extends AbstractModuleManager implements ISDKLogModule {

    private SDKLogSqlHandler sqlHandler;
    private final String productId;
    /**
     * Null until the first session-start event, so records logged before that carry no sessionId
     * key.
     */
    private String sessionId;
    // Events that begin a new log session
    private final List<String> sessionStartEvents = Arrays.asList("START_LOGIN", "THIRD_PARTY_AUTHORIZE_START",
            "YIDUN_INIT_START", "SEND_SMS_START", "CHECK_TOKEN_START", "CHECK_PHONE_ACCOUNT_START",
            "LOGOUT_START", "CHECK_QRCODE_START", "MIGRATION_DATA_START");

    public SDKLogManager(XHttpClient client, IServiceKeeperMaster serviceKeeperMaster, String productId) {
        super(client, serviceKeeperMaster);
        this.productId = productId;
        this.sqlHandler = new SDKLogSqlHandler(AbstractSDKInstance.APPLICATION_CONTEXT, serviceKeeperMaster, productId, client);
    }

    private void refreshSessionId(String eventTypeCode) {
        if (sessionStartEvents.contains(eventTypeCode)) {
            // For example, productId "abc" at time 1234 gives "abc1234". That string is then
            // hashed. If hashing throws, the unhashed concatenation is kept as the ID.
            sessionId = productId + System.currentTimeMillis();
            try {
                sessionId = Md5Util.md5(sessionId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void log(SDKLogInfo log) {
        if (log != null) {
            // The refresh runs before the assignment, so a start event itself carries the new
            // session ID.
            refreshSessionId(log.getEventTypeCode());
            log.sessionId = sessionId;
            log.product = productId;
            log.bundleId = AbstractSDKInstance.APPLICATION_CONTEXT.getPackageName();
            try {
                // An ssn set by the caller is kept. Otherwise the username from the current login
                // result is used, when there is one.
                if (TextUtils.isEmpty(log.getSsn())){
                    ILoginResult loginResult = serviceKeeperMaster.obtainProxyOrNull(ServiceController.Service.loginModuleSuid);
                    if (loginResult != null){
                        LoginResult result = loginResult.getLoginResult();
                        if (result != null){
                            log.setSsn(result.getUsername());
                        }
                    }
                }
                // Only URSException is caught. If one is thrown here, the remaining device fields
                // stay unset, but the record is still enqueued.
                log.appId = ExtensionUtil.getSdkInitModule(serviceKeeperMaster).getAppIdFromCache();
                DeviceInformation device = ExtensionUtil.getDeviceModule(serviceKeeperMaster).getDeviceInformation();
                log.carrier = device.getSimOperator();
                log.network = device.getNetworkType();
                log.resolution = device.getResolution();
                log.emulator = device.getEmulator() ? "1" : "0";
                log.appVersion = String.valueOf(device.getAppVersion());
                log.model = device.getModel();
                log.userIp = device.getLocalIp();
                log.ydUniqueId = device.getDeviceId();
            } catch (URSException e) {
                e.printStackTrace();
            }
            // Reading the field once into a local keeps the check and the call on the same object,
            // even if onDisable nulls the field in between.
            SDKLogSqlHandler handler = this.sqlHandler;
            if (handler != null) {
                handler.enqueueLog(log.toJson().toString());
            }
        }
    }

    @Override
    public void onEnable() {
        SDKLogSqlHandler handler = this.sqlHandler;
        if (handler != null) {
            handler.open();
        }
    }

    @Override
    public void onDisable() {
        SDKLogSqlHandler handler = this.sqlHandler;
        if (handler != null) {
            handler.close();
        }
        // After this, log and uploadImmediately find no handler and do nothing.
        this.sqlHandler = null;
    }

    @Override
    public void uploadImmediately() {
        SDKLogSqlHandler handler = this.sqlHandler;
        if (handler != null) {
            handler.requestForceUpload();
        }
    }
}
