/*
 * Supplies a value on demand; HttpCommsBuilder.getMockResult calls get() when the stored mock is a
 * Getter.
 */
package com.netease.loginapi.expose;

public interface Getter {

    Object get();
}
