/*
 * Parses a body as JSON, trying an object first and then an array, so data holds either a
 * JSONObject or a JSONArray. Only when both fail does it leave data null and set an error with
 * code -202 that quotes the whole body.
 */
package com.cloud.constellation.http;

import com.welnozo.openim.android.foundation.net.MSHttpException;
import com.welnozo.openim.android.foundation.net.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandler extends ResponseHandler {

  @Override
  protected Result parse(byte[] httpResponse) {
    Result responseResult = new Result();
    String resp = new String(httpResponse);
    try {
      responseResult.data = new JSONObject(resp);
    } catch (JSONException ex) {
      try {
        responseResult.data = new JSONArray(resp);
      } catch (JSONException ex2) {
        responseResult.data = null;
        responseResult.error = new MSHttpException(-202, String.format("\"%s\" is not a json", resp));
      }
    }

    return responseResult;
  }

}
