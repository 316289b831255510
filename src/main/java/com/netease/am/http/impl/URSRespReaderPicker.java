/*
 * Picks a response reader from the result class the builder declares: a JSON reader when
 * Commons.classInstanceOf matches that class against URSJsonResponse, otherwise null.
 */
package com.netease.am.http.impl;

import com.netease.am.http.HttpCommsBuilder;
import com.netease.am.http.ResponseReader;
import com.netease.am.http.ResponseReaderPicker;
import com.netease.am.http.reader.URSJSONReader;
import com.netease.am.library.URSJsonResponse;
import com.netease.am.util.Commons;
import com.netease.urs.android.http.HttpResponse;

public class URSRespReaderPicker implements ResponseReaderPicker {
  @Override
  public ResponseReader pick(HttpCommsBuilder builder,
      HttpResponse respnse) {
    // A null result here makes read fail for lack of a reader.
    return ( builder.getResultClass() != null ? (Commons
        .classInstanceOf(builder.getResultClass(),
            URSJsonResponse.class) ? new URSJSONReader() : null)
        : null);
  }
}
