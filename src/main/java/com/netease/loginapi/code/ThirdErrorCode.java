/*
 * Empty interface that declares no constants or methods.
 */
package com.netease.loginapi.code;

public interface ThirdErrorCode {

}
