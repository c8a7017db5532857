/*
 * A three-by-three pattern-lock view that lays out nine cells, collects the cells a finger drags
 * through and reports the result. initPaint runs in every constructor and loads the drawables,
 * which computeLayout needs when onSizeChanged places the cells in a centred square. onTouchEvent
 * appends touched cells to selectedCells, adding any skipped middle cell, and drawPattern draws
 * lines between them with the state-coloured drawables on top. On release, a short pattern is
 * marked as an error and cleared after a delay. A long enough one disables input and goes to the
 * listener as comma-separated indices until resetPattern re-enables input.
 */
package com.cyvelor.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import util.DistanceMath;
import util.HitTester;

public class PatternLockView extends View {

    /**
     * Size in dp. initPaint multiplies it by the display density, so at density 2 strokeWidth
     * becomes 30 px.
     */
    static private float strokeWidthDp = 15.0f; // 设置画笔大小
    private float cellWidth; // 单个的格子宽度
    private float cellHeight;
    /**
     * Chosen per cell state in drawPattern. The default drawable's intrinsic size also sets the
     * smallest cell size in computeLayout.
     */
    private Drawable selectedDrawable;
    private Drawable defaultDrawable;
    private Drawable errorDrawable;

    /**
     * Side of the square the grid occupies, set by computeLayout.
     */
    private float patternWidth = 0;
    private float patternHeight = 0;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    PaintFlagsDrawFilter drawFilter =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                    Paint.FILTER_BITMAP_FLAG);

    /**
     * Indexed [row][column] and filled with new Cell objects by computeLayout on each size change.
     */
    private Cell cells[][] = new Cell[3][3];
    /**
     * Ordered path of the drawn cells; this order is what serializePattern reports. resetPattern
     * returns only these cells to the default state.
     */
    private List<Cell> selectedCells = new ArrayList<Cell>();
    /**
     * Set once a gesture touches a cell; only then do later MOVE events add cells.
     */
    private boolean drawing = false;

    /**
     * Nothing in this class changes it from 0, so clearPattern and showError clear at once.
     */
    private long clearDelay = 0;
    /**
     * On release, a non-empty path with fewer cells than this counts as too short.
     */
    private int minPatternSize = 4;

    /**
     * Cleared when a complete pattern is reported and set again by resetPattern; while false,
     * onTouchEvent ignores all touches.
     */
    private boolean inputEnabled = true;

    private PatternLockEventListener listener;

    private Matrix matrix = new Matrix();
    /**
     * Alpha applied before the path lines are drawn; clearPatternAfterDelay raises it to 130 for
     * the redraw before a delayed clear.
     */
    private int pathAlpha = 50;
    private int strokeWidth = 30;

    /**
     * When set, each layout selects a fixed shape and onTouchEvent ignores touches.
     */
    private boolean staticMode = false;

    public PatternLockView(Context context) {
        super(context);

        initPaint();
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public PatternLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Cells start at the default drawable's intrinsic size until computeLayout resizes them to the
     * view.
     */
    public void loadDrawables() {
        defaultDrawable = getResources().getDrawable(PatternLockSettings.getPatternLockButtonResNormal(getContext()));
        selectedDrawable = getResources().getDrawable(PatternLockSettings.getPatternLockButtonResPress(getContext()));
        errorDrawable = getResources().getDrawable(PatternLockSettings.getPatternLockButtonResErr(getContext()));

        cellWidth =  defaultDrawable.getIntrinsicWidth();
        cellHeight = defaultDrawable.getIntrinsicHeight();
    }

    /**
     * Called from each constructor, so the drawables exist before onSizeChanged runs
     * computeLayout.
     */
    void initPaint() {
        float displayMetricsDensity = this.getContext().getResources().getDisplayMetrics().density;
        strokeWidth = (int) (strokeWidthDp * displayMetricsDensity); // DIP pixel
        paint = new Paint();
        paint.setAntiAlias(true); // 抗锯齿
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        loadDrawables();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPattern(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Every size change rebuilds all nine Cell objects, so states held by the old cells do not
        // carry over.
        computeLayout(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * After appending, the jump from the previous cell is checked, and a skipped middle cell is
     * inserted just before the new one.
     */
    private void addCell(Cell cell) {
        selectedCells.add(cell);

        int size = selectedCells.size();
        if (size >= 2) {
            addIntermediateCell(selectedCells.get(size - 2), selectedCells.get(size - 1));
        }
    }

    /**
     * The hit circle has a radius of two thirds of half a cell, so with cellWidth 90 a touch
     * counts within 30 px of a centre. Cells are checked row by row; the method returns the first
     * hit, or null if none.
     */
    private Cell getCellAt(float x, float y) {
        float radius = cellWidth / 2f;
        for (int row = 0; row < cells.length; row++) {
            for (int column = 0; column < cells[row].length; column++) {
                Cell cell = cells[row][column];
                if (HitTester.isInCircle(cell.x, cell.y, 2 * radius / 3, (int) x, (int) y)) {
                    return cell;
                }
            }
        }

        return null;
    }

    private boolean isSelected(Cell cell) {
        if (selectedCells.contains(cell)) {
            return true;
        }
        return false;
    }

    /**
     * A segment is red when its source cell is in the error state and uses the configured line
     * colour otherwise; isHistory does not change the drawing.
     */
    private void drawSegment(Canvas canvas, Cell src, Cell dst, boolean isHistory) {
        if (src.state == Cell.STATE_ERROR) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(PatternLockSettings.getPatternLockLineColor(getContext()));
        }
        canvas.drawLine(src.x, src.y, dst.x, dst.y, paint);
    }

    /**
     * The path lines are drawn first so the cell drawables cover their ends.
     */
    private void drawPattern(Canvas canvas) {
        // draw tail
        if (selectedCells.size() > 0) {
            boolean isHistory = true;
            int alphaBackup = paint.getAlpha();
            paint.setAlpha(pathAlpha);

            Cell old = selectedCells.get(0);
            for (int i = 1; i < selectedCells.size(); ++i) {
                Cell current = selectedCells.get(i);
                drawSegment(canvas, old, current, isHistory);
                old = current;
            }
            // showTail is set by touch handling when the finger is off any new cell; the line then
            // runs from the last cell to the finger.
            if (showTail) {
                drawSegment(canvas, old, new Cell((int) lastTouchX, (int) lastTouchY), false);
            }
            // Restores the alpha saved before the path, and pathAlpha takes that same value for
            // later draws.
            paint.setAlpha(alphaBackup);
            pathAlpha = paint.getAlpha();
        }

        // draw points
        Drawable drawable;
        int left, top, right, bottom;
        float radius = cellWidth / 2f;
        for (int row = 0; row < cells.length; row++) {
            for (int column = 0; column < cells[row].length; column++) {
                Cell cell = cells[row][column];
                // Bounds are a square of side cellWidth centred on the cell; cellHeight is not
                // used here.
                left = (int) (cell.x - radius);
                top = (int) (cell.y - radius);
                right = (int) cellWidth + left;
                bottom = (int) cellWidth + top;

                if (cell.state == Cell.STATE_SELECTED)
                    drawable = selectedDrawable;
                else if (cell.state == Cell.STATE_ERROR)
                    drawable = errorDrawable;
                else
                    drawable = defaultDrawable;

                drawable.setBounds(left, top, right, bottom);
                drawable.draw(canvas);
            }
        }
    }

    /**
     * Example at density 2 with a 1080 x 1920 view: the square is 1080, centred at startY 420. It
     * is then capped at 800, so startX becomes 140 and startY 560. The slot is 200 and the offset
     * 100, giving column centres 240, 540, 840 and row centres 660, 960, 1260.
     */
    private void computeLayout(int w, int h) {
        // With a zero dimension nothing is computed and the earlier cells stay in place.
        if (w == 0 || h == 0)
            return;

        float dpiScale = this.getContext().getResources().getDisplayMetrics().density;
        float maxWidth = 400 * dpiScale;
        float startY = 0.0f;
        float startX = 0.0f;

        patternWidth = w;
        patternHeight = h;
        // calc layout
        if (patternWidth > patternHeight) {
            startX = (patternWidth - patternHeight) / 2f;
            patternWidth = patternHeight;
        } else {
            startY = (patternHeight - patternWidth) / 2f;
            patternHeight = patternWidth;
        }

        if (patternWidth > maxWidth) {
            // The smaller square stays centred in the view.
            startX += (patternWidth - maxWidth) / 2f;
            startY += (patternHeight - maxWidth) / 2f;
            patternHeight = patternWidth = maxWidth;
        }

        // The slot is a quarter of the square's side. An offset of half a slot puts the outer cell
        // centres half a slot in from the edges.
        float squareLength = (patternWidth > patternHeight ? patternHeight : patternWidth) / 4.0f;
        float offset = squareLength / 2f;

        startX += 0;
        patternWidth -= 0;

        // A drawable wider than a slot keeps its size, and the outer cells move inward by half its
        // width so it stays inside the square. Otherwise the cells grow to fill the slot. Each
        // layout starts again from the drawable's own size, so a smaller view gets smaller cells.
        cellWidth = defaultDrawable.getIntrinsicWidth();
        cellHeight = defaultDrawable.getIntrinsicHeight();
        if (cellWidth > squareLength) {
            // With the 800 px square above and a 240 px drawable, offset is 120, so the outer
            // centres sit at startX+120 and startX+680.
            offset = cellWidth / 2f;
        } else {
            cellWidth = cellHeight = squareLength;
        }
       // 1 2 3
       // 4 5 6
       // 7 8 9
        // compute block location
        cells[0][0] = new Cell(startX + squareLength * 0 + offset, startY + squareLength * 0 + offset);
        cells[0][1] = new Cell(startX + patternWidth / 2f, cells[0][0].y);
        cells[0][2] = new Cell(startX + patternWidth - offset, cells[0][0].y);
        cells[1][0] = new Cell(cells[0][0].x, startY + patternHeight / 2f);
        cells[1][1] = new Cell(cells[0][1].x, cells[1][0].y);
        cells[1][2] = new Cell(cells[0][2].x, cells[1][0].y);
        cells[2][0] = new Cell(cells[0][0].x, startY + patternHeight - offset);
        cells[2][1] = new Cell(cells[1][1].x, cells[2][0].y);
        cells[2][2] = new Cell(cells[1][2].x, cells[2][0].y);

        // Indices run 0 to 8 row by row, matching indexToRowCol and the serialized key.
        int i = 0;
        for (Cell[] cellRow : cells) {
            for (Cell cell : cellRow) {
                cell.index = i++;
            }
        }

        // The fixed shape is indices 0,1,2,4,6,7,8, added directly, so no middle cells are
        // inserted.
        if (staticMode) {
            resetPattern();
            selectedCells.add(cells[0][0]);
            selectedCells.add(cells[0][1]);
            selectedCells.add(cells[0][2]);
            selectedCells.add(cells[1][1]);
            selectedCells.add(cells[2][0]);
            selectedCells.add(cells[2][1]);
            selectedCells.add(cells[2][2]);
            for (Cell cell : selectedCells) {
                cell.state = Cell.STATE_SELECTED;
            }
        }
    }

    /**
     * Also runs on each touch-down and from a delayed clear. It re-enables input, so the view
     * accepts touches again after a complete pattern.
     */
    private void resetPattern() {
        for (Cell cell : selectedCells) {
            cell.state = Cell.STATE_DEFAULT;
        }
        selectedCells.clear();
        enableInput();
    }

    private float angle(float a, float b) {
        return (float) DistanceMath.computeAngle(a, b);
    }

    /**
     * Each index is appended after a comma and the leading comma is then removed, so a path
     * 0,4,8,5 gives "0,4,8,5". A path below minPatternSize gives "".
     */
    private String serializePattern() {
        if (selectedCells.size() >= minPatternSize) {
            StringBuffer res = new StringBuffer();
            for (Cell cell : selectedCells) {
                res.append(",").append(cell.index);
            }
            return res.deleteCharAt(0).toString();
        }

        return "";
    }

    /**
     * When src and dst are two apart in a row or a column, or two apart on both axes, the cell
     * between them is selected. For example, 0→2 adds 1, 0→8 adds 4, and 0→5 adds nothing. A
     * middle cell already in the path is not added again.
     */
    public void addIntermediateCell(Cell src, Cell dst) {
        int srcIndex[] = indexToRowCol(src.index);
        int dstIndex[] = indexToRowCol(dst.index);
        int srcRow = srcIndex[0];
        int srcCol = srcIndex[1];
        int dstRow = dstIndex[0];
        int dstCol = dstIndex[1];

        Cell intermediateCell;
        if (srcRow == dstRow) {
            if (Math.abs(srcCol - dstCol) == 2) {
                intermediateCell = cells[srcRow][(srcCol + dstCol) / 2];
                if (!isSelected(intermediateCell)) {
                    intermediateCell.state = Cell.STATE_SELECTED;
                    // dst is the last element, so inserting at size-1 puts the middle cell between
                    // src and dst.
                    selectedCells.add(selectedCells.size() - 1, intermediateCell);
                }
            }
        } else if (srcCol == dstCol) {
            if (Math.abs(srcRow - dstRow) == 2) {
                intermediateCell = cells[(srcRow + dstRow) / 2][srcCol];
                if (!isSelected(intermediateCell)) {
                    intermediateCell.state = Cell.STATE_SELECTED;
                    selectedCells.add(selectedCells.size() - 1, intermediateCell);
                }
            }
        } else {
            int differentColumn = Math.abs(srcCol - dstCol);
            int differentRow = Math.abs(srcRow - dstRow);
            if (differentColumn == 2 && differentRow == 2) {
                intermediateCell = cells[(srcRow + dstRow) / 2][(srcCol + dstCol) / 2];
                if (!isSelected(intermediateCell)) {
                    intermediateCell.state = Cell.STATE_SELECTED;
                    selectedCells.add(selectedCells.size() - 1, intermediateCell);
                }
            }
        }
    }

    float lastTouchX;
    float lastTouchY;
    boolean showTail = false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (staticMode)
            return false;

        if (!inputEnabled)
            return false;

        // The tail is hidden unless this event sets it again, so the last event decides whether it
        // shows.
        showTail = false;
        Cell cell = null;
        float x = event.getX();
        float y = event.getY();
        boolean check = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Without this, a delayed clear from the previous pattern could wipe the one now
                // being drawn.
                if (clearTask != null) {
                    removeCallbacks(clearTask);
                    clearTask = null;
                }

                resetPattern();
                cell = getCellAt(x, y);

                if (cell != null) {
                    drawing = true;
                }

                if (listener != null)
                    listener.onPatternStart();
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    cell = getCellAt(x, y);
                    if (cell == null) {
                        showTail = true;
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                } else {
                    cell = getCellAt(x, y);
                    if (cell != null) {
                        drawing = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                cell = getCellAt(x, y);
                drawing = false;
                check = true;
                break;
        }

        // A cell already in the path shows the tail instead of being added again, so each cell
        // appears in the path at most once.
        if (!check && drawing && cell != null) {
            if (isSelected(cell)) {
                showTail = true;
                lastTouchX = x;
                lastTouchY = y;
            } else {
                cell.state = Cell.STATE_SELECTED;
                addCell(cell);
            }
        }

        if (check) {
            // An empty path, where no cell was ever touched, reports nothing. A too-short path
            // turns red and is cleared after 2000 ms.
            if ((selectedCells.size() < minPatternSize) && (selectedCells.size() > 0)) {
                showErrorAfterDelay(2000);

                if (listener != null)
                    listener.onPatternTooShort();
            } else if (listener != null) {
                // Input stays disabled, keeping the pattern on screen, until a clear runs
                // resetPattern. With no listener, a complete pattern neither disables input nor is
                // reported.
                if (selectedCells.size() >= minPatternSize) {
                    disableInput();
                    listener.onPatternComplete(serializePattern());
                }
            }
        }

        postInvalidate();
        return true;
    }

    public void clearPattern() {
        clearPatternAfterDelay(this.clearDelay);
    }

    private Runnable clearTask = null;
    public void clearPatternAfterDelay(long delay) {
        // A delay of 0 or 1 clears at once. A longer delay first redraws the path at alpha 130,
        // then clears on the UI thread, posted to this view, between its touches and draws.
        if (delay > 1) {
            // Any pending clear is cancelled, so only the newest delay takes effect.
            if (clearTask != null) {
                removeCallbacks(clearTask);
            }
            pathAlpha = 130;
            postInvalidate();
            clearTask = new Runnable() {
                @Override
                public void run() {
                    resetPattern();
                    postInvalidate();
                }
            };
            postDelayed(clearTask, delay);
        } else {
            resetPattern();
            postInvalidate();
        }
    }

    public void showError() {
        showErrorAfterDelay(clearDelay);
    }

    /**
     * Error state gives red lines and the error drawable until the clear resets the cells.
     */
    public void showErrorAfterDelay(long delay) {
        for (Cell cell : selectedCells) {
            cell.state = Cell.STATE_ERROR;
        }

        clearPatternAfterDelay(delay);
    }

    /**
     * Row-major: index 7 gives row 7/3 = 2 and column 7%3 = 1.
     */
    public int[] indexToRowCol(int index) {
        int[] res = new int[2];

        res[0] = index / 3;
        res[1] = index % 3;

        return res;
    }

    /**
     * Returns degrees measured from +x in screen coordinates, where y grows downward. A horizontal
     * move returns 0 or 180, and a vertical one returns 90 downward or 270 upward. Other cases add
     * DistanceMath's result to, or subtract it from, the quadrant's base angle.
     */
    public float getAngle(Cell src, Cell dst) {
        float srcY = src.y;
        float srcX = src.x;
        float dstY = dst.y;
        float dstX = dst.x;
        if (dstY == srcY) {
            return dstX < srcX ? 180.0f : 0.0f;
        }

        if (dstY > srcY) {
            if (dstX > srcX) {
                return 0 + angle(Math.abs(dstY - srcY), Math.abs(dstX - srcX));
            } else if (dstX < srcX) {
                return 90 + angle(Math.abs(dstX - srcX), Math.abs(dstY - srcY));
            } else {
                return 90;
            }
        } else if (dstY < srcY){
            if (dstX > srcX) {
                return 360 - angle(Math.abs(dstY - srcY), Math.abs(dstX - srcX));
            } else if (dstX < srcX) {
                return 270 - angle(Math.abs(dstX - srcX), Math.abs(dstY - srcY));
            } else {
                return 270;
            }
        }

        return 0;
    }

    public void disableInput() {
        this.inputEnabled = false;
    }

    public void enableInput() {
        this.inputEnabled = true;
    }

    public void setPatternLockEventListener(PatternLockEventListener listener) {
        this.listener = listener;
    }

    public void setStaticMode(boolean staticMode) {
        this.staticMode = staticMode;
    }

    /**
     * onPatternStart fires on every accepted touch-down, even off the cells. onPatternComplete
     * receives the comma-separated index string.
     */
    public interface PatternLockEventListener {
        void onPatternStart();
        void onPatternTooShort();
        void onPatternComplete(String patternKey);
    }
}
