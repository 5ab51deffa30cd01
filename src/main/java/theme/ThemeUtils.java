/*
 * Produces the context a view should inflate with when a material theme overlay applies.
 * wrapContext reads materialThemeOverlay from the attribute set and the default style. When an
 * overlay is found and the context does not already carry it, the context is wrapped in a
 * ContextThemeWrapper with that overlay. Any theme resource named by the attribute set is then
 * applied on top.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public abstract class ThemeUtils {
    /**
     * resolveThemeAttr reads entries 0 and 1 of this array by index, so their order decides which
     * one wins.
     */
    private static final int[] THEME_ATTRS = new int[]{16842752, R.attr.theme};
    private static final int[] STYLE_ATTRS = new int[]{R.attr.materialThemeOverlay};

    private static int resolveThemeAttr(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, THEME_ATTRS);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        int resourceId2 = obtainStyledAttributes.getResourceId(1, 0);
        // Both ids are read before recycle, which hands the TypedArray back for reuse.
        obtainStyledAttributes.recycle();
        // Entry 0 takes precedence. Entry 1 is used only when entry 0 is unset, and a result of 0
        // means neither was set.
        return resourceId == 0 ? resourceId2 : resourceId;
    }

    private static int resolveStyleAttr(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        // defStyleAttr and defStyleRes let a default style supply the overlay when the attribute
        // set does not.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, STYLE_ATTRS, defStyleAttr, defStyleRes);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    public static Context wrapContext(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int resolveStyleAttr = resolveStyleAttr(context, attributeSet, defStyleAttr, defStyleRes);
        // Skip wrapping when the context already carries this theme overlay
        boolean alreadyThemed = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == resolveStyleAttr;
        // A result of 0 means no overlay was found, so the original context is returned unchanged.
        if (resolveStyleAttr == 0 || alreadyThemed) {
            return context;
        }
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, resolveStyleAttr);
        int resolveThemeAttr = resolveThemeAttr(context, attributeSet);
        if (resolveThemeAttr != 0) {
            // force set to true lets the theme named on the view override values the overlay
            // already set.
            contextThemeWrapper.getTheme().applyStyle(resolveThemeAttr, true);
        }
        return contextThemeWrapper;
    }
}
