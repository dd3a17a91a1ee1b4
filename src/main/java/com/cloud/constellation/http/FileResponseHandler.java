/*
 * Streams a response body straight to a local file and reports that file as the result. readBody
 * writes the bytes in chunks and reports progress, recording any I/O failure in the shared ioError
 * field instead of throwing. parse wraps the file and turns that recorded failure into the
 * result's error. Both methods take the destination path from the request's URL.
 */
package com.cloud.constellation.http;

import com.welnozo.openim.android.foundation.net.MSHttpException;
import com.welnozo.openim.android.foundation.net.ResponseHandler;
import com.welnozo.openim.android.foundation.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.ResponseBody;
import okio.BufferedSource;

public class FileResponseHandler extends ResponseHandler {

  /**
   * Holds the failure from readBody so that it surfaces through parse's Result rather than as an
   * exception.
   */
  IOException ioError;

  @Override
  protected Result parse(byte[] httpResponse) {
    Result result = new Result();
    // The file is set as data whether or not the write succeeded, so check error first.
    result.data = new File(((HttpRequest) request).getUrl());

    if (ioError != null) {
      result.error = new MSHttpException(ioError);
    }
    return result;
  }

  @Override
  protected byte[] readBody(ResponseBody body) throws IOException {
    String localPath = ((HttpRequest) request).getUrl();
    FileOutputStream outputStream = null;
    try {
      outputStream = new FileOutputStream(new File(localPath));
      // OkHttp reports -1 when the length is unknown, and that value goes unchanged to
      // updateProgress.
      int totalSize = (int) body.contentLength();
      BufferedSource bodyBuffer = body.source();
      byte[] buffer = new byte[2048];
      int bytesWritten = 0;
      while (true) {
        int bytes = bodyBuffer.read(buffer);
        if (bytes == -1) {
          break;
        }

        outputStream.write(buffer, 0, bytes);
        bytesWritten += bytes;
        // Progress is cumulative: chunks of 2048 and then 1000 bytes report 2048 and then 3048
        // against totalSize.
        request.updateProgress(bytesWritten, totalSize);
      }
    } catch (IOException ex) {
      ioError = ex;
    } finally {
      IoUtils.close(outputStream);
    }
    // The body now lives on disk, so no bytes are handed back.
    return null;
  }
}
