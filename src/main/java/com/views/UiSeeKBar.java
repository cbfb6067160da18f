/*
 * Draws a thin grey track three quarters of the way down the view, an amber played part and a
 * thumb placed by percents of the width, plus a time label near the top. Each setter just stores
 * its value and asks for a redraw.
 */
package com.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The progress track of the player's control bar: the played part in percent, a thumb at the current
 * percent and the time text above the thumb.
 */
public class UiSeeKBar extends View {

    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int progress;
    public int curProgress;
    public String numText = "";

    public UiSeeKBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.GRAY);
        playedPaint.setColor(0xFFFFC107);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(20);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
        invalidate();
    }

    public void setNumText(String numText) {
        this.numText = numText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        float trackY = getHeight() * 3 / 4f;
        canvas.drawRect(0, trackY - 2, width, trackY + 2, trackPaint);
        // progress is a percent: on a 400 px wide view, a value of 25 fills the track to x = 100.
        canvas.drawRect(0, trackY - 2, width * progress / 100f, trackY + 2, playedPaint);
        float x = width * curProgress / 100f;
        canvas.drawCircle(x, trackY, 8, playedPaint);
        // The label starts at the thumb but is pulled left so that it ends inside the view: a
        // thumb at 390 with a 60 px label draws the label at 340.
        canvas.drawText(numText, Math.min(x, width - textPaint.measureText(numText)), getHeight() / 3f, textPaint);
    }
}
