package com.fentenia.utils;

/**
 * A touch sample of the signature pad: position in pixels and the time it was taken, in ms.
 */
public class Point {

    public final float x;
    public final float y;
    public final long time;

    public Point(float x, float y, long time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }

    /**
     * Speed from the earlier sample to this one, in pixels per millisecond; 0 for samples taken in
     * the same millisecond.
     */
    public float velocityFrom(Point start) {
        long elapsed = time - start.time;
        return elapsed <= 0 ? 0 : distanceTo(start) / elapsed;
    }

    private float distanceTo(Point other) {
        return (float) Math.hypot(x - other.x, y - other.y);
    }
}
