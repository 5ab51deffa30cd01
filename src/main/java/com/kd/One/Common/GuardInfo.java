package com.kd.One.Common;

/**
 * One entry of the login reply's Guards array.
 */
public class GuardInfo {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
