/*
 * Adds nothing to LoginResult and only gives the same data a separate type.
 */
package com.netease.urs.model;

import com.netease.urs.annotation.SDKExport;

@SDKExport
public class OAuthToken extends LoginResult {
}
