/*
 * Non-cancelable dialog with the loading layout. show(String) sets the message before showing, and
 * the other methods only call show or dismiss.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.kd.One.R;

/** The spinner popup shown while a request runs. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        // Back presses and outside taps cannot close it; it stays open until a dismiss alias runs.
        setCancelable(false);
        setContentView(R.layout.loading_dialog);
    }

    /**
     * This needs the loading_message view from the layout set in the constructor.
     */
    public void setLoadingMessage(String message) {
        ((TextView) findViewById(R.id.loading_message)).setText(message);
    }

    public void show(String message) {
        setLoadingMessage(message);
        show();
    }

    public void showLoading(String message) {
        show(message);
    }

    public void startLoading() {
        show();
    }

    public void dismissLoading() {
        dismiss();
    }

    public void hideLoading() {
        dismiss();
    }

    public void dismissDialog() {
        dismiss();
    }

    public void close() {
        dismiss();
    }
}
