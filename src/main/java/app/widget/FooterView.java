/*
 * An empty FrameLayout built from code only; it has no XML-inflation constructor.
 */
package app.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class FooterView extends FrameLayout {

    public FooterView(Context context) {
        super(context);
    }
}
