/*
 * Exposes the ring sound's raw resource id as a static field.
 */
package res;

import com.kd.One.R;

public class RawRes {
	public static int RING_SOUND = R.raw.ring_sound;
}
