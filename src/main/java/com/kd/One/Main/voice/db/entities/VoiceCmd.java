/*
 * One stored voice command: the spoken text in cmd plus the device, groupId, subId and control
 * that VoiceDao_Impl writes and reads as columns of the same names. toCmdMapToRequest turns it
 * into a CmdMapToRequest without the text.
 */
package com.kd.One.Main.voice.db.entities;

import com.kd.One.Main.voice.CmdMapToRequest;

import org.jetbrains.annotations.NotNull;

public class VoiceCmd {

    @NotNull
    public String cmd;

    public String device;
    public int groupId;
    public int subId;
    public int control;

    /**
     * Used when rows are read back; the fields are then assigned directly.
     */
    public VoiceCmd() {

    }

    public VoiceCmd(String cmd, String device) {
        // The two-argument form sets groupId and subId to -1 and control to 0.
        this(cmd, device, -1, -1, 0);
    }

    public VoiceCmd(String cmd, String device, int groupId, int subId, int control) {
        setCmd(cmd);
        setDevice(device);
        setGroupId(groupId);
        setSubId(subId);
        setControl(control);
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public int getControl() {
        return control;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    @NotNull
    public String getCmd() {
        return cmd;
    }

    public void setCmd(@NotNull String cmd) {
        this.cmd = cmd;
    }

    public CmdMapToRequest toCmdMapToRequest() {
        return new CmdMapToRequest(getDevice(), getControl(), getGroupId(), getSubId());
    }

    @Override
    public String toString() {
        // Leaves out cmd; prints, e.g., "light > group(-1), sub(-1), control(0)".
        return getDevice()
                + " > group(" + getGroupId() + ")"
                + ", sub(" + getSubId() + ")"
                + ", control(" + getControl() + ")";

    }
}
