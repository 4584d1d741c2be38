package ptc.sfa.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A signature pad: each finger stroke is a path; strokes can be undone, redone and cleared, and
 * the drawing is handed out as a bitmap on a white background.
 */
public class CanvasView extends View {

    /** Told whenever the drawing changes (a stroke ends, undo, redo, clear). */
    public interface OnChangeListener {
        void onDrawingChanged(CanvasView view);
    }

    private final ArrayList<Path> strokes = new ArrayList<>();
    private final ArrayList<Path> undone = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path current;
    private OnChangeListener listener;

    public CanvasView(Context context) {
        this(context, null);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6f);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    /** Removes the last stroke; false when there is none. */
    public boolean undo() {
        if (strokes.isEmpty())
            return false;
        undone.add(strokes.remove(strokes.size() - 1));
        changed();
        return true;
    }

    /** Puts back the last undone stroke; false when there is none. */
    public boolean redo() {
        if (undone.isEmpty())
            return false;
        strokes.add(undone.remove(undone.size() - 1));
        changed();
        return true;
    }

    /** Removes every stroke, also from the redo list. */
    public void clear() {
        strokes.clear();
        undone.clear();
        current = null;
        changed();
    }

    /** The drawing as a bitmap of the view's size on a white background. */
    public Bitmap getBitmap() {
        int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (Path p : strokes)
            canvas.drawPath(p, paint);
        return bitmap;
    }

    private void changed() {
        invalidate();
        if (listener != null)
            listener.onDrawingChanged(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path p : strokes)
            canvas.drawPath(p, paint);
        if (current != null)
            canvas.drawPath(current, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(x, y);
                current.lineTo(x + 0.1f, y + 0.1f);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.lineTo(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.lineTo(x, y);
                    strokes.add(current);
                    undone.clear();
                    current = null;
                    changed();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                invalidate();
                return true;
            default:
                return false;
        }
    }
}
