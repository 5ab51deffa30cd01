/*
 * Root of the voice command JSON: a version number and the list of JsonCmdMap device entries, each
 * of which convertToCommand can expand into keyed requests.
 */
package com.kd.One.Main.voice.json;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class VoiceCmdMap {

    @SerializedName("version")
    private int version;
    @SerializedName("maps")
    private ArrayList<JsonCmdMap> maps;

    public ArrayList<JsonCmdMap> getMaps() {
        return maps;
    }

    public int getVersion() {
        return version;
    }

    public void setMaps(ArrayList<JsonCmdMap> maps) {
        this.maps = maps;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
