package com.netease.loginapi.minify;

import java.lang.annotation.Documented;

/**
 * Marks what a minified build keeps under its own name.
 */
@Documented
public @interface NoProguard {
}
