/*
 * Draws one line of text at a horizontal offset and moves it left by STEP pixels every FRAME_MS
 * milliseconds through a ScrollTask that reposts itself. When the text has fully left the view, it
 * restarts at the right edge. The scrolling flag stops the task from being posted twice and ends
 * the chain of reposts.
 */
package com.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A one-line notice that scrolls from right to left across the view, again and again, until stopped.
 */
public class MarqueeView extends View {

    /** Pixels moved each frame. */
    public static final int STEP = 3;
    public static final long FRAME_MS = 30;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final ScrollTask scrollTask = new ScrollTask(this);
    public String content = "";
    /** The x of the text's left edge. */
    public float offset;
    public boolean scrolling;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setTextSize(float px) {
        paint.setTextSize(px);
        invalidate();
    }

    /** Shows the text from the right edge and starts scrolling it. */
    public void setContent(String text) {
        content = text == null ? "" : text;
        // Before layout, getWidth() is 0, so the text then starts at the left edge instead of off
        // to the right.
        offset = getWidth();
        startScroll();
    }

    public void startScroll() {
        if (!scrolling) {
            scrolling = true;
            postDelayed(scrollTask, FRAME_MS);
        }
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(scrollTask);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // ascent is negative, so this baseline centres the glyphs vertically in the view.
        float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
        canvas.drawText(content, offset, y, paint);
    }

    public static class ScrollTask implements Runnable {

        public final MarqueeView view;

        public ScrollTask(MarqueeView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.offset -= STEP;
            // The text wraps once its right end passes the left edge. With a view width of 800 and
            // text 200 px wide, the text travels 1000 px per pass, about 334 frames or 10 s.
            if (view.offset < -view.paint.measureText(view.content)) {
                view.offset = view.getWidth();
            }
            view.invalidate();
            if (view.scrolling) {
                view.postDelayed(this, FRAME_MS);
            }
        }
    }
}
