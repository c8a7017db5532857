/*
 * Draws a horizontal slider whose track is a black to red to yellow to green gradient, lets the
 * user pick a color by touching it, and reports picks to a listener. onMeasure sizes the view, and
 * onSizeChanged derives drawingRect and colorRect, which is inset by one pixel, and drops the
 * gradient cache. onDraw then builds the cached gradient bitmap on first use before drawing the
 * border, gradient and tracker. Touches turn an x position into a color by reading a pixel of that
 * cached bitmap, so picks return 0 until a draw has filled the cache. The chosen color survives
 * state saving through a Bundle.
 */
package com.jaredrummler.android.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class ColorSliderView extends View {

    /**
     * The border is filled one pixel outside drawingRect and the gradient is inset one pixel
     * inside it, so for a drawingRect spanning 0..100 the border covers -1..101 and the gradient
     * covers 1..99.
     */
    private static final int BORDER_WIDTH_PX = 1;
    private static final int SLIDER_TRACKER_OFFSET_DP = 4;
    private static final int SLIDER_TRACKER_SIZE_DP = 8;
    private static final int COLOR_PANEL_HEIGHT_DP = 60;

    private static final int DEFAULT_BORDER_COLOR = 0xFF6E6E6E;
    private static final int DEFAULT_SLIDER_COLOR = 0xFFBDBDBD;

    /**
     * A color of 0 has red and green at 0, so the tracker starts at the left edge of the gradient.
     */
    private int color = 0, sliderTrackerColor = DEFAULT_SLIDER_COLOR, borderColor = DEFAULT_BORDER_COLOR;

    private int colorPanelHeightPx, sliderTrackerOffsetPx, sliderTrackerSizePx;
    private Paint colorTrackerPaint, borderPaint;
    private Rect drawingRect, colorRect;

    private OnColorChangedListener onColorChangedListener;
    private BitmapCache colorBackgroundCache;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP; moves change the color only while it is
     * non-null and lies inside colorRect.
     */
    private Point startTouchPoint = null;

    private Shader valShader;

    /**
     * @param context The context.
     */
    public ColorSliderView(Context context) {
        this(context, null);
    }

    /**
     * @param context The context.
     * @param attrs   The attribute set for the view.
     */
    public ColorSliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param context  The context.
     * @param attrs    The attribute set for the view.
     * @param defStyle The defStyle to be used for the view.
     */
    public ColorSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Replaces only colors still equal to their defaults with the theme's textColorSecondary, so a
     * color given in XML survives unless it happens to equal the default.
     */
    private void applyThemeColors(Context context) {
        TypedValue outValue = new TypedValue();
        int[] textSecondaryColorAttr = new int[]{android.R.attr.textColorSecondary};
        TypedArray a = context.obtainStyledAttributes(outValue.data, textSecondaryColorAttr);
        if (borderColor == DEFAULT_BORDER_COLOR)
            borderColor = a.getColor(0, DEFAULT_BORDER_COLOR);

        if (sliderTrackerColor == DEFAULT_SLIDER_COLOR)
            sliderTrackerColor = a.getColor(0, DEFAULT_SLIDER_COLOR);
        a.recycle();
    }

    /**
     * Inverts the gradient to find an x position. Green 0 means the black to red segment (h =
     * red), red 255 means red to yellow (h = 255 + green), and otherwise yellow to green (h = 765
     * - red). For example, red 255 and green 128 give h = 383, which is about the middle of the
     * track; blue is ignored.
     */
    private Point colorToPoint(int color) {
        Rect rect = colorRect;
        // Position along the black -> red -> yellow -> green gradient (0..765)
        int h = Color.green(color) == 0 ? Color.red(color) : Color.red(color) == 255 ? (Color.green(color) + 255) : (765 - Color.red(color));
        Point p = new Point();
        p.x = rect.left + (rect.width() * h) / 765;
        p.y = rect.top;
        return p;
    }

    /**
     * Clamps x into the gradient's columns: anything left of colorRect reads column 0 and anything
     * at or past its right edge reads column width - 1. The color is then taken from the top row
     * of the cached bitmap.
     */
    private int pointToColor(int x) {
        Rect r = colorRect;
        final int width = r.width();

        if (x < r.left) {
            x = 0;
        } else if (x >= r.right) {
            x = width - 1;
        } else {
            x -= r.left;
        }
        if (colorBackgroundCache == null) {
            return 0;
        }
        return colorBackgroundCache.bitmap.getPixel(x, 0);
    }

    /**
     * Builds the gradient bitmap once per size and reuses it on later draws until onSizeChanged
     * clears the cache.
     */
    private void drawColorPanel(Canvas canvas) {
        final Rect rect = drawingRect;

        if (BORDER_WIDTH_PX > 0) {
            //Draw border
            borderPaint.setColor(borderColor);
            // borderPaint keeps the default fill style, so this paints a solid rectangle that the
            // gradient later covers, leaving a band only around the edges.
            canvas.drawRect(rect.left - BORDER_WIDTH_PX, rect.top - BORDER_WIDTH_PX, rect.right + BORDER_WIDTH_PX, rect.bottom + BORDER_WIDTH_PX, borderPaint);
        }
        if (colorBackgroundCache == null) {
            colorBackgroundCache = new BitmapCache();
            colorBackgroundCache.bitmap = Bitmap.createBitmap(colorRect.width(), colorRect.height(), Bitmap.Config.ARGB_8888);
            colorBackgroundCache.canvas = new Canvas(colorBackgroundCache.bitmap);
            // One gradient column per pixel of colorRect, with each column drawn as a vertical
            // line.
            int width = (int) (colorRect.width() + 0.5f);
            int[] colors = new int[width];
            // h is scaled by width - 1, so with one column or fewer the method returns before any
            // gradient or tracker is drawn.
            if (width <= 1) {
                return;
            }
            for (int x = 0; x < width; x++) {
                // Spreads the 0..765 range over the columns; with width 256, column 85 gives h =
                // 255 (pure red) and column 170 gives h = 510 (red 255, green 255, yellow).
                int h = x * 765 / (width - 1);
                int r1 = h < 255 ? h : h < 510 ? 255 : (765 - h);
                int g1 = h < 255 ? 0 : h < 510 ? (h - 255) : 255;
                int b1 = 0;
                colors[x] = Color.argb(255, r1, g1, b1);
            }
            final Paint paint = new Paint();
            paint.setStrokeWidth(0);
            for (int i = 0; i < colors.length; i++) {
                paint.setColor(colors[i]);
                colorBackgroundCache.canvas.drawLine(i, 0, i, colorBackgroundCache.bitmap.getHeight(), paint);
            }
        }
        canvas.drawBitmap(colorBackgroundCache.bitmap, null, colorRect, null);
        Point mPos = colorToPoint(color);
        RectF r = new RectF();
        r.top = rect.top - sliderTrackerOffsetPx;
        r.bottom = rect.bottom + sliderTrackerOffsetPx;
        // The tracker is sliderTrackerSizePx wide, centered on the color's x, and reaches
        // sliderTrackerOffsetPx above and below the panel.
        r.left = mPos.x - sliderTrackerSizePx / 2;
        r.right = mPos.x + sliderTrackerSizePx / 2;
        canvas.drawRoundRect(r, 2, 2, colorTrackerPaint);
    }

    /**
     * Reads XML colors first so applyThemeColors can tell which ones were left at their defaults.
     */
    private void init(Context context, AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ColorSliderView);
        sliderTrackerColor = a.getColor(R.styleable.ColorSliderView_cpv_sliderColor, DEFAULT_SLIDER_COLOR);
        borderColor = a.getColor(R.styleable.ColorSliderView_cpv_borderColor, DEFAULT_BORDER_COLOR);
        a.recycle();

        applyThemeColors(context);

        colorPanelHeightPx = DrawingUtils.dpToPx(getContext(), COLOR_PANEL_HEIGHT_DP);
        sliderTrackerSizePx = DrawingUtils.dpToPx(getContext(), SLIDER_TRACKER_SIZE_DP);
        sliderTrackerOffsetPx = DrawingUtils.dpToPx(getContext(), SLIDER_TRACKER_OFFSET_DP);
        // Until this assignment mRequiredPadding is 0, so padding read during the superclass
        // constructor is not raised.
        mRequiredPadding = getResources().getDimensionPixelSize(R.dimen.cpv_required_padding);

        initPaintTools();
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * borderPaint's color is set in drawColorPanel on every draw, so setBorderColor takes effect
     * on the next invalidate.
     */
    private void initPaintTools() {
        colorTrackerPaint = new Paint();
        borderPaint = new Paint();

        colorTrackerPaint.setColor(sliderTrackerColor);
        colorTrackerPaint.setStyle(Paint.Style.STROKE);
        colorTrackerPaint.setStrokeWidth(DrawingUtils.dpToPx(getContext(), 2));
        colorTrackerPaint.setAntiAlias(true);
    }

    /**
     * Updates color only when the gesture began inside colorRect; the vertical position of later
     * events is ignored. Returns whether the color was updated.
     */
    private boolean moveTrackersIfNeeded(MotionEvent event) {
        if (startTouchPoint == null) {
            return false;
        }
        boolean update = false;

        int startX = startTouchPoint.x;
        int startY = startTouchPoint.y;
        if (colorRect.contains(startX, startY)) {
            color = pointToColor((int) event.getX());
            _MyLog.d("Update Color: " + Integer.toHexString(color));
            update = true;
        }
        return update;
    }

    /**
     * Shrinks drawingRect by BORDER_WIDTH_PX on each side so the border stays visible around the
     * gradient.
     */
    private void setUpColorRect() {
        Rect dRect = drawingRect;
        int left = dRect.left + BORDER_WIDTH_PX;
        int top = dRect.top + BORDER_WIDTH_PX;
        int bottom = dRect.bottom - BORDER_WIDTH_PX;
        int right = dRect.right - BORDER_WIDTH_PX;
        colorRect = new Rect(left, top, right, bottom);
    }

    /**
     * Get the current border color of the color panel.
     *
     * @return the current border color of the color panel
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Get the current color this view is showing.
     *
     * @return the current color.
     */
    public int getColor() {
        return color;
    }

    /**
     * The required minimal padding around the view, in pixels.
     */
    private int mRequiredPadding;

    /**
     * Each padding getter returns at least mRequiredPadding, and onMeasure and onSizeChanged use
     * these getters.
     */
    @Override
    public int getPaddingBottom() {
        return Math.max(super.getPaddingBottom(), mRequiredPadding);
    }

    @Override
    public int getPaddingLeft() {
        return Math.max(super.getPaddingLeft(), mRequiredPadding);
    }

    @Override
    public int getPaddingRight() {
        return Math.max(super.getPaddingRight(), mRequiredPadding);
    }

    @Override
    public int getPaddingTop() {
        return Math.max(super.getPaddingTop(), mRequiredPadding);
    }

    /**
     * Get the current color of the markers.
     *
     * @return the current color of the markers.
     */
    public int getSliderTrackerColor() {
        return sliderTrackerColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawingRect is created in onSizeChanged, which runs before the first draw.
        if ((drawingRect.width() <= 0) || (drawingRect.height() <= 0)) {
            return;
        }
        drawColorPanel(canvas);
    }

    /**
     * Sizes the content area and then adds the padding back. If only the width is EXACTLY, the
     * height is colorPanelHeightPx capped at the space allowed: for example, an AT_MOST height
     * with 100 px left after padding and a panel height of 120 gives 100, while UNSPECIFIED keeps
     * 120.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthAllowed;
        int heightAllowed;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        widthAllowed = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        heightAllowed = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();

        int width, height;
        if ((widthMode == MeasureSpec.EXACTLY) || (heightMode == MeasureSpec.EXACTLY)) {
            if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                height = colorPanelHeightPx;
                if (height > heightAllowed) {
                    height = heightAllowed;
                }
                if (heightMode == MeasureSpec.UNSPECIFIED) {
                    height = colorPanelHeightPx;
                }
                width = widthAllowed;
            } else {
                height = heightAllowed;
                width = widthAllowed;
            }
        } else {
            // With neither dimension EXACTLY, the height is still the panel height capped at the
            // space allowed, and the width takes all the space allowed.
            if (colorPanelHeightPx > heightAllowed) {
                height = heightAllowed;
            } else {
                height = colorPanelHeightPx;
            }
            width = widthAllowed;
        }
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(),
                height + getPaddingTop() + getPaddingBottom());
    }

    /**
     * Accepts only the Bundle built by onSaveInstanceState; any other state goes straight to the
     * superclass.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            color = b.getInt("color");
            state = b.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Wraps the superclass state with the color so both are restored together.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle b = new Bundle();
        b.putParcelable("instanceState", super.onSaveInstanceState());
        b.putInt("color", color);
        return b;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes both rectangles and drops the cached bitmap so the next draw rebuilds the
        // gradient at the new width.
        drawingRect = new Rect();
        drawingRect.left = getPaddingLeft();
        drawingRect.right = w - getPaddingRight();
        drawingRect.top = getPaddingTop();
        drawingRect.bottom = h - getPaddingBottom();

        valShader = null;
        colorBackgroundCache = null;
        setUpColorRect();
    }

    /**
     * The listener's second argument is false for changes during down and move and true on
     * release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean update = false;
        boolean fromUser = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouchPoint = new Point((int) event.getX(), (int) event.getY());
                update = moveTrackersIfNeeded(event);
                break;
            case MotionEvent.ACTION_MOVE:
                update = moveTrackersIfNeeded(event);
                break;
            // Release always notifies the listener with the current color and consumes the event.
            case MotionEvent.ACTION_UP:
                startTouchPoint = null;
                moveTrackersIfNeeded(event);
                update = true;
                fromUser = true;
                break;
        }

        if (update) {
            if (onColorChangedListener != null) {
                onColorChangedListener.onColorChanged(color, fromUser);
            }
            invalidate();
            return true;
        }
        // Other actions, such as cancel, and touches that began outside the gradient go to the
        // default View handling.
        return super.onTouchEvent(event);
    }

    /**
     * Set the color panel border as a color.
     *
     * @param color the color of the color panel is to have.
     */
    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    /**
     * Set the color for the view.
     *
     * @param color The color to show.
     */
    public void setColor(int color) {
        // Does not notify the listener.
        setColor(color, false);
    }

    /**
     * Set a onColorChangedListener to get notified when the color selected by
     * the user has changed.
     *
     * @param listener The listener to notify about color changes.
     */
    public void setOnColorChangedListener(OnColorChangedListener listener) {
        onColorChangedListener = listener;
    }

    /**
     * Set the color of the markers.
     *
     * @param color the color of the marker.
     */
    public void setSliderTrackerColor(int color) {
        sliderTrackerColor = color;
        colorTrackerPaint.setColor(sliderTrackerColor);
        invalidate();
    }

    private class BitmapCache {
        public Bitmap bitmap;
        public Canvas canvas;
        public float value;
    }

    /**
     * When callback is true, the listener is told the change came from the user (send true), even
     * though it is set from code.
     */
    public void setColor(int color, boolean callback) {
        this.color = color;
        if (callback && onColorChangedListener != null) {
            onColorChangedListener.onColorChanged(color, true);
        }
        invalidate();
    }

    /**
     * A callback interface for selected color changes.
     */
    public interface OnColorChangedListener {

        /**
         * Called when the selected color has changed.
         *
         * @param newVal The new color.
         */
        void onColorChanged(int newVal, boolean send);
    }

}
