/*
 * Builds a non-cancelable popup from any layout that has the title, message and three button views
 * looked up here. The constructors only store texts and listeners, and onCreate applies them.
 * onCreate shows either the single button or the left/right pair, depending on whether a left or
 * right listener was given. If the layout also has an input box, the static inputCode is cleared
 * and then follows its text on every edit, so all dialogs share one value.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kd.One.R;

/**
 * The app's message popup: a title, a message and either one button or a left and a right button,
 * shown in the layout the caller names. A layout with an input box keeps what is typed in inputCode.
 */
public class MessageDialog extends Dialog {
    /** The text typed in the input box of the last shown dialog that has one. */
    public static String inputCode = "";

    /**
     * Layout resource id, inflated in onCreate.
     */
    private final int layout;
    private final String title;
    private final String message;
    private final String button;
    private final String leftText;
    private final String rightText;
    private final View.OnClickListener listener;
    private final View.OnClickListener leftListener;
    private final View.OnClickListener rightListener;

    /**
     * Single-button form; the button keeps the label from the layout.
     */
    public MessageDialog(Context context, int layout, String title, String message, View.OnClickListener listener) {
        this(context, layout, title, message, null, listener);
    }

    /**
     * Leaves the two-button fields null, so onCreate picks the single button.
     */
    public MessageDialog(Context context, int layout, String title, String message, String button, View.OnClickListener listener) {
        super(context);
        this.layout = layout;
        this.title = title;
        this.message = message;
        this.button = button;
        this.listener = listener;
        this.leftText = null;
        this.rightText = null;
        this.leftListener = null;
        this.rightListener = null;
    }

    /**
     * Two-button form. If both listeners are null, onCreate still shows the single button, with no
     * listener, because the choice depends only on the listeners.
     */
    public MessageDialog(Context context, int layout, String title, String message, String leftText, String rightText,
                         View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context);
        this.layout = layout;
        this.title = title;
        this.message = message;
        this.button = null;
        this.listener = null;
        this.leftText = leftText;
        this.rightText = rightText;
        this.leftListener = leftListener;
        this.rightListener = rightListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // The layout must contain dialog_title, dialog_message and all three button ids; otherwise
        // the calls below throw NullPointerException.
        setContentView(layout);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        TextView single = findViewById(R.id.dialog_button);
        TextView left = findViewById(R.id.dialog_left_button);
        TextView right = findViewById(R.id.dialog_right_button);
        boolean twoButtons = leftListener != null || rightListener != null;
        single.setVisibility(twoButtons ? View.GONE : View.VISIBLE);
        left.setVisibility(twoButtons ? View.VISIBLE : View.GONE);
        right.setVisibility(twoButtons ? View.VISIBLE : View.GONE);
        // A null text keeps the label from the layout.
        if (button != null) {
            single.setText(button);
        }
        if (leftText != null) {
            left.setText(leftText);
        }
        if (rightText != null) {
            right.setText(rightText);
        }
        // All three buttons get a listener even when hidden, and a null listener leaves a button
        // with no click action.
        single.setOnClickListener(listener);
        left.setOnClickListener(leftListener);
        right.setOnClickListener(rightListener);
        EditText input = findViewById(R.id.dialog_input);
        if (input != null) {
            // Cleared for each dialog whose layout has an input box, so text from an earlier
            // dialog does not carry over.
            inputCode = "";
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Updated after every edit, so inputCode holds the full current text when a
                    // button listener reads it.
                    inputCode = s.toString();
                }
            });
        }
    }
}
