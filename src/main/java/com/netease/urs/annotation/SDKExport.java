package com.netease.urs.annotation;

import java.lang.annotation.Documented;

/**
 * Marks what the SDK exposes to its users.
 */
@Documented
public @interface SDKExport {
}
