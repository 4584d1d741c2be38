/*
 * Draws a 3-by-3 dot grid and turns one touch stroke into an ordered list of cells. Touch events
 * are mapped to cells by hit, and add appends each new cell to pattern while marking it in
 * selected, inserting any cell passed over between two dots. ACTION_DOWN clears the previous
 * pattern and starts a stroke, ACTION_MOVE adds cells, and ACTION_UP reports the finished list.
 * onDraw reads the same pattern, selected and touch fields to paint the connecting path and the
 * dots.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3-by-3 grid of dots on which a lock pattern is drawn with one stroke; the cells touched, in
 * order, are reported to an {@link OnPatternListener} when the finger lifts.
 */
public class LockPatternView extends View {

    /** One dot of the grid. */
    public static final class PatternCell {
        /**
         * The nine cells are created once, so of always returns the same instance for a position
         * and cells can be compared by identity.
         */
        private static final PatternCell[][] CELLS = new PatternCell[3][3];

        static {
            for (int r = 0; r < 3; r++)
                for (int c = 0; c < 3; c++)
                    CELLS[r][c] = new PatternCell(r, c);
        }

        private final int row;
        private final int column;

        private PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /** The cell at row and column (0-2). */
        public static PatternCell of(int row, int column) {
            if (row < 0 || row > 2 || column < 0 || column > 2)
                throw new IllegalArgumentException("cell out of the grid: " + row + "," + column);
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    /** Told about the drawing of a pattern. */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<PatternCell> pattern);

        void onPatternDetected(List<PatternCell> pattern);
    }

    private final List<PatternCell> pattern = new ArrayList<>();
    /**
     * Mirrors pattern by position, so add can reject a repeated cell without searching the list.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    /**
     * -1 means no finger is down; onDraw then draws no trailing line to the touch point.
     */
    private float touchX = -1, touchY = -1;
    private boolean drawing;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.WHITE);
        linePaint.setColor(Color.argb(200, 255, 255, 255));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** The cells drawn so far. */
    public List<PatternCell> getPattern() {
        // Listeners get a copy that cannot be modified, so later strokes never change a list they
        // kept.
        return Collections.unmodifiableList(new ArrayList<>(pattern));
    }

    /** Removes the drawn pattern. */
    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected)
            java.util.Arrays.fill(row, false);
        drawing = false;
        invalidate();
    }

    private float cellSize() {
        // Cells are squares sized from the smaller inner side; a view 300 wide and 360 high with
        // no padding gets cells of 100.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellSize() * (row + 0.5f);
    }

    /** The cell whose dot is under the point, or null. */
    private PatternCell hit(float x, float y) {
        float size = cellSize();
        if (size <= 0)
            return null;
        // The cast truncates toward zero, so a point just left of or above the padding maps to
        // index 0 and is then rejected by the distance check below.
        int column = (int) ((x - getPaddingLeft()) / size);
        int row = (int) ((y - getPaddingTop()) / size);
        if (row < 0 || row > 2 || column < 0 || column > 2)
            return null;
        float dx = x - centerX(column), dy = y - centerY(row);
        // A dot is hit only within 0.35 of a cell from its centre: with size 100 and no padding,
        // (150, 60) gives column 1, row 0 and a distance of 10, within 35, so (0,1) is hit, while
        // (180, 90) is 50 away and misses.
        return dx * dx + dy * dy <= (size * 0.35f) * (size * 0.35f) ? PatternCell.of(row, column) : null;
    }

    private void add(PatternCell cell) {
        if (selected[cell.getRow()][cell.getColumn()])
            return;
        // a cell skipped over by a straight line in between is added first, as on Android's lock screen
        if (!pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            int dr = cell.getRow() - last.getRow(), dc = cell.getColumn() - last.getColumn();
            // A middle cell exists only when each step is 0 or 2: from (0,0) to (2,2) it is (1,1),
            // and to (0,2) it is (0,1), but (0,0) to (2,1) has none. Both steps can't be 0,
            // because a repeated cell has already returned.
            if ((Math.abs(dr) == 2 || dr == 0) && (Math.abs(dc) == 2 || dc == 0)) {
                PatternCell middle = PatternCell.of(last.getRow() + dr / 2, last.getColumn() + dc / 2);
                if (!selected[middle.getRow()][middle.getColumn()]) {
                    selected[middle.getRow()][middle.getColumn()] = true;
                    pattern.add(middle);
                }
            }
        }
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        // Fired once for each call that adds a new cell, after any middle cell has also been
        // added.
        if (listener != null)
            listener.onPatternCellAdded(getPattern());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts from an empty grid, and listeners hear the clear before
                // the start.
                clearPattern();
                if (listener != null)
                    listener.onPatternCleared();
                drawing = true;
                if (listener != null)
                    listener.onPatternStart();
                // fall through: the first touch may already be on a dot
            case MotionEvent.ACTION_MOVE:
                // Batched historical points are checked in order, so a fast swipe still passes
                // over every dot it crossed between two events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    PatternCell h = hit(event.getHistoricalX(i), event.getHistoricalY(i));
                    if (h != null)
                        add(h);
                }
                PatternCell cell = hit(event.getX(), event.getY());
                if (cell != null)
                    add(cell);
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                drawing = false;
                touchX = touchY = -1;
                // A stroke that touched no dot reports nothing on lifting.
                if (!pattern.isEmpty() && listener != null)
                    listener.onPatternDetected(getPattern());
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture throws away the cells drawn so far instead of reporting
                // them.
                clearPattern();
                if (listener != null)
                    listener.onPatternCleared();
                return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // When the height is unconstrained, for example inside a scroll view, the height equals
        // the width; otherwise it is the smaller of the two, while the width always takes the full
        // offered size.
        int side = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : Math.min(w, h);
        setMeasuredDimension(w, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        if (size <= 0)
            return;
        if (!pattern.isEmpty()) {
            Path path = new Path();
            for (int i = 0; i < pattern.size(); i++) {
                PatternCell c = pattern.get(i);
                if (i == 0)
                    path.moveTo(centerX(c.getColumn()), centerY(c.getRow()));
                else
                    path.lineTo(centerX(c.getColumn()), centerY(c.getRow()));
            }
            // While the finger is down, the path runs on from the last cell to the finger.
            if (drawing && touchX >= 0)
                path.lineTo(touchX, touchY);
            canvas.drawPath(path, linePaint);
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // Selected dots are drawn opaque and at 0.14 of a cell in radius, the others faded
                // at 0.09.
                dotPaint.setAlpha(selected[r][c] ? 255 : 120);
                canvas.drawCircle(centerX(c), centerY(r), size * (selected[r][c] ? 0.14f : 0.09f), dotPaint);
            }
        }
    }
}
