/*
 * A CallMetaData whose mode is always CALLER; the four-argument form also makes it a MOBILE call
 * with preview video on.
 */
package com.kd.One.naviencall.model.datachannel;

public class Caller extends CallMetaData {

    public Caller(String id, String dong, String ho, String name) {
        this(CallType.MOBILE, id, dong, ho, name, true);
    }

    public Caller(CallType type, String id, String dong, String ho, String name, boolean previewVideo) {
        super(CallMode.CALLER, type, id, dong, ho, name, previewVideo);
    }
}
