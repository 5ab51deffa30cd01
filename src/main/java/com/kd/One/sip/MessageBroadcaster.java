/*
 * Keeps shared static server settings and broadcasts an Intent whose "message" extra carries text
 * for a UI receiver to display.
 */
package com.kd.One.sip;

import android.content.Context;
import android.content.Intent;

public abstract class MessageBroadcaster {

	static int serverPort = 5050;
	static String serverAddress = "192.168.0.205";


	/**
	 * Notifies UI to display a message.
	 */
	static void sendDisplayMessage(Context cxt, String message) {
		Intent intent = new Intent("com.bssoft.homemanagerv2.DISPLAY_MESSAGE");
		intent.putExtra("message", message);
		cxt.sendBroadcast(intent);
	}
}
