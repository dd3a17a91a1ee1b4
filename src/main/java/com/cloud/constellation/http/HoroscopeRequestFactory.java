/*
 * Builds cached plist requests for several content categories. Each method pads its index to two
 * digits and joins it with a fixed category segment and today's compact date into one string. That
 * string becomes the request's cache key, with a timeout of 0, and no URL is set. The requests
 * keep HttpRequest's default plist response type, so PlistResponseHandler parses the reply. The
 * date comes from the current clock, so a request built on another day gets a different key.
 */
package com.cloud.constellation.http;

import com.cloud.constellation.helper.TimeFormatter;

public class HoroscopeRequestFactory {

  /**
   * Indices below 10 gain a leading zero, so 3 becomes "03" while 12 stays "12".
   */
  public static HttpRequest createSignPlistRequest(int signIndex) {
    String indexStr = "";
    if (signIndex >= 10) {
      indexStr = "" + signIndex;
    } else {
      indexStr = "0" + signIndex;
    }

    HttpRequest.Builder builder = new HttpRequest.Builder();
    // Only the category segment and the padded index differ between these factory methods.
    builder.setCacheKey("http://mobilesource.astrology.com/iphone/iscopes/3.3/horoscopes/gzplist/" + TimeFormatter.formatCompactDate(System.currentTimeMillis()) + "/00100/" + indexStr + ".plist")
        .setTimeout(0);
    return builder.build();
  }

  public static HttpRequest createGroupPlistRequest(int groupIndex) {
    String indexStr = "";
    if (groupIndex >= 10) {
      indexStr = "" + groupIndex;
    } else {
      indexStr = "0" + groupIndex;
    }

    HttpRequest.Builder builder = new HttpRequest.Builder();
    builder.setCacheKey("http://mobilesource.astrology.com/iphone/iscopes/3.3/horoscopes/gzplist/" + TimeFormatter.formatCompactDate(System.currentTimeMillis()) + "/00102/" + indexStr + ".plist")
        .setTimeout(0);
    return builder.build();
  }

  public static HttpRequest createTypePlistRequest(int signIndex) {
    String indexStr = "";
    if (signIndex >= 10) {
      indexStr = "" + signIndex;
    } else {
      indexStr = "0" + signIndex;
    }

    HttpRequest.Builder builder = new HttpRequest.Builder();
    builder.setCacheKey("http://mobilesource.astrology.com/iphone/iscopes/3.3/horoscopes/gzplist/" + TimeFormatter.formatCompactDate(System.currentTimeMillis()) + "/00105/" + indexStr + ".plist")
        .setTimeout(0);
    return builder.build();
  }

  /**
   * Uses the same category segment as createTypePlistRequest, so for equal indices both methods
   * build the same key.
   */
  public static HttpRequest createTypeDetailPlistRequest(int typeIndex) {
    String indexStr = "";
    if (typeIndex >= 10) {
      indexStr = "" + typeIndex;
    } else {
      indexStr = "0" + typeIndex;
    }

    HttpRequest.Builder builder = new HttpRequest.Builder();
    builder.setCacheKey("http://mobilesource.astrology.com/iphone/iscopes/3.3/horoscopes/gzplist/" + TimeFormatter.formatCompactDate(System.currentTimeMillis()) + "/00105/" + indexStr + ".plist")
        .setTimeout(0);
    return builder.build();
  }

  /**
   * Same padding and key layout as the methods above, with its own category segment.
   */
  public static HttpRequest createScopePlistRequest(int scopeIndex) {
    String indexStr = "";
    if (scopeIndex >= 10) {
      indexStr = "" + scopeIndex;
    } else {
      indexStr = "0" + scopeIndex;
    }

    HttpRequest.Builder builder = new HttpRequest.Builder();
    builder.setCacheKey("http://mobilesource.astrology.com/iphone/iscopes/3.3/horoscopes/gzplist/" + TimeFormatter.formatCompactDate(System.currentTimeMillis()) + "/00701/" + indexStr + ".plist")
        .setTimeout(0);
    return builder.build();
  }

  /**
   * Same padding and key layout, differing only in the category segment.
   */
  public static HttpRequest createContentPlistRequest(int contentIndex) {
    String indexStr = "";
    if (contentIndex >= 10) {
      indexStr = "" + contentIndex;
    } else {
      indexStr = "0" + contentIndex;
    }

    HttpRequest.Builder builder = new HttpRequest.Builder();
    builder.setCacheKey("http://mobilesource.astrology.com/iphone/iscopes/3.3/horoscopes/gzplist/" + TimeFormatter.formatCompactDate(System.currentTimeMillis()) + "/03001/" + indexStr + ".plist")
        .setTimeout(0);
    return builder.build();
  }
}
