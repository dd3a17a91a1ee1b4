/*
 * Parses a property-list body and extracts one nested horoscope list. It follows a fixed path: the
 * root's "horosigns", that array's first entry's "horogroups", its first entry's "horotypes", and
 * the first type's "horoscopes" array, which becomes the data. A missing key, an empty array or an
 * unexpected type throws inside the try and becomes an error with code -202 quoting the body as
 * text.
 */
package com.cloud.constellation.http;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.welnozo.openim.android.foundation.net.MSHttpException;
import com.welnozo.openim.android.foundation.net.ResponseHandler;

public class PlistResponseHandler extends ResponseHandler {

  @Override
  protected Result parse(byte[] httpResponse) {
    Result responseResult = new Result();
    try {
      NSArray horoTypes = (NSArray) ((NSDictionary) ((NSArray) ((NSDictionary) ((NSArray) ((NSDictionary) PropertyListParser.parse(httpResponse)).get("horosigns")).objectAtIndex(0)).get("horogroups")).objectAtIndex(0)).get("horotypes");
      NSArray horoscopes = (NSArray) ((NSDictionary) horoTypes.objectAtIndex(0)).get("horoscopes");
      // Reading the first element turns an empty horoscopes array into an error, even though the
      // whole array is what gets returned.
      NSDictionary sign = (NSDictionary) horoscopes.objectAtIndex(0);
      responseResult.data = horoscopes;
    } catch (Exception e) {
      e.printStackTrace();
      responseResult.error = new MSHttpException(-202 ,String.format("\"%s\" is not a plist", new String(httpResponse)));
    }
    return responseResult;
  }

}
