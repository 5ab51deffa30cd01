/*
 * Base screen class with a reusable loading dialog, a message dialog slot, a main-thread Handler
 * and short ways to start other screens.
 */
package app.network;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.StringRes;
import dialog.LoadingDialog;
import dialog.MessageDialog;

/** Base of the app's screens: the shared popup, the loading spinner and screen starts. */
public class BaseActivity2 extends AppCompatActivity {
    protected MessageDialog dialog;
    protected LoadingDialog loadingDialog;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    public void showLoading() {
        // Created once and reused, so repeated calls show the same dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show(getString(StringRes.loading_message));
    }

    public void dismissLoading() {
        // Does nothing before showLoading or when the dialog is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void launchForResult(Class<?> target, int requestCode) {
        startActivityForResult(new Intent(this, target), requestCode);
    }

    public void openActivity(Class<?> target) {
        startActivity(new Intent(this, target));
    }
}
