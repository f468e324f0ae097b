/*
 * Captures a handwritten signature in an off-screen bitmap, with stroke width that narrows as the
 * finger moves faster. It can also restore a Base64 image saved in preferences under "sign". Touch
 * events drive the down, move and up handlers. These keep a sliding window of three points:
 * startPoint, previousPoint and currentPoint. On each move the handler smooths the velocity,
 * derives a width and draws a quadratic Bezier curve as dots on canvasBmp. onDraw only copies that
 * bitmap to the screen. The bitmap is created in onLayout, so drawing, clearing and drawSign all
 * depend on a layout having happened first.
 */
package com.fentenia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.fentenia.R;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;

public class SignatureView extends View {

    public static final String TAG = SignatureView.class.getSimpleName();

    /**
     * Kept for reading preferences in drawSign and for the package lookup in getVersionInfo.
     */
    private Context context;
    public static final float MIN_PEN_SIZE = 1.0f;
    public static final float MAX_VELOCITY_BOUND = 15.0f;
    /**
     * Between MIN_VELOCITY_BOUND and MAX_VELOCITY_BOUND, draw computes its step from the velocity.
     * Outside that range it uses MIN_INCREMENT.
     */
    private static final float MIN_VELOCITY_BOUND = 1.6f;
    private static final float STROKE_DES_VELOCITY = 1.0f;
    private static final float MIN_INCREMENT = 0.01F;
    private static final float INCREMENT_CONSTANT = 0.0005F;
    /**
     * Step along the curve is DRAWING_CONSTANT - velocity * INCREMENT_CONSTANT. At velocity 10
     * that is 0.0085 - 0.005 = 0.0035, or about 286 dots per curve. At velocity 2 it is 0.0075, or
     * about 134 dots.
     */
    private static final float DRAWING_CONSTANT = 0.0085F;

    private Paint paint;
    private Paint paintBm;

    /**
     * Holds everything drawn so far; canvasBmp draws into it. Both are replaced whenever a new
     * bitmap is made.
     */
    private Bitmap bmp;
    private Canvas canvasBmp;

    /**
     * True while a move event lies outside the view. The stroke ends as the finger leaves, and a
     * new one starts when it returns.
     */
    private boolean ignoreTouch;
    private boolean isSigned;
    private boolean enableSignature;

    /**
     * These bounds come from the last layout and let clearCanvas recreate a bitmap of the same
     * size.
     */
    private int layoutLeft;
    private int layoutTop;
    private int layoutRight;
    private int layoutBottom;
    private int penColor;
    private int backgroundColor;
    /**
     * View bounds in parent coordinates, captured at ACTION_DOWN. Event coordinates are shifted by
     * getLeft and getTop before they are tested against it.
     */
    private Rect drawViewRect;

    private float lastVelocity;
    private float lastWidth;
    private float penSize;
    /**
     * The smoothed velocity is 0.2 * raw + 0.8 * previous. For example, raw 5 after previous 0
     * gives 1.0, which damps sudden jumps.
     */
    private float VELOCITY_FILTER_WEIGHT = 0.2f;

    private Point previousPoint;
    private Point startPoint;
    private Point currentPoint;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
        // Each attribute falls back to a resource default when the layout does not set it. The
        // array is recycled in finally even if a lookup throws.
        final TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.signature, 0, 0);
        try {
            backgroundColor = array.getColor(R.styleable.signature_backgroundColor, context.getResources().getColor(R.color.TRANSPARENT));
            penColor = array.getColor(R.styleable.signature_pen_color, context.getResources().getColor(R.color.penRoyalBlue));
            penSize = array.getDimension(R.styleable.signature_pen_size, context.getResources().getDimension(R.dimen.pen_size));
            enableSignature = array.getBoolean(R.styleable.signature_enable_signature, true);
        } finally {
            array.recycle();
        }
        // Used for strokes. Its width is overwritten for every dot in draw, so the width set here
        // only applies until the first dot.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(penColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(penSize);

        // Used only to copy the off-screen bitmap onto the view's canvas in onDraw.
        paintBm = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBm.setAntiAlias(true);
        paintBm.setStyle(Paint.Style.STROKE);
        paintBm.setStrokeJoin(Paint.Join.ROUND);
        paintBm.setStrokeCap(Paint.Cap.ROUND);
        paintBm.setColor(Color.BLACK);
    }

    public float getPenSize() {
        return penSize;
    }

    /**
     * Changes only future strokes: the starting width at the next touch-down and the base for
     * getStrokeWidth.
     */
    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }

    public boolean isSigned() {
        return isSigned;
    }

    public boolean isEnableSignature() {
        return enableSignature;
    }

    public void setEnableSignature(boolean enableSignature) {
        this.enableSignature = enableSignature;
    }

    public int getPenColor() {
        return penColor;
    }

    /**
     * Updates the stroke paint at once. Strokes already on the bitmap keep their old color.
     */
    public void setPenColor(int penColor) {
        this.penColor = penColor;
        paint.setColor(penColor);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Overrides View's method and only stores the color, without calling super. The color appears
     * when the next bitmap is made in clearCanvas or on first layout.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Resets the point window and stroke state, then replaces the bitmap with a fresh one filled
     * with backgroundColor. Before any layout the stored bounds are zero, and creating a 0x0
     * bitmap throws.
     */
    public void clearCanvas() {
        previousPoint = null;
        startPoint = null;
        currentPoint = null;
        lastVelocity = 0;
        lastWidth = 0;
        isSigned = false;
        newBitmapCanvas(layoutLeft, layoutTop, layoutRight, layoutBottom);
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        this.layoutLeft = left;
        this.layoutTop = top;
        this.layoutRight = right;
        this.layoutBottom = bottom;

        if (bmp == null) {
            newBitmapCanvas(left, top, right, bottom);
        }
        drawSign();
    }

    private void newBitmapCanvas(int left, int top, int right, int bottom) {
        bmp = null;
        canvasBmp = null;
        // Size comes from the bounds. For example, left 0, top 0, right 600, bottom 300 gives a
        // 600x300 ARGB_8888 bitmap.
        bmp = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
        canvasBmp = new Canvas(bmp);
        canvasBmp.drawColor(backgroundColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the view is disabled, returning false leaves the touch unconsumed so other views
        // can handle it.
        if (!isEnableSignature())
            return false;
        // Multi-touch events are not consumed, so a second finger does not draw.
        if (event.getPointerCount() > 1)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ignoreTouch = false;
                drawViewRect = new Rect(getLeft(), getTop(), getRight(), getBottom());
                onTouchDownEvent(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving outside the view ends the stroke only once, on the first outside event,
                // using ignoreTouch to track this.
                if (!drawViewRect.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
                    if (!ignoreTouch) {
                        ignoreTouch = true;
                        onTouchUpEvent(event.getX(), event.getY());
                    }
                    break;
                }
                // The first move back inside starts a new stroke instead of joining the old one
                // with a line across the gap.
                if (ignoreTouch) {
                    ignoreTouch = false;
                    onTouchDownEvent(event.getX(), event.getY());
                    break;
                }
                onTouchMoveEvent(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUpEvent(event.getX(), event.getY());
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * All three points start at the touch location, so the first curve drawn collapses to a single
     * spot. The width starts at penSize, and the view counts as signed even if no move follows.
     */
    private void onTouchDownEvent(float x, float y) {
        previousPoint = null;
        startPoint = null;
        currentPoint = null;
        lastVelocity = 0;
        lastWidth = penSize;
        currentPoint = new Point(x, y, System.currentTimeMillis());
        previousPoint = currentPoint;
        startPoint = currentPoint;
        postInvalidate();
        isSigned = true;
    }

    /**
     * Returns without drawing if no touch-down has set up the point window.
     */
    private void onTouchMoveEvent(float x, float y) {
        if (previousPoint == null)
            return;
        // Shifts the window so the oldest point drops out and the new sample becomes currentPoint.
        startPoint = previousPoint;
        previousPoint = currentPoint;
        currentPoint = new Point(x, y, System.currentTimeMillis());
        float velocity = currentPoint.velocityFrom(previousPoint);
        velocity = VELOCITY_FILTER_WEIGHT * velocity + (1 - VELOCITY_FILTER_WEIGHT) * lastVelocity;
        float strokeWidth = getStrokeWidth(velocity);
        // The curve narrows or widens from the previous segment's width to the new one, so width
        // changes gradually along the stroke.
        drawLine(lastWidth, strokeWidth, velocity);
        lastVelocity = velocity;
        lastWidth = strokeWidth;
        postInvalidate();
    }

    /**
     * Draws a closing curve that tapers from lastWidth to 0. draw clamps that to MIN_PEN_SIZE. The
     * step size comes from the last smoothed velocity.
     */
    private void onTouchUpEvent(float x, float y) {
        if (previousPoint == null)
            return;
        startPoint = previousPoint;
        previousPoint = currentPoint;
        currentPoint = new Point(x, y, System.currentTimeMillis());
        float velocity = 0;
        drawLine(lastWidth, velocity, lastVelocity);
        postInvalidate();
    }

    private float getStrokeWidth(float velocity) {
        // Width falls by one unit per unit of velocity. With penSize 5 and velocity 1 the width is
        // 4. A velocity above penSize gives a negative width, which draw raises to 1.
        return penSize - velocity * STROKE_DES_VELOCITY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Copies the off-screen bitmap to the view at its top-left corner, so everything drawn
        // persists between frames.
        canvas.drawBitmap(bmp, 0, 0, paintBm);
    }

    private void drawLine(float startStrokeWidth, float endStrokeWidth, float velocity) {
        // The curve runs from the midpoint of start and previous to the midpoint of current and
        // previous, with previous as control. For start (0,0), previous (10,0) and current
        // (10,10), this gives start (5,0), control (10,0) and end (10,5). Each curve begins where
        // the last one ended.
        Point start = midPoint(previousPoint, startPoint);
        Point control = previousPoint;
        Point end = midPoint(currentPoint, previousPoint);
        draw(start, control, end, startStrokeWidth, endStrokeWidth, velocity);
    }

    // Plots a quadratic Bezier curve point by point, interpolating the stroke width along it
    private void draw(Point start, Point control, Point end, float startStrokeWidth, float endStrokeWidth, float velocity) {
        // Uses the small fixed step when velocity is outside the bounds. Faster strokes within the
        // bounds get smaller steps and therefore more dots.
        float increment = MIN_INCREMENT;
        if (velocity > MIN_VELOCITY_BOUND && velocity < MAX_VELOCITY_BOUND) {
            increment = DRAWING_CONSTANT - velocity * INCREMENT_CONSTANT;
        }
        // t never reaches 1, so the end point itself is not plotted. The next segment begins at
        // that point.
        for (float t = 0; t < 1; t += increment) {
            // Interpolates start toward control and control toward end, then interpolates between
            // those two. For the example above at t = 0.5, a = (7.5,0), b = (10,2.5) and the
            // plotted point is (8.75,1.25).
            final float ax = getPt(start.x, control.x, t);
            final float ay = getPt(start.y, control.y, t);
            final float bx = getPt(control.x, end.x, t);
            final float by = getPt(control.y, end.y, t);
            final float px = getPt(ax, bx, t);
            final float py = getPt(ay, by, t);
            // Width changes linearly from startStrokeWidth at t = 0 toward endStrokeWidth near t =
            // 1.
            final float strokeWidth = t * (endStrokeWidth - startStrokeWidth) + startStrokeWidth;
            paint.setStrokeWidth(strokeWidth < MIN_PEN_SIZE ? MIN_PEN_SIZE : strokeWidth);
            canvasBmp.drawPoint(px, py, paint);
        }
    }

    /**
     * Reads the "sign" preference. If it is blank after trimming, the current drawing is left as
     * it is. Otherwise the canvas is cleared, the decoded image is painted at the top-left corner
     * and the view is marked signed.
     */
    public void drawSign() {
        final SharedPreferenceWriter writer = SharedPreferenceWriter.getInstance(context);
        String imageB64 = writer.getString("sign");
        if (imageB64.trim().equals(""))
            return;
        clearCanvas();
        byte[] bytes = Base64.decode(imageB64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        canvasBmp.drawBitmap(bitmap, 0, 0, paint);
        isSigned = true;
        // The decoded bitmap has already been copied onto bmp, so its pixel memory can be
        // released.
        bitmap.recycle();
    }

    /**
     * Linear interpolation. For example, n1 = 0, n2 = 10 and perc = 0.3 give 3.
     */
    private float getPt(float n1, float n2, float perc) {
        float diff = n2 - n1;
        return n1 + (diff * perc);
    }

    /**
     * Averages both coordinates and the timestamps of the two points.
     */
    private Point midPoint(Point p1, Point p2) {
        return new Point((p1.x + p2.x) / 2.0F, (p1.y + p2.y) / 2.0F, (p1.time + p2.time) / 2);
    }

    public Bitmap getSignatureBitmap() {
        // Returns a bitmap of the same width and height as the drawing, made with filtering
        // enabled.
        return Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), true);
    }

    /**
     * Returns the host app's versionName with a label in front, or null if the package lookup
     * fails.
     */
    public String getVersionInfo() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                return "SignatureView Version : " + info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
