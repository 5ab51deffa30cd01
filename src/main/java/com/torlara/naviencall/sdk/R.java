package com.torlara.naviencall.sdk;

final public class R {
    private R() {} // R should not be instantiated
}
