package callback;

import android.content.Context;
import android.util.Log;

/**
 * Reports the home view's status fields. No listener is attached in this app, so they are logged.
 */
public class CallbackListener {

    private final Context context;

    public CallbackListener(Context context) {
        this.context = context;
    }

    public void sendStatus(String s1, String s2, String s3, String s4, String s5, String s6) {
        Log.i("CallbackListener", context.getClass().getSimpleName() + " status "
                + s1 + "," + s2 + "," + s3 + "," + s4 + "," + s5 + "," + s6);
    }
}
