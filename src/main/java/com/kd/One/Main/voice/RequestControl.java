/*
 * Extends RequestControlAll with a sub id string, which is set after the parent constructor has
 * filled in device, type, group id and status.
 */
package com.kd.One.Main.voice;

public class RequestControl extends RequestControlAll {
   String subId = "";

   public RequestControl(String device, String type, String groupId, String subId, String status) {
      super(device, type, groupId, status);
      setSubId(subId);
   }

   public String getSubId() {
      return subId;
   }

   public void setSubId(String subId) {
      this.subId = subId;
   }
}
