/*
 * Request parameters whose common-parameter hook adds nothing; every HttpRequest starts with
 * these.
 */
package com.cloud.constellation.http;

import com.welnozo.openim.android.foundation.net.RequestParams;

public class EmptyRequestParams extends RequestParams {
  @Override
  public void addCommonParams() {
    // nothing to do
  }
}
