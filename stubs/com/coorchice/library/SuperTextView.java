package com.coorchice.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the SuperTextView library's view (com.coorchice.library.SuperTextView, not served
 * here), with only what the app uses: a TextView whose field m is its show state; while m is true
 * the view draws a state bar under its text.
 */
public class SuperTextView extends TextView {

    /** Show state; the callers set it and then invalidate the view. */
    public boolean m;

    public Paint statePaint = new Paint();

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        statePaint.setColor(0xFF1478FB);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (m) {
            canvas.drawRect(0, getHeight() - 6, getWidth(), getHeight(), statePaint);
        }
    }
}
