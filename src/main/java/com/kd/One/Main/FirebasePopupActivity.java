/*
 * Shows a pushed message in a dialog. onCreate styles the status bar, reads the "message" extra
 * into the static title and message fields, and opens a MessageDialog. The dialog's button
 * dismisses it, cancels the notification with id 1 and leaves the screen. onDestroy dismisses any
 * open dialog and strips the extra from the launching intent. Without the extra, the activity
 * closes at once.
 */
package com.kd.One.Main;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import app.network.AppUtils2;
import app.network.HomeNetPrefs;

import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import dialog.MessageDialog;

public class FirebasePopupActivity extends Activity {

    /**
     * Both are static, so they keep the last shown values across instances until the next intent
     * with a message overwrites them.
     */
    public static String title = "";
    public static String message = "";

    private String tag = FirebasePopupActivity.class.getSimpleName();

    private HomeNetPrefs prefs;

    private MessageDialog dialog;

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // Nulling the field makes onDestroy skip a second dismiss of the same dialog.
            dialog = null;

            // 알림 리스트에 있는 알림 제거
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.cancel(1);

            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Light status bar in the app color, without translucent system bars
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorRes.statusBarColor));
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);


        setContentView(LayoutRes.firebasePopupLayout);

        AppUtils2.setupActivity(this);

        prefs = new HomeNetPrefs(this);

        if (getIntent().hasExtra("message")) {
            title       = getString(StringRes.firebasePopupTitle);
            message     = getIntent().getStringExtra("message");
        } else {
            onBackPressed();
            // The return stops a dialog from being built out of the title and message left over
            // from an earlier popup, since both are static.
            return;
        }

        if (dialog == null) {
            dialog = new MessageDialog(this, LayoutRes.messageDialogLayout, title, message, dismissListener);
            dialog.show();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (getIntent().getExtras() != null) {
            // Removing the extra means this intent no longer passes the hasExtra check in
            // onCreate.
            getIntent().removeExtra("message");
        }
    }
}
