/*
 * Single-method callback, onClickVoice, for classes to implement.
 */
package com.kd.One.Main.voice;

public interface VoiceInterface {
   void onClickVoice();
}
