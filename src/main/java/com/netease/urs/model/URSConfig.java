/*
 * Mutable settings bag that callers fill through setters before handing it to the SDK. Getters
 * return the stored references directly, so lists and builders stay shared with whoever set them.
 * Beyond plain storage, two members do work: setDebug also pushes the flag into LogcatUtils, and
 * clone makes a field-by-field copy in which only the captcha builder is replaced by the result of
 * CommonUtil.copyFields. Unset strings read as null, unset booleans as false, and the privacy
 * level starts at LOOSE.
 */
package com.netease.urs.model;

import androidx.annotation.NonNull;

import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.urs.annotation.SDKExport;
import com.netease.urs.modules.login.auth.AuthConfig;
import com.netease.urs.modules.migration.MetaLoginDataFromBusiness;
import com.netease.urs.utils.CommonUtil;
import com.netease.urs.utils.LogcatUtils;

import java.util.List;

@SDKExport
public class URSConfig implements Cloneable {

    private String accessId;
    private String androidId;
    private String appSign;

    /**
     * Stored and returned as the same list instance, and clone leaves it shared between original
     * and copy, so changing the list after cloning affects both.
     */
    private List<AuthConfig> authConfigList;
    /**
     * 验证码预配置
     */
    private CaptchaConfiguration.Builder captchaConfigBuilder;
    private String yBusinessId;
    private String imei;
    private String productId;
    private String language;
    private String pUniqueIdCf;
    private String pUniqueId;
    private String publicKeyPath;
    private String macAddress;
    private String simOperatorName;
    private String privateKeyPath;

    /**
     * Shared by reference between a config and its clone, like every other object field except the
     * captcha builder.
     */
    private MetaLoginDataFromBusiness metaLoginDataFromBusiness;
    /**
     * Defaults to LOOSE; setPrivacyLevel stores whatever it is given, null included.
     */
    private PrivacyLevel privacyLevel = PrivacyLevel.LOOSE;
    /**
     * All three start false, and setDebug is the only one of their setters with an effect beyond
     * this object.
     */
    private boolean enableLocation, isDebug, httpDnsToggle;
    private boolean allowMultipleSignatures;
    private String host;
    /**
     * 是否对接IPV6，默认不支持
     */
    private boolean isIPV6;

    public String getAccessId() {
        return accessId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getAppSign() {
        return appSign;
    }

    public List<AuthConfig> getAuthConfigList() {
        return authConfigList;
    }

    public CaptchaConfiguration.Builder getCaptchaConfigBuilder() {
        return captchaConfigBuilder;
    }

    public String getHost() {
        return host;
    }

    public String getImei() {
        return imei;
    }

    public String getLanguage() {
        return language;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public MetaLoginDataFromBusiness getMetaLoginDataFromBusiness() {
        return metaLoginDataFromBusiness;
    }

    public PrivacyLevel getPrivacyLevel() {
        return privacyLevel;
    }

    public String getPrivateKeyPath() {
        return privateKeyPath;
    }

    public String getProductId() {
        return productId;
    }

    public String getPublicKeyPath() {
        return publicKeyPath;
    }

    public String getSimOperatorName() {
        return simOperatorName;
    }

    public String getpUniqueId() {
        return pUniqueId;
    }

    public String getpUniqueIdCf() {
        return pUniqueIdCf;
    }

    public String getyBusinessId() {
        return yBusinessId;
    }

    public boolean isAllowMultipleSignatures() {
        return allowMultipleSignatures;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isEnableLocation() {
        return enableLocation;
    }

    public boolean isHttpDnsToggle() {
        return httpDnsToggle;
    }

    public boolean isIPV6() {
        return isIPV6;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public void setAllowMultipleSignatures(boolean allowMultipleSignatures) {
        this.allowMultipleSignatures = allowMultipleSignatures;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    public void setAuthConfigList(List<AuthConfig> authConfigList) {
        this.authConfigList = authConfigList;
    }

    public void setCaptchaConfigBuilder(CaptchaConfiguration.Builder captchaConfigBuilder) {
        this.captchaConfigBuilder = captchaConfigBuilder;
    }

    /**
     * LogcatUtils.setDebug is a static call, not tied to this instance, so calling this on a clone
     * reaches it too; super.clone copies isDebug without making that call.
     */
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
        LogcatUtils.setDebug(isDebug);
    }

    public void setEnableLocation(boolean enableLocation) {
        this.enableLocation = enableLocation;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setHttpDnsToggle(boolean httpDnsToggle) {
        this.httpDnsToggle = httpDnsToggle;
    }

    public void setIPV6(boolean IPV6) {
        isIPV6 = IPV6;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMetaLoginDataFromBusiness(MetaLoginDataFromBusiness metaLoginDataFromBusiness) {
        this.metaLoginDataFromBusiness = metaLoginDataFromBusiness;
    }

    public void setPrivacyLevel(PrivacyLevel privacyLevel) {
        this.privacyLevel = privacyLevel;
    }

    public void setPrivateKeyPath(String privateKeyPath) {
        this.privateKeyPath = privateKeyPath;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPublicKeyPath(String publicKeyPath) {
        this.publicKeyPath = publicKeyPath;
    }

    public void setSimOperatorName(String simOperatorName) {
        this.simOperatorName = simOperatorName;
    }

    public void setpUniqueId(String pUniqueId) {
        this.pUniqueId = pUniqueId;
    }

    public void setpUniqueIdCf(String pUniqueIdCf) {
        this.pUniqueIdCf = pUniqueIdCf;
    }

    public void setyBusinessId(String yBusinessId) {
        this.yBusinessId = yBusinessId;
    }

    @NonNull
    @Override
    public URSConfig clone() {
        try {
            URSConfig u = (URSConfig) super.clone();
            // The cast assumes copyFields returns a CaptchaConfiguration.Builder for the builder
            // passed in.
            u.setCaptchaConfigBuilder((CaptchaConfiguration.Builder) CommonUtil.copyFields(captchaConfigBuilder));
            return u;
        } catch (CloneNotSupportedException e) {
            LogcatUtils.e("[URSConfig]clone, error", e);
            // This fallback returns the same instance, so the caller then shares all state with it
            // instead of holding a copy.
            return this;
        }
    }

}
