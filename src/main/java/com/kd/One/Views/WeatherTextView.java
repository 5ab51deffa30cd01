/*
 * A text view that finds the largest whole-pixel size in its range that lets the current text fit
 * inside the padded area, then applies it. Each setter that affects layout updates its mirrored
 * field, empties the size cache and calls autofit. autofit does nothing until onSizeChanged sets
 * hasLaidOut; after that it builds the available rectangle for findTextSize. findTextSize uses a
 * cache keyed by the text's hash, or else binary-searches with sizeTester, which measures on a
 * private paint copy.
 */
package com.kd.One.Views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that shrinks its text size so that the text fits into the available space.
 */
public class WeatherTextView extends AppCompatTextView {
    private interface SizeTester {
        /**
         *
         * @param suggestedSize  Size of text to be tested
         * @param availableSpace available space in which text must fit
         * @return an integer < 0 if after applying {@code suggestedSize} to
         * text, it fits into {@code availableSpace}, > 0
         * otherwise
         */
        public int checkFit(int suggestedSize, RectF availableSpace);
    }

    // Attributes
    private final RectF textBounds = new RectF();
    /**
     * This is the top of the search, in pixels. Only initialize and the public size setters change
     * it, because autofit applies its result through the superclass setter.
     */
    private float maxTextSize = 20;
    /**
     * A copy of the view's paint, so trial sizes set while measuring do not change the paint used
     * for drawing.
     */
    private TextPaint textPaint;

    // Width available for the text in pixels. Updated in autofit().
    private int availableWidth;

    // Binary search for a text size that fits into the available space.
    private static int binarySearchTextSize(int lowerLimit, int upperLimit, SizeTester sizeTester, RectF availableSpace) {
        // The top of the range starts at upperLimit - 1, so upperLimit itself is never tried; the
        // unsigned shift applies after the addition.
        int bestSize = lowerLimit;
        int currentSize = upperLimit - 1;
        while (lowerLimit <= currentSize) {
            bestSize = lowerLimit + currentSize >>> 1;
            int sizeDelta = sizeTester.checkFit(bestSize, availableSpace);
            if (sizeDelta < 0) {
                // A fit moves the lower bound past the midpoint and records the previous lower
                // bound as the answer. With limits 5 and 20, the first midpoint is (5 + 19) >>> 1
                // = 12; if 12 fits, bestSize becomes 5 and the search continues from 13.
                bestSize++;
                int tempBestSize = bestSize;
                bestSize = lowerLimit;
                lowerLimit = tempBestSize;
            } else if (sizeDelta > 0) {
                // A miss moves the top below the midpoint and takes that value as the current
                // answer.
                currentSize = --bestSize;
            } else {
                // The shown sizeTester returns only -1 or 1, so it never takes this exact-fit
                // exit.
                return bestSize;
            }
        }

        return bestSize;
    }

    /**
     * Maximum lines of text, -1 is special meaning which allows InFinite lines.
     */
    private int maxLines;

    // Flag enables or disables caching of font size values.
    private boolean cacheEnabled;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private float minTextSize = 5;
    private final SizeTester sizeTester = new SizeTester() {
        // Sets the trial size and fills textBounds with the measured width and height; -1 means
        // the text fits, 1 means it does not.
        public int checkFit(final int suggestedSize, final RectF availableSpace) {
            WeatherTextView.this.textPaint.setTextSize(suggestedSize);
            String str = getText().toString();
            // Single line: measure the text width directly.
            if (WeatherTextView.this.getMaxLines() == 1) {
                // A single line is as tall as the font spacing and as wide as the whole unwrapped
                // string.
                WeatherTextView.this.textBounds.bottom = WeatherTextView.this.textPaint
                        .getFontSpacing();
                WeatherTextView.this.textBounds.right = WeatherTextView.this.textPaint
                        .measureText(str);
            } else {
                // Create a layout according to the "availableWidth" and detect size limitation.
                final StaticLayout layout = new StaticLayout(str, WeatherTextView.this.textPaint,
                        WeatherTextView.this.availableWidth, Layout.Alignment.ALIGN_NORMAL,
                        WeatherTextView.this.lineSpacingMultiplier, WeatherTextView.this.lineSpacingExtra,
                        true);
                // Going over the line limit fails at once, whatever the height; -1 skips this
                // check.
                if (WeatherTextView.this.getMaxLines() != -1
                        && layout.getLineCount() > WeatherTextView.this.getMaxLines()) {
                    return 1;
                }
                WeatherTextView.this.textBounds.bottom = layout.getHeight();
                // The widest wrapped line, truncated to whole pixels, is the width that gets
                // compared.
                int maxWidth = -1;
                for (int i = 0; i < layout.getLineCount(); i++) {
                    if (maxWidth < layout.getLineWidth(i)) {
                        maxWidth = (int) layout.getLineWidth(i);
                    }
                }
                WeatherTextView.this.textBounds.right = maxWidth;
            }
            // availableRect keeps left and top at 0, so contains compares only width and height.
            WeatherTextView.this.textBounds.offsetTo(0, 0);
            if (availableSpace.contains(WeatherTextView.this.textBounds)) {
                return -1;
            }
            return 1;
        }
    };
    private boolean hasLaidOut;
    private RectF availableRect;
    private SparseIntArray textSizeCache;

    @Override
    public void setTextSize(int unit, float size) {
        Context context = getContext();
        Resources resources;

        if (context == null) {
            // Without a context, the system resources convert the unit. The result becomes the new
            // ceiling for the search.
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        maxTextSize = TypedValue.applyDimension(unit, size,
                resources.getDisplayMetrics());
        textSizeCache.clear();
        autofit();
    }

    @Override
    public void setTextSize(float size) {
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        textSizeCache.clear();
        autofit();
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        // checkFit reads this mirrored value through the overridden getMaxLines.
        this.maxLines = lines;
        clearTextSizeCache();
        autofit();
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        clearTextSizeCache();
        autofit();
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        clearTextSizeCache();
        autofit();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            maxLines = 1;
        } else {
            maxLines = -1;
        }
        clearTextSizeCache();
        autofit();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        this.lineSpacingMultiplier = mult;
        this.lineSpacingExtra = add;
        clearTextSizeCache();
        autofit();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        clearTextSizeCache();
        autofit();
    }

    private void clearTextSizeCache() {
        if (textSizeCache != null) {
            textSizeCache.clear();
        }
    }

    public WeatherTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    private void autofit() {
        // Before the first onSizeChanged the measured size is unknown, so setters only store their
        // values.
        if (!hasLaidOut) {
            return;
        }

        // Limits are truncated to whole pixels; a minimum of 5.5 searches from 5.
        int newTextSize = (int) minTextSize;
        // Compound padding includes drawables around the text, so the text area is measured inside
        // them.
        int heightLimitation = (getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop());
        availableWidth = getMeasuredWidth() - getCompoundPaddingLeft()
                - getCompoundPaddingRight();
        availableRect.right = availableWidth;
        availableRect.bottom = heightLimitation;
        newTextSize = findTextSize(newTextSize, (int) maxTextSize, sizeTester, availableRect);
        // The size is applied through super in pixels, so the override above does not replace
        // maxTextSize or start another search.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
    }

    private int findTextSize(int min, int max, SizeTester sizeTester, RectF availableSpace) {
        if (!cacheEnabled) {
            return binarySearchTextSize(min, max, sizeTester, availableSpace);
        }

        // The cache key is the hash code of the text, so only strings with equal hashes share one
        // size. A stored 0 reads as a miss, since SparseIntArray.get returns 0 for absent keys.
        int key = getText().toString().hashCode();
        int size = textSizeCache.get(key);

        if (size != 0) {
            return size;
        }

        size = binarySearchTextSize(min, max, sizeTester, availableSpace);
        textSizeCache.put(key, size);
        return size;
    }

    private void initialize() {
        textPaint = new TextPaint(getPaint());
        maxTextSize = getTextSize();
        lineSpacingMultiplier = getLineSpacingMultiplier();
        lineSpacingExtra = getLineSpacingExtra();
        availableRect = new RectF();
        cacheEnabled = true;
        textSizeCache = new SparseIntArray();
        // Zero means no line setter has stored a value yet; it becomes -1, meaning unlimited
        // lines.
        if (maxLines == 0) {
            maxLines = -1;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached sizes were found for the old dimensions, so the cache is emptied whenever the
        // size changes.
        hasLaidOut = true;
        textSizeCache.clear();
        super.onSizeChanged(w, h, oldw, oldh);

        // Recalculate the text size.
        if (w != oldw || h != oldh) {
            autofit();
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // This runs on every text change; with the cache on, text seen before reuses its size
        // without measuring.
        autofit();
    }

    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);
        // textPaint is null until initialize runs, so earlier calls reach only the superclass.
        if (textPaint != null) {
            textPaint.setTypeface(typeface);
            clearTextSizeCache();
            autofit();
        }
    }
}
