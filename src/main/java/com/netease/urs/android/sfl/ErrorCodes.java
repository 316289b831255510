package com.netease.urs.android.sfl;

/**
 * The error codes of the one-click login.
 */
interface ErrorCodes {
}
