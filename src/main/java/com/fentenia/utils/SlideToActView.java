/*
 * Draws a pill-shaped track with a centred label and a white knob that follows the finger. A down
 * at or left of the knob's right edge starts a drag, moves keep the knob within 0..maxX(), and the
 * lift decides: at 90% of maxX() or beyond, the knob locks at the end and the listener is called,
 * otherwise it snaps home. The completed flag makes onTouchEvent refuse every touch until
 * resetSlider() clears it.
 */
package com.fentenia.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider the user drags to the end to act. It draws a solid track, a round knob and the label
 * from android:text ("Slide" when absent). Releasing the knob near the end calls the listener once;
 * resetSlider() brings the knob back and re-arms it.
 */
public class SlideToActView extends View {

    public interface OnSlideCompleteListener {
        void onSlideComplete(SlideToActView slideToActView);
    }

    /**
     * One paint serves the track, label and knob, so each drawing step sets its colour first.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text;
    private OnSlideCompleteListener listener;
    /**
     * Knob's left edge in pixels, kept between 0 and maxX().
     */
    private float knobX;
    private boolean dragging, completed;

    public SlideToActView(Context context) {
        this(context, null);
    }

    public SlideToActView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        text = a.getText(0);
        a.recycle();
        if (text == null) {
            text = "Slide";
        }
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.listener = listener;
    }

    public void resetSlider() {
        completed = false;
        dragging = false;
        knobX = 0;
        invalidate();
    }

    /**
     * The knob is a circle as wide as the view is tall, so its left edge stops at width minus
     * height. A 300 by 56 view gives 244, and a view taller than it is wide gives 0.
     */
    private float maxX() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 56 dp, which is 112 px at density 2, unless the parent's spec says
        // otherwise.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (56 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        paint.setColor(0xFF1A237E);
        canvas.drawRoundRect(0, 0, getWidth(), h, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(h / 3);
        // With text size h/3, a baseline h/9 below the middle centres the label roughly
        // vertically.
        canvas.drawText(text.toString(), getWidth() / 2f, h / 2 + h / 9, paint);
        canvas.drawCircle(knobX + h / 2, h / 2, h / 2 - 4, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (completed || !isEnabled()) {
            return false;
        }
        float h = getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = event.getX() <= knobX + h;
                if (dragging && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The finger marks the knob's centre. With height 56 and maxX 244, x 100 gives
                    // 72, x 400 clamps to 244 and x 10 clamps to 0.
                    knobX = Math.max(0, Math.min(maxX(), event.getX() - h / 2));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                // A cancel always snaps back. Only a lift at or past 90% completes, for example
                // knobX of at least 219.6 when maxX is 244.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && knobX >= maxX() * 0.9f) {
                    completed = true;
                    knobX = maxX();
                    invalidate();
                    if (listener != null) {
                        listener.onSlideComplete(this);
                    }
                } else {
                    knobX = 0;
                    invalidate();
                }
                return true;
        }
        return false;
    }
}
