/*
 * Holds one voice command as a device code, an on/off control value, a group id and a sub id, and
 * turns them into the strings a request needs. ID_FULL in either id marks a command for all units,
 * which checkCommandControlAll reports. getGroupIdStr shows such a group as 15, while getSubIdStr
 * keeps -1.
 */
package com.kd.One.Main.voice;

import android.text.TextUtils;
import android.util.Log;

import constants.StatusValues;

import com.google.gson.Gson;

public class CmdMapToRequest {
   public static final int CONTROL_ON_OFF = 1;
   public static final int CMD_ON = 1;
   public static final int CMD_OFF = 0;
   private String device;
   //On/Off
   private int controlType;
   private int control;
   private int groupId;
   private int subId;
   public static final int ID_FULL = -1;

   public CmdMapToRequest(String device, int control) {
      this(device, control, ID_FULL, ID_FULL);
   }

   /**
    * The two-argument constructor passes ID_FULL for both ids. The control type always starts as
    * CONTROL_ON_OFF, and only setControlType changes it.
    */
   public CmdMapToRequest(String device, int control, int groupId, int subId) {
      this.groupId = ID_FULL;
      this.subId = ID_FULL;
      setControlType(CONTROL_ON_OFF);
      setDevice(device);
      setControl(control);
      setGroupId(groupId);
      setSubId(subId);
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

   public int getControlType() {
      return controlType;
   }

   public void setControlType(int nomalType) {
      this.controlType = nomalType;
   }

   public int getGroupId() {
      // Reading the group id reports ID_FULL as 15 without changing the field, so
      // checkCommandControlAll still sees an ID_FULL group.
      if (this.groupId == ID_FULL) {
         return 15;
      }
      return groupId;
   }

   public void setGroupId(int groupId) {
      this.groupId = groupId;

   }

   /**
    * The four on/off device codes give STATUS_ON when control is CMD_ON and STATUS_OFF for any
    * other value. "1402" gives a fixed status, and other codes give an empty string. A null device
    * throws NullPointerException, because a string switch calls hashCode.
    */
   public String getStatus() {
      String status = "";
      switch (getDevice()) {
         case "1401":
         case "140B":
         case "140C":
         case "1423":
            if (getControl() == CMD_ON) {
               status = StatusValues.STATUS_ON;
            } else {
               status = StatusValues.STATUS_OFF;
            }
            break;
         case "1402":
            status = StatusValues.STATUS_1402;
            break;
      }
      return status;
   }

   public boolean checkCommandControlAll() {
      return groupId == ID_FULL || subId == ID_FULL;
   }

   public int getSubId() {
      return subId;
   }

   public void setSubId(int subId) {
      this.subId = subId;
   }

   public boolean checkDeviceType(String deviceType) {
      return TextUtils.equals(deviceType, getDevice());
   }


   @Override
   public String toString() {
      // Gson writes the raw fields, so groupId appears as -1 here rather than the 15 that
      // getGroupId returns.
      String toString = new Gson().toJson(this);
      Log.d("AAAAAAA", toString);
      return toString;
   }

   public String getSubIdStr() {
      return String.valueOf(subId);
   }

   public String getGroupIdStr() {
      return String.valueOf(getGroupId());
   }


}
