/*
 * Adds a clear icon at the right edge of a text field. The icon shows while the field has text and
 * the useClearBt flag is on. The view registers itself as its own touch, focus and text listener.
 * The overridden public listener setters only store an outside listener. Focus changes are always
 * passed on to that listener, but touches reach it only when they fall outside the icon.
 */
package com.kd.One.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.kd.One.R;

import app.resources.DrawableIds;

public class CustomEditTextView extends EditText implements TextWatcher, View.OnTouchListener,
        View.OnFocusChangeListener {
    /**
     * The icon's own visible flag is what onTouch checks, so it must stay in step with what is
     * drawn.
     */
    private Drawable clearIcon;
    private View.OnTouchListener touchListener;
    private View.OnFocusChangeListener focusChangeListener;
    private boolean useClearBt = true;

    public CustomEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
        applyAttributes(attrs);
    }

    private void initView() {
        clearIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), DrawableIds.clearIcon));
        // setCompoundDrawables draws with the bounds already on the drawable, so the intrinsic
        // size is set once here.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        this.setClearIconVisible(false);

        // These go through super because the overridden setters below only store an outside
        // listener and would not register the view itself.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        super.addTextChangedListener(this);

        setUseClearBt(true);
    }

    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styleAttributes = getContext().obtainStyledAttributes(attrs,
                    R.styleable.CustomEditTextView);

            // A missing attribute falls back to true; recycle must come after the last read from
            // the array.
            setUseClearBt(styleAttributes.getBoolean(R.styleable.CustomEditTextView_useClearBt, true));
            styleAttributes.recycle();
        }
    }

    private boolean isUseClearBt() {
        return useClearBt;
    }

    public void setUseClearBt(boolean useClearBt) {
        this.useClearBt = useClearBt;
    }

    /**
     * The visible flag and the right compound slot change together: onTouch tests the flag, while
     * drawing uses the slot.
     */
    private void setClearIconVisible(boolean visible) {
        clearIcon.setVisible(visible, false);
        setCompoundDrawables(null, null, visible ? clearIcon : null, null);
    }

    @Override
    public void afterTextChanged(Editable text) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Implement the OnFocusChangeListener to display the clear icon correctly when the focus
     * changes.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Visibility here depends only on text length, not on hasFocus, so a field with text keeps
        // its icon after it loses focus.
        if (isUseClearBt()) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }

        if (this.focusChangeListener != null)
            this.focusChangeListener.onFocusChange(v, hasFocus);
    }

    /**
     * Implement the TextWatchers onTextChanged method to display the clear icon correctly when the
     * text changes in the view.
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isUseClearBt()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    /**
     * Implement the OnTouchListener to listen for touch events. Touches on the clear icon are
     * consumed and clear the text when released; other touches go to the external listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        // The hit test uses x only. With width 400, right padding 20 and a 48-pixel icon, any x
        // above 332 counts as the icon.
        if (clearIcon.isVisible() && x > getWidth() - getPaddingRight()
                - clearIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                setText(null);
            }
            // Every action inside the icon area is consumed, but only ACTION_UP clears the text
            // and error; while the flag is on, onTextChanged then hides the icon.
            return true;
        }
        return touchListener != null && touchListener.onTouch(v, event);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        // This keeps the caller's listener without replacing the view's own; onFocusChange calls
        // it after updating the icon.
        this.focusChangeListener = onFocusChangeListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }
}
