/*
 * Push signature response: a signature, a nonce and an expiry time.
 */
package com.netease.urs.android.accountmanager.library;

public class RespPushSignature extends BaseJsonResponse {

    String signature;

    String nonce;

    /**
     * The unit and reference of expireTime are not set here; it is copied as read.
     */
    long expireTime;

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        // Returns the base class text; none of the fields are added.
        return super.toString();
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getNonce() {
        return nonce;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
