package com.kd.One.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.kd.One.R;

/**
 * Wheel picker over a list of display strings. The list comes from the npv_DisplayedValues
 * attribute or from setDisplayedValuesAndPickedIndex; the raw index is the position in that list.
 */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styleAttributes = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerView);
        CharSequence[] values = styleAttributes.getTextArray(R.styleable.NumberPickerView_npv_DisplayedValues);
        styleAttributes.recycle();
        if (values != null) {
            String[] displayedValues = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                displayedValues[i] = values[i].toString();
            }
            setDisplayedValuesAndPickedIndex(displayedValues, 0, false);
        }
    }

    /**
     * Replaces the list and picks the entry at pickedIndex. NumberPicker checks the new list
     * against the old range, so the old list is cleared before the range changes.
     */
    public void setDisplayedValuesAndPickedIndex(String[] displayedValues, int pickedIndex, boolean needRefresh) {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(displayedValues.length - 1);
        setDisplayedValues(displayedValues);
        setValue(pickedIndex);
        if (needRefresh) {
            invalidate();
        }
    }

    /**
     * The text shown for the current value: its list entry, or the number itself when no list is
     * set.
     */
    public String getContentByCurrValue() {
        String[] displayedValues = getDisplayedValues();
        if (displayedValues == null) {
            return String.valueOf(getValue());
        }
        return displayedValues[getValue() - getMinValue()];
    }

    public void setPickedIndexRelativeToRaw(int pickedIndexToRaw) {
        setValue(getMinValue() + pickedIndexToRaw);
    }
}
