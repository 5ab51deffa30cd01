/*
 * Extends Request with a group id and a status, both strings. Both start empty, but the
 * constructor overwrites them with its arguments, which may be null.
 */
package com.kd.One.Main.voice;

public class RequestControlAll extends Request {
   String groupId = "";
   String status = "";

   public RequestControlAll(String device, String type, String groupId, String status) {
      super(device, type);
      setGroupId(groupId);
      setStatus(status);
   }

   public String getGroupId() {
      return groupId;

   }

   public void setGroupId(String groupId) {
      this.groupId = groupId;
   }

   public String getStatus() {
      return status;
   }

   public void setStatus(String status) {
      this.status = status;
   }
}
