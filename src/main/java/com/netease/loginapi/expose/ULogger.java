/*
 * Empty interface with no methods, so a class can implement it without adding any members.
 */
package com.netease.loginapi.expose;

public interface ULogger {
}
