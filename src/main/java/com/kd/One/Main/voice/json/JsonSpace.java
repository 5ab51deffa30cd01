/*
 * A named space whose name prefixes command keys in JsonCmdMap and whose groupId and subId go into
 * each request built for it.
 */
package com.kd.One.Main.voice.json;

import com.google.gson.annotations.SerializedName;

public class JsonSpace {

    @SerializedName("name")
    private String name;
    @SerializedName("groupId")
    private int groupId;
    @SerializedName("subId")
    private int subId;

    /**
     * Gson calls this first, so ids missing from the JSON stay -1.
     */
    public JsonSpace() {
        setGroupId(-1);
        setSubId(-1);
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public int getSubId() {
        return subId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }
}
