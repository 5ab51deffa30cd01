package app.network;

import android.content.Context;
import android.view.LayoutInflater;

import app.resources.LayoutRes;
import app.resources.StringRes;
import dialog.MessageDialog;

/** The signed-in session key and the control notice. */
public abstract class AppUtils {
    /** Stores the session key ("publicIp_userId") of the signed-in user. */
    public static void setSession(Context context, String session) {
        new HomeNetPrefs(context).putString("session", session);
    }

    public static void clearSession(Context context) {
        new HomeNetPrefs(context).remove("session");
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /** The popup that tells a control was sent. */
    public static void showNoticeDialog(Context context, LayoutInflater inflater) {
        MessageDialog[] dialog = new MessageDialog[1];
        dialog[0] = new MessageDialog(context, LayoutRes.message_dialog, context.getString(StringRes.dialog_title),
                context.getString(com.kd.One.R.string.control_success), view -> dialog[0].dismiss());
        dialog[0].show();
    }
}
