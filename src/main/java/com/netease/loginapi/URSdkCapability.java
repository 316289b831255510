package com.netease.loginapi;

/**
 * A capability an app registers for a product (NELoginAPIFactory.setup): it is set up with the
 * SDK's environment and released when the product's SDK is destroyed.
 */
public interface URSdkCapability {

    String getName();

    void setup(URSdkEnv env);

    void release() throws URSCapabilityException;

    class URSCapabilityException extends Exception {

        public URSCapabilityException(String message) {
            super(message);
        }
    }
}
