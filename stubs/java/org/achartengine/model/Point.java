package org.achartengine.model;

/**
 * Small replacement for AChartEngine's Point (not served under this name): a pair of float
 * coordinates.
 */
public class Point {
    private float mX;
    private float mY;

    public Point(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
