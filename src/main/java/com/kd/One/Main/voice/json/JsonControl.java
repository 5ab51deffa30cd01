/*
 * One spoken control option: its name, the numeric value sent as control, and extra suffix words
 * that JsonCmdMap appends to command keys.
 */
package com.kd.One.Main.voice.json;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class JsonControl {

    @SerializedName("name")
    private String name;
    @SerializedName("value")
    private int control;
    @SerializedName("extras")
    private ArrayList<String> extras;

    /**
     * Gson uses this constructor, so a JSON entry without "extras" keeps an empty list and one
     * without "value" keeps 0.
     */
    public JsonControl(){
        extras = new ArrayList<>();

        setControl(0);
    }

    public int getControl() {
        return control;
    }

    public ArrayList<String> getExtras() {
        return extras;
    }

    public String getName() {
        return name;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public void setExtras(ArrayList<String> extras) {
        this.extras = extras;
    }

    public void setName(String name) {
        this.name = name;
    }

}
