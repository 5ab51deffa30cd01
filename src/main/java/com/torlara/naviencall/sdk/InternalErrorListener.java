/*
 * Callback through which internal errors are reported as a numeric code with a text description.
 */
package com.torlara.naviencall.sdk;

public interface InternalErrorListener {
    public void onInternalError(int errorCode, String description);
}
