package com.cyvelor.patternlock;

/**
 * One dot of PatternLockView: its centre, its index 0-8 (row by row) and its drawing state.
 */
public class Cell {
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_SELECTED = 1;
    public static final int STATE_ERROR = 2;

    public float x;
    public float y;
    public int index;
    public int state = STATE_DEFAULT;

    public Cell(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
