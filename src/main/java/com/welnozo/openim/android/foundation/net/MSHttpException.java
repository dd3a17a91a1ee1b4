package com.welnozo.openim.android.foundation.net;

import java.io.IOException;

/**
 * A failed request: an HTTP status, a body the handler could not read (-202), or an I/O error (-1).
 */
public class MSHttpException extends Exception {
    private final int code;

    public MSHttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public MSHttpException(IOException cause) {
        super(cause.getMessage(), cause);
        this.code = -1;
    }

    public int getCode() {
        return code;
    }
}
