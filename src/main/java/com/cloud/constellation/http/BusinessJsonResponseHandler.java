/*
 * Turns a raw response body into a Result by optionally Base64-decoding it, parsing it as a JSON
 * object, and copying its "status", "info" and "data" fields. A failure at the decode or parse
 * stage sets result.error and returns early, so callers check error before data. Only a status of
 * "1" counts as a business success. Any other status becomes a BusinessRequestException carrying
 * status and info, and a missing status is reported as a format error.
 */
package com.cloud.constellation.http;

import android.support.annotation.WorkerThread;
import android.util.Base64;

import com.welnozo.openim.android.foundation.net.MSHttpException;
import com.welnozo.openim.android.foundation.net.ResponseHandler;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class BusinessJsonResponseHandler extends ResponseHandler {
  /**
   * Fixed per instance; HttpRequest.createHandler picks true or false from the response type
   * string.
   */
  private boolean base64Encoded;

  public BusinessJsonResponseHandler(boolean base64Encoded) {
    this.base64Encoded = base64Encoded;
  }

  @WorkerThread
  @Override
  public final Result parse(byte[] httpResponse) {
    Result responseResult = new Result();
    String stringResponse = null;

    if (base64Encoded) {
      //when the base64 decoding operation wasn't correct, the stringResponse should be null
      try {
        stringResponse = new String(Base64.decode(httpResponse, Base64.DEFAULT));
      } catch (Exception e) {}

      if (stringResponse == null) {
        responseResult.error = new MSHttpException(-202, String.format("\"%s\" is not a json", stringResponse));
        return responseResult;
      }
    } else {
      stringResponse = new String(httpResponse);
    }

    JSONObject obj = null;

    try {
      // Malformed JSON, or JSON that is not an object, leaves obj null, and the check below turns
      // that into an error with code -202 quoting the text.
      obj = new JSONObject(stringResponse);
    } catch (Exception e) {}

    if (obj == null) {
      responseResult.error = new MSHttpException(-202, String.format("\"%s\" is not a json", stringResponse));
      return responseResult;
    }

    responseResult.status = obj.optString("status", "");
    responseResult.info = obj.optString("info", "");
    // optString turns a numeric 1 into "1", so it also counts as success; "01" or "true" does not.
    boolean isSuccess = "1".equals(responseResult.status);

    try {
      // A missing or JSON-null "data" leaves result.data unset. Data is still copied when the
      // status signals failure.
      if(!obj.isNull("data")) {
        responseResult.data = obj.get("data");
      }
    } catch (Exception e) {}

    // This runs after data and info are copied, so an error Result can still carry both.
    if (!obj.has("status")) {
      responseResult.error = new MSHttpException(-202, "format error");
    } else if (!isSuccess) {
      responseResult.error = new BusinessRequestException(responseResult.status, responseResult.info);
    }

    return responseResult;
  }

}
