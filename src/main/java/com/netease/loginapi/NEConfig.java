/*
 * Holds SDK settings copied from NEConfigBuilder: access id, product, key file paths, app
 * signature, device identifiers, host, IPv6, HTTP DNS, privacy level and business login data. It
 * also has two mutable parts: the account type and the URSInstance attached through
 * setDavinciInstance. Session getters read the instance's LoginResult and return null when either
 * the instance or the result is missing. reset, clearLoginData, getDeviceId, getId and getUniqueId
 * call the instance directly, so setDavinciInstance must come first. Two helpers classify tokens
 * and SSNs by prefix.
 */
package com.netease.loginapi;

import android.content.Context;
import android.text.TextUtils;

import com.netease.am.expose.Reserved;
import com.netease.am.expose.SDKInitException;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.privacy.PrivacyLevel;
import com.netease.urs.URSInstance;
import com.netease.urs.model.LoginResult;
import com.netease.urs.modules.migration.MetaLoginDataFromBusiness;
import com.netease.urs.utils.LogcatUtils;

public class NEConfig {

    /**
     * getInitWay returns NEW_INIT_WAY whatever this value is. checkIfInit ignores its argument, so
     * the two init ways are not distinguished by this class.
     */
    public static int OLD_INIT_WAY = 1;

    public static int NEW_INIT_WAY = 2;

    public static String SDK_VERSION = "1.0.0";

    public static int SDK_VERSION_CODE = 1;

    private final String mAccessId;
    private final String mProduct;

    private final String mAndroidId;
    private final String mMAC;
    private final String mImei;
    private final String mSimOperatorName;

    private String ursClientPrivateDatPath;
    private String ursServerPublicDatPath;
    private String appSign;


    /**
     * These are the stable and fallback device ids exactly as given to the builder. getUniqueId
     * reads the attached instance's configuration instead of these fields.
     */
    private final String p_uniqueID;
    private final String p_uniqueID_cf;

    private final boolean SDK_DEBUG;
    private final boolean useIpv6;
    private final String currentHost;

    private final boolean httpDnsEnable;

    private final PrivacyLevel mPrivacyLevel;
    private final boolean allowMultipleSignatures;

    private MetaLoginDataFromBusiness metaLoginDataFromBusiness;

    /**
     * Stays UNKNOWN until setAccountType is called. It is not updated by getAccountTypeByToken or
     * getAccountTypeBySsn.
     */
    private LoginOptions.AccountType mLoginOptions = LoginOptions.AccountType.UNKNOWN;

    private URSInstance mURSInstance;

    /**
     * Logs an error on every call and returns NEW_INIT_WAY, which is 2 unless the static is
     * reassigned.
     */
    public int getInitWay() {
        LogcatUtils.e("getInitWay()已废弃，固定返回NEW_INIT_WAY(2)!");
        return NEW_INIT_WAY;
    }

    public void setAccountType(LoginOptions.AccountType type) {
        this.mLoginOptions = type;
    }

    public LoginOptions.AccountType getAccountType() {
        return this.mLoginOptions;
    }

    /**
     * Case-insensitive prefix test. "YD_abc" and "yd_abc" give MOBILE, any other non-empty token
     * gives EMAIL, and null or empty gives UNKNOWN.
     */
    public LoginOptions.AccountType getAccountTypeByToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            if (token.toLowerCase().startsWith("yd_")) {
                return LoginOptions.AccountType.MOBILE;
            } else {
                return LoginOptions.AccountType.EMAIL;
            }
        } else {
            return LoginOptions.AccountType.UNKNOWN;
        }
    }

    /**
     * Same scheme as for tokens but with a dot. "yd.abc" gives MOBILE, while "yd_abc" gives EMAIL
     * because the separator differs from the token rule.
     */
    public LoginOptions.AccountType getAccountTypeBySsn(String ssn) {
        if (!TextUtils.isEmpty(ssn)) {
            if (ssn.toLowerCase().startsWith("yd.")) {
                return LoginOptions.AccountType.MOBILE;
            } else {
                return LoginOptions.AccountType.EMAIL;
            }
        } else {
            return LoginOptions.AccountType.UNKNOWN;
        }
    }

    /**
     * Returns true when initialisation is still needed, meaning no instance is attached or the
     * instance reports not inited. For every initWay the result equals needMobInit.
     */
    public boolean checkIfInit(int initWay) {
        return mURSInstance == null
                || !mURSInstance.isInited();
    }

    public boolean needMobInit() {
        return mURSInstance == null
                || !mURSInstance.isInited();
    }

    /**
     * Needs an attached instance and asks it to clear its app id.
     */
    public void reset() {
        mURSInstance.clearAppId();
    }

    /**
     * Needs an attached instance and calls its logout with both arguments null.
     */
    public void clearLoginData() {
        mURSInstance.logout(null, null);
    }

    public String getProduct() {
        return mProduct;
    }

    public String getP_uniqueID() {
        return p_uniqueID;
    }

    public String getP_uniqueID_cf() {
        return p_uniqueID_cf;
    }

    public boolean isDebug() {
        return SDK_DEBUG;
    }

    public String getAccessId() {
        return mAccessId;
    }

    public String getCurrentHost() {
        return currentHost;
    }

    public boolean isUseIpv6() {
        return useIpv6;
    }

    public boolean isHttpDnsEnable() {
        return httpDnsEnable;
    }

    /**
     * The device getters return the builder values unchanged. NELoginAPIFactory calls them with a
     * null Context.
     */
    public String getAndroidId(Context ctx) {
        return mAndroidId;
    }

    public String getImei(Context ctx) {
        return mImei;
    }

    public String getMacAddress(Context ctx) {
        return mMAC;
    }

    public String getSimOperatorName(Context ctx) {
        return mSimOperatorName;
    }

    public String getAppSign() {
        return appSign;
    }

    /**
     * NELoginAPIFactory.createAPI calls this after starting the instance. All getters that read
     * session or device data through the instance depend on it.
     */
    public void setDavinciInstance(URSInstance instance) {
        this.mURSInstance = instance;
    }

    /**
     * Returns null when no instance is attached or no login result exists. Otherwise it returns
     * the login result's username.
     */
    public String getSSN() {
        if (mURSInstance == null) {
            return null;
        }
        LoginResult loginResult = mURSInstance.getLoginResult();
        return loginResult == null ? null : loginResult.getUsername();
    }

    public String getToken() {
        if (mURSInstance == null) {
            return null;
        }
        LoginResult loginResult = mURSInstance.getLoginResult();
        return loginResult == null ? null : loginResult.getToken();
    }

    /**
     * Returns "1" when the login result has a password, "0" when it does not, and null when there
     * is no instance or no login result.
     */
    public String getFlagPass() {
        if (mURSInstance == null) {
            return null;
        }
        LoginResult loginResult = mURSInstance.getLoginResult();
        return loginResult == null ? null : (loginResult.hasPassword() ? "1" : "0");
    }

    /**
     * Returns the login result's alias user, which is a different field from the username that
     * getSSN returns.
     */
    public String getUserName() {
        if (mURSInstance == null) {
            return null;
        }
        LoginResult loginResult = mURSInstance.getLoginResult();
        return loginResult == null ? null : loginResult.getAliasuser();
    }

    /**
     * Unlike the session getters, this and getId, getUniqueId, reset and clearLoginData read the
     * instance without a null check, so an instance must be attached first.
     */
    public String getDeviceId() {
        return mURSInstance.getDeviceIdFromCache();
    }

    public String getUrsClientPrivateDatPath() {
        return ursClientPrivateDatPath;
    }

    public String getUrsServerPublicDatPath() {
        return ursServerPublicDatPath;
    }

    public String getId() {
        return mURSInstance.getAppIdFromCache();
    }

    /**
     * Reads the unique id from the attached instance's configuration rather than the p_uniqueID
     * field. createAPI stores p_uniqueID into that URSConfig when building the instance.
     */
    public String getUniqueId(Context ctx) {
        return mURSInstance.getConfig().getpUniqueId();
    }

    public PrivacyLevel getPrivacyLevel() {
        return mPrivacyLevel;
    }

    public boolean isAllowMultipleSignatures() {
        return allowMultipleSignatures;
    }

    public MetaLoginDataFromBusiness getMetaLoginDataFromBusiness() {
        return metaLoginDataFromBusiness;
    }

    /* 配置项内部构建对象. */
    public static class NEConfigBuilder implements Reserved {

        /**
         * Builder fields mirror NEConfig. Unset strings stay null, and build validates nothing.
         * Only the two key path setters and setAppSign reject empty input, and they do so by
         * throwing SDKInitException.
         */
        private String p_uniqueID;
        private String p_uniqueID_cf;
        private String appSign;

        private boolean SDK_DEBUG;
        private String mAccessId;
        private String mProduct;
        private String currentHost;
        private boolean useIpv6;

        /**
         * HTTP DNS starts enabled, so setHttpDnsEnable(false) is the only way to turn it off.
         */
        private boolean httpDnsEnable = true;

        private String mAndroidId;
        private String mImei;
        private String mMAC;
        private String mSimOperatorName;

        /**
         * Defaults to LOOSE. The factory maps BASE to BASIC and LOOSE to LOOSE, and sends any
         * other level to STRICT.
         */
        private PrivacyLevel mPrivacyLevel = PrivacyLevel.LOOSE;

        private MetaLoginDataFromBusiness metaLoginDataFromBusiness;
        private String ursClientPrivateDatPath;
        private String ursServerPublicDatPath;

        private boolean allowMultipleSignatures;

        /**
         * 设置是否开启调试模式
         *
         * @param sdkDebug
         */
        public NEConfigBuilder setDebug(boolean sdkDebug) {
            this.SDK_DEBUG = sdkDebug;
            return NEConfigBuilder.this;
        }

        /**
         * 开启调试模式
         */
        public NEConfigBuilder openSdkDebug() {
            this.SDK_DEBUG = true;
            return NEConfigBuilder.this;
        }

        /**
         * 接入id
         */
        public NEConfigBuilder accessId(String mAccessId) {
            this.mAccessId = mAccessId;
            return NEConfigBuilder.this;
        }


        /**
         * 产品代号
         *
         * @param product
         * @return
         */
        public NEConfigBuilder product(String product) {
            this.mProduct = product;
            return NEConfigBuilder.this;
        }

        /**
         * Android id
         */
        public NEConfigBuilder setAndroidId(String AndroidId) {
            this.mAndroidId = AndroidId;
            return NEConfigBuilder.this;
        }

        /**
         * mac地址
         */
        public NEConfigBuilder setMAC(String MAC) {
            this.mMAC = MAC;
            return NEConfigBuilder.this;
        }

        /**
         * IMEI
         */
        public NEConfigBuilder setImei(String Imei) {
            this.mImei = Imei;
            return NEConfigBuilder.this;
        }

        /**
         * SIM卡运营商
         */
        public NEConfigBuilder setSimOperatorName(String SimOperatorName) {
            this.mSimOperatorName = SimOperatorName;
            return NEConfigBuilder.this;
        }

        /**
         * 当前分区
         */
        public NEConfigBuilder setHost(String host) {
            this.currentHost = host;
            return NEConfigBuilder.this;
        }

        /**
         * 是否使用Ipv6
         */
        public NEConfigBuilder setUseIpv6(boolean useIpv6) {
            this.useIpv6 = useIpv6;
            return NEConfigBuilder.this;
        }


        /**
         * 设置服务端公钥(*.dat)文件路径
         */
        public NEConfigBuilder setUrsServerPublicDatPath(
                String ursServerPublicDatPath) {
            // A null or empty path throws SDKInitException as soon as this setter is called,
            // before build or createAPI run.
            if (TextUtils.isEmpty(ursServerPublicDatPath)) {
                throw new SDKInitException("无法创建SDK[ursServerPublicDatPath为空]");
            }
            this.ursServerPublicDatPath = ursServerPublicDatPath;
            return NEConfigBuilder.this;
        }

        /**
         * 设置客户端合作密钥.dat文件路径
         */
        public NEConfigBuilder setUrsClientPrivateDatPath(
                String ursClientPrivateDatPath) {
            if (TextUtils.isEmpty(ursClientPrivateDatPath)) {
                throw new SDKInitException("无法创建SDK[ursClientPrivateDatPath为空]");
            }
            this.ursClientPrivateDatPath = ursClientPrivateDatPath;
            return NEConfigBuilder.this;
        }


        /**
         * 设置隐私等级,不设置，默认LOOSE
         */
        public NEConfigBuilder setPrivacyLevel(PrivacyLevel privacyLevel) {
            // Overwrites the LOOSE default.
            this.mPrivacyLevel = privacyLevel;
            return this;
        }

        /**
         * 设置应用签名
         */
        public NEConfigBuilder setAppSign(String appSignStr) {
            if (TextUtils.isEmpty(appSignStr)) {
                throw new SDKInitException("无法创建SDK[appSign为空]");
            }
            this.appSign = appSignStr;
            return NEConfigBuilder.this;
        }

        /**
         * 设置设备唯一ID,如果有自定义稳定unique ID算法,请进行设置
         *
         * @param p_uniqueID    稳定
         * @param p_uniqueID_cf 不稳定,针对稳定id无法计算的场景
         */
        public NEConfigBuilder setDeviceUniqueID(String p_uniqueID, String p_uniqueID_cf) {
            // Both ids are stored as given, including null or empty. createAPI forwards them to
            // URSConfig without a check.
            this.p_uniqueID = p_uniqueID;
            this.p_uniqueID_cf = p_uniqueID_cf;
            return NEConfigBuilder.this;
        }

        /**
         * 允许多签名,默认不允许
         *
         * @return
         */
        public NEConfigBuilder allowMultipleSignatures() {
            // This is a one-way switch: the builder has no setter that turns it back off.
            this.allowMultipleSignatures = true;
            return this;
        }

        public NEConfigBuilder setMetaLoginDataFromBusiness(MetaLoginDataFromBusiness businessMetaData) {
            this.metaLoginDataFromBusiness = businessMetaData;
            return this;
        }

        /**
         * httpDns功能开关，默认为开启
         */
        public NEConfigBuilder setHttpDnsEnable(boolean httpDnsEnable) {
            this.httpDnsEnable = httpDnsEnable;
            return NEConfigBuilder.this;
        }

        /**
         * 构建配置项内容.
         */
        public NEConfig build() {
            // Each call creates a new NEConfig from the builder's current values. Object fields
            // such as the business login data are shared by reference between configs built from
            // one builder.
            return new NEConfig(this);
        }
    }

    /* 配置项构建. */
    private NEConfig(NEConfigBuilder configBuilder) {

        // Debug模式
        this.SDK_DEBUG = configBuilder.SDK_DEBUG;

        // mLoginOptions and mURSInstance are not set here. They stay UNKNOWN and null until
        // setAccountType and setDavinciInstance are called.
        this.mAccessId = configBuilder.mAccessId;
        this.mProduct = configBuilder.mProduct;

        this.useIpv6 = configBuilder.useIpv6;
        this.currentHost = configBuilder.currentHost;

        this.httpDnsEnable = configBuilder.httpDnsEnable;

        this.p_uniqueID = configBuilder.p_uniqueID;
        this.p_uniqueID_cf = configBuilder.p_uniqueID_cf;

        this.ursClientPrivateDatPath = configBuilder.ursClientPrivateDatPath;
        this.ursServerPublicDatPath = configBuilder.ursServerPublicDatPath;

        this.mAndroidId = configBuilder.mAndroidId;
        this.mImei = configBuilder.mImei;
        this.mMAC = configBuilder.mMAC;
        this.mSimOperatorName = configBuilder.mSimOperatorName;

        this.mPrivacyLevel = configBuilder.mPrivacyLevel;
        this.appSign = configBuilder.appSign;
        this.allowMultipleSignatures = configBuilder.allowMultipleSignatures;

        this.metaLoginDataFromBusiness = configBuilder.metaLoginDataFromBusiness;
    }
}
