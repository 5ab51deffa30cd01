/*
 * A scroll view that, on each touch-down, stops its parent from intercepting the gesture and hides
 * the soft keyboard for an optional registered text field. It hands interception back to the
 * parent on touch-up.
 */
package com.kd.One.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    Context context;
    EditText editText;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditText(EditText view) {
        this.editText = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN :
                Log.i("ScrollView", "aaaaa");
                // Keeps the whole gesture in this view until ACTION_UP lets the parent intercept
                // again.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (this.editText != null) {
                    // The system service comes from the context stored in the constructor; the
                    // keyboard is hidden using the field's window token.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
                }
                break ;
            case MotionEvent.ACTION_UP :
                Log.i("ScrollView", "bbbbb");
                getParent().requestDisallowInterceptTouchEvent(false);
                break ;
            default :
        }
        super.onTouchEvent(ev);
        // Returns true for every action, whatever the superclass returned, so this view consumes
        // every touch it receives.
        return true;
    }
}
