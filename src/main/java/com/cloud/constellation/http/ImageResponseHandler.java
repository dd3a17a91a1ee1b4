/*
 * Returns the raw response bytes unchanged as the result data and never sets an error.
 */
package com.cloud.constellation.http;

import com.welnozo.openim.android.foundation.net.ResponseHandler;

public class ImageResponseHandler extends ResponseHandler {

  @Override
  protected Result parse(byte[] httpResponse) {
    Result response = new Result();
    response.data = httpResponse;
    return response;
  }

}
