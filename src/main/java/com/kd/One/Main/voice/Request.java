/*
 * Plain holder for a device code and a request type, with extra and subExtra strings that stay
 * null until set. RequestControlAll and RequestControl extend it with group, status and sub id
 * fields.
 */
package com.kd.One.Main.voice;

public class Request {
   String device;
   String type;
   String extra;

   String subExtra;

   public String getDevice() {
      return device;
   }

   public void setDevice(String device) {
      this.device = device;
   }

   public Request(String device, String type) {
      setType(type);
      setDevice(device);
   }

   public String getType() {
      return type;
   }

   public String getExtra() {
      return extra;
   }

   public void setExtra(String extra) {
      this.extra = extra;
   }

   public String getSubExtra() {
      return subExtra;
   }

   public void setSubExtra(String subExtra) {
      this.subExtra = subExtra;
   }

   public void setType(String type) {
      this.type = type;
   }
}
