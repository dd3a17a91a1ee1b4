/*
 * Decodes the whole body with the platform default charset into a String result and never sets an
 * error.
 */
package com.cloud.constellation.http;

import com.welnozo.openim.android.foundation.net.ResponseHandler;

public class TextResponseHandler extends ResponseHandler {

  @Override
  protected Result parse(byte[] httpResponse) {
    Result responseResult = new Result();
    responseResult.data = new String (httpResponse);
    return responseResult;
  }

}
