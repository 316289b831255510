/*
 * Holds an HTTP method, URL and parameter object as a request bundle; both comms classes create
 * one when they are given these three values separately.
 */
package com.netease.am.http.impl;

import com.netease.am.http.HttpReqBundle;
import com.netease.urs.android.http.HttpMethod;

public class SimpleReqBundle implements HttpReqBundle {

  HttpMethod httpMethod;
  String url;
  Object params;

  public SimpleReqBundle(HttpMethod httpMethod, String url, Object params) {
    this.httpMethod = httpMethod;
    this.url = url;
    this.params = params;
  }

  @Override
  public HttpMethod getHttpMethod() {
    return httpMethod;
  }

  @Override
  public Object getParams() {
    return params;
  }

  @Override
  public String getURL() {
    return url;
  }

  @Override
  public Object getResultType() {
    // Always null, so when no result symbol is set, the comms classes copy a null result type from
    // this bundle.
    return null;
  }

}
