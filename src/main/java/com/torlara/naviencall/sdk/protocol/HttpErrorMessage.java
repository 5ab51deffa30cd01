/*
 * Pairs a numeric error code with a message; the no-argument constructor leaves the code 0 and the
 * message null.
 */
package com.torlara.naviencall.sdk.protocol;

public class HttpErrorMessage {
    private int errCode;
    private String message;

    public HttpErrorMessage() {
    }

    public HttpErrorMessage(int errCode, String message) {
        this.errCode = errCode;
        this.message = message;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getMessage() {
        return message;
    }
}
