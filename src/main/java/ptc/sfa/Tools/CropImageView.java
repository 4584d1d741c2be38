/*
 * Shows a bitmap fitted and centred in the view and keeps a crop frame, in view coordinates,
 * inside that image rectangle. layoutImage recomputes the rectangle and resets the frame whenever
 * the image, crop mode, rotation or view size changes. A touch down picks a corner or the frame's
 * inside with hitTest, and moves then shift or resize the frame through moveFrame, which keeps it
 * within the image and above a minimum size. getCroppedBitmap maps the frame back to bitmap pixels
 * by the ratio of bitmap width to drawn width. Rotation replaces only the shown bitmap; source
 * keeps the one that was set.
 */
package ptc.sfa.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An image view with a movable crop frame (the part of SimpleCropView's CropImageView the app
 * uses): the image is shown fitted to the view, the user drags the frame or its corners, the image
 * can be rotated in 90 degree steps, and {@link #getCroppedBitmap()} returns the framed part of
 * the rotated image in full resolution.
 */
public class CropImageView extends View {

    /** Frame shape: any ratio, or a square. */
    public enum CropMode { RATIO_FREE, RATIO_1_1 }

    /** Rotation steps, clockwise. */
    public enum RotateDirection {
        /**
         * Negative values turn counter-clockwise, because postRotate in Android's y-down
         * coordinates turns positive angles clockwise.
         */
        ROTATE_90D(90), ROTATE_180D(180), ROTATE_270D(270), ROTATE_M90D(-90), ROTATE_M180D(-180), ROTATE_M270D(-270);
        private final int value;

        RotateDirection(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Smallest frame side in view pixels that corner drags keep.
     */
    private static final float MIN_FRAME = 48f;
    /**
     * How close, in view pixels, a touch must be to an edge to count as on it.
     */
    private static final float HANDLE = 48f;

    private Bitmap source;
    private Bitmap shown;
    private CropMode cropMode = CropMode.RATIO_FREE;
    /**
     * imageRect is where shown is drawn; frame is the crop rectangle in the same view coordinates.
     */
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private final Paint overlayPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int dragMode; // 0 none, 1 move, 2..5 corners lt rt lb rb
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setColor(0xAA000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
    }

    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        shown = bitmap;
        // Layout is skipped until the view has a size; onSizeChanged lays the image out once it
        // does.
        layoutImage(true);
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return shown;
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        layoutImage(true);
        invalidate();
    }

    /** Rotates the shown image; the frame is reset to the whole image. */
    public void rotateImage(RotateDirection direction) {
        if (shown == null)
            return;
        Matrix m = new Matrix();
        m.postRotate(direction.getValue());
        // Each rotation starts from the current shown bitmap, so steps add up: two ROTATE_90D
        // calls give 180 degrees, and a 400x300 image becomes 300x400 after one.
        shown = Bitmap.createBitmap(shown, 0, 0, shown.getWidth(), shown.getHeight(), m, true);
        layoutImage(true);
        invalidate();
    }

    /** The framed part of the (rotated) image in the image's own pixels, or null without an image. */
    public Bitmap getCroppedBitmap() {
        // Before the first layout imageRect has zero width, so the whole shown bitmap is returned
        // uncropped.
        if (shown == null || imageRect.width() <= 0)
            return shown;
        // A 2000 px wide bitmap drawn 500 px wide gives a scale of 4, so a frame 50 px right of
        // imageRect.left starts at x = 200.
        float scale = shown.getWidth() / imageRect.width();
        int x = clamp(Math.round((frame.left - imageRect.left) * scale), 0, shown.getWidth() - 1);
        int y = clamp(Math.round((frame.top - imageRect.top) * scale), 0, shown.getHeight() - 1);
        // Width and height are clamped so that x + w and y + h never pass the bitmap's edges, even
        // after rounding.
        int w = clamp(Math.round(frame.width() * scale), 1, shown.getWidth() - x);
        int h = clamp(Math.round(frame.height() * scale), 1, shown.getHeight() - y);
        return Bitmap.createBitmap(shown, x, y, w, h);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage(true);
    }

    private void layoutImage(boolean resetFrame) {
        if (shown == null || getWidth() == 0 || getHeight() == 0)
            return;
        // Uses the smaller ratio so the whole image fits: a 1000x500 image in a 500x500 view gets
        // 0.5 and is drawn 500x250, with top at 125.
        float scale = Math.min((float) getWidth() / shown.getWidth(), (float) getHeight() / shown.getHeight());
        float w = shown.getWidth() * scale, h = shown.getHeight() * scale;
        float left = (getWidth() - w) / 2f, top = (getHeight() - h) / 2f;
        imageRect.set(left, top, left + w, top + h);
        if (resetFrame) {
            if (cropMode == CropMode.RATIO_1_1) {
                // The square frame is 80% of the shorter drawn side, centred on the image.
                float side = Math.min(w, h) * 0.8f;
                frame.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
                        imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
            } else {
                frame.set(imageRect);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shown == null)
            return;
        canvas.drawBitmap(shown, null, imageRect, bitmapPaint);
        // Four strips darken the image outside the frame: full-width strips above and below it,
        // then left and right strips between its top and bottom.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, overlayPaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, overlayPaint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, overlayPaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, overlayPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shown == null)
            return false;
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a touch away from the frame means the view gets no further
                // events of that gesture.
                dragMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                return dragMode != 0;
            case MotionEvent.ACTION_MOVE:
                // Deltas are taken from the previous event, so the frame follows the finger step
                // by step.
                moveFrame(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = 0;
                return true;
            default:
                return false;
        }
    }

    private int hitTest(float x, float y) {
        // Corners are tested before the inside, so a touch near a corner resizes even when it lies
        // inside the frame; a touch near a single edge only moves the frame.
        boolean l = Math.abs(x - frame.left) < HANDLE, r = Math.abs(x - frame.right) < HANDLE;
        boolean t = Math.abs(y - frame.top) < HANDLE, b = Math.abs(y - frame.bottom) < HANDLE;
        if (l && t) return 2;
        if (r && t) return 3;
        if (l && b) return 4;
        if (r && b) return 5;
        return frame.contains(x, y) ? 1 : 0;
    }

    private void moveFrame(float dx, float dy) {
        if (dragMode == 1) {
            // The shift is clamped so the frame stays inside imageRect: with the frame's left 10
            // px from the image's left edge, dx = -30 becomes -10.
            dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
            dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
            frame.offset(dx, dy);
            return;
        }
        if (cropMode == CropMode.RATIO_1_1) {
            // In square mode the larger component drives both axes. For the top-right and
            // bottom-left corners the y step is negated, so that dragging outward along the
            // diagonal grows both sides alike.
            float d = Math.abs(dx) > Math.abs(dy) ? dx : dy;
            dx = d;
            dy = (dragMode == 3 || dragMode == 4) ? -d : d;
        }
        // Each dragged edge stays within imageRect and at least MIN_FRAME from the opposite edge.
        if (dragMode == 2 || dragMode == 4)
            frame.left = Math.max(imageRect.left, Math.min(frame.right - MIN_FRAME, frame.left + dx));
        if (dragMode == 3 || dragMode == 5)
            frame.right = Math.min(imageRect.right, Math.max(frame.left + MIN_FRAME, frame.right + dx));
        if (dragMode == 2 || dragMode == 3)
            frame.top = Math.max(imageRect.top, Math.min(frame.bottom - MIN_FRAME, frame.top + dy));
        if (dragMode == 4 || dragMode == 5)
            frame.bottom = Math.min(imageRect.bottom, Math.max(frame.top + MIN_FRAME, frame.bottom + dy));
    }
}
