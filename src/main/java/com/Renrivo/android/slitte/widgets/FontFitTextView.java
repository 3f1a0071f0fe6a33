package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line {@link TextView} whose text shrinks to fit its width, down to a minimum size.
 */
public class FontFitTextView extends TextView {

    private final float m_maxTextSize;
    private float m_minTextSize = 1f;

    public FontFitTextView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        m_maxTextSize = getTextSize();
    }

    /**
     * The smallest text size in pixels.
     */
    public void setMinTextSize(float _size) {
        m_minTextSize = _size;
    }

    /**
     * Sets the text and fits its size to the width.
     */
    public void setTextOverride(String _text) {
        setText(_text);
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int _w, int _h, int _oldW, int _oldH) {
        super.onSizeChanged(_w, _h, _oldW, _oldH);
        if (_w != _oldW) {
            fitText(_w);
        }
    }

    /**
     * Steps the size down from the layout's size until the text fits.
     */
    private void fitText(int _width) {
        int available = _width - getPaddingLeft() - getPaddingRight();
        if (available <= 0) {
            return;
        }
        Paint paint = new Paint(getPaint());
        float size = m_maxTextSize;
        paint.setTextSize(size);
        while (size > m_minTextSize && paint.measureText(getText().toString()) > available) {
            size = Math.max(m_minTextSize, size - 1);
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
