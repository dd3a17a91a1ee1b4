package com.welnozo.openim.android.foundation.net;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Reads and parses a successful response body on the worker thread.
 */
public abstract class ResponseHandler {

    /**
     * The request this handler serves, set before readBody is called.
     */
    protected BaseRequest request;

    public static class Result {
        public Object data;
        public MSHttpException error;
        public String status;
        public String info;
    }

    protected abstract Result parse(byte[] httpResponse);

    protected byte[] readBody(ResponseBody body) throws IOException {
        return body.bytes();
    }
}
