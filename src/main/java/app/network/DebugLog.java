/*
 * Writes logcat debug lines, each prefixed with an arrow, only while the static enabled flag is
 * true.
 */
package app.network;

import android.util.Log;

public abstract class DebugLog
{
	public static boolean enabled = false;
	public static void log(String msg) {
		if(enabled) {
			Log.d("debug", "=========>" + msg);
		}
	}
}
