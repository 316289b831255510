/*
 * Same fields and behaviour as URSBaseResponse, under its own type.
 */
package com.netease.am.library;

public class URSJsonResponse extends URSBaseResponse{
}
