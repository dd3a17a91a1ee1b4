package com.cloud.constellation.http;

import com.welnozo.openim.android.foundation.net.MSHttpException;
import com.welnozo.openim.android.foundation.util.NumberUtils;

/**
 * A business JSON answer whose status is not "1": the code is the status as a number (0 when it is
 * not one) and the message is the answer's info.
 */
public class BusinessRequestException extends MSHttpException {

  public BusinessRequestException(String status, String info) {
    super(NumberUtils.parseInt(status), info);
  }
}
