package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

/**
 * A {@link TextView} that can fade in a change of its text style.
 */
public class TextStyleAnimTextView extends TextView {

    public TextStyleAnimTextView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
    }

    /**
     * Sets typeface and style; with _animate the text fades in with its new style.
     */
    public void setTypeface(Typeface _typeface, int _style, boolean _animate) {
        setTypeface(_typeface, _style);
        if (_animate) {
            AlphaAnimation fade = new AlphaAnimation(0.3f, 1f);
            fade.setDuration(500);
            startAnimation(fade);
        }
    }
}
