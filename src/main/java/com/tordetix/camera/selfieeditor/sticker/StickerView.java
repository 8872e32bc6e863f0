/*
 * Keeps the picture's bounds in contentRect and a touch mode that lasts from ACTION_DOWN to
 * ACTION_UP. A down on the delete control sets DELETE, a down on the picture starts DRAG, and any
 * other down is refused so the gesture goes to other views. Placement is lazy: setWaterMark,
 * onSizeChanged or onDraw sets the bounds, whichever first has both a bitmap and a non-zero size.
 * Focus reuses View's focusable flag and only switches the border and the delete control on and
 * off.
 */
package com.tordetix.camera.selfieeditor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A movable picture laid over the collage. The view fills its parent; only the picture (and, when
 * the sticker is in focus, its delete control) takes touches, so touches elsewhere pass on to the
 * views underneath.
 *
 * The delete control is a filled circle of radius 12dp whose centre is exactly the top-right
 * corner of the picture: (getContentRect().right, getContentRect().top). It is only shown, and
 * only reacts, while the sticker is in focus (isFocusable()).
 */
public class StickerView extends View {

    public interface OnStickerDeleteListener {
        void onStickerDelete(StickerView stickerView);
    }

    /**
     * Touch modes; NONE means this view has not claimed the current gesture.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int DELETE = 2;

    /**
     * Changed in place by dragging; getContentRect hands out copies.
     */
    private final RectF contentRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12dp in pixels, for example 36 px at density 3; the same value is used to draw the control
     * and to hit-test it.
     */
    private final float deleteRadius;

    private Bitmap bitmap;
    /**
     * False until place has run for the current bitmap; once it is true, a resize leaves the
     * picture where it is.
     */
    private boolean placed;
    private int mode = NONE;
    private float lastX, lastY;
    private OnStickerDeleteListener listener;

    public StickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        deleteRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        deletePaint.setStyle(Paint.Style.FILL);
        deletePaint.setColor(Color.rgb(229, 57, 53));
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(2 * density);
        crossPaint.setStrokeCap(Paint.Cap.ROUND);
        crossPaint.setColor(Color.WHITE);
        // Calls super directly, so every sticker starts out of focus without an invalidate.
        super.setFocusable(false);
    }

    public void setWaterMark(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new bitmap is always placed again, which drops any earlier drag.
        placed = false;
        contentRect.setEmpty();
        // Before layout the size is 0, so placement waits for onSizeChanged or onDraw.
        if (getWidth() > 0 && getHeight() > 0) {
            place(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setOnStickerDeleteListener(OnStickerDeleteListener listener) {
        this.listener = listener;
    }

    /** The picture's current bounds in this view's coordinates (a copy; empty before layout). */
    public RectF getContentRect() {
        return new RectF(contentRect);
    }

    /** Marks this sticker as the one in focus, which shows its border and delete control. */
    @Override
    public void setFocusable(boolean focusable) {
        // Redraws so that the border and the control appear or disappear at once.
        super.setFocusable(focusable);
        invalidate();
    }

    /** Centres the picture, scaled down to fit half the view if it is larger. */
    private void place(int width, int height) {
        if (bitmap == null) {
            return;
        }
        // For a 1000 x 400 bitmap in a 1080 x 1920 view: min(540/1000, 960/400) = 0.54, so the
        // picture is 540 x 216. A 200 x 100 bitmap keeps a scale of 1, because the min with 1f
        // never enlarges.
        float scale = Math.min(1f, Math.min(width / 2f / bitmap.getWidth(), height / 2f / bitmap.getHeight()));
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = (width - w) / 2f;
        // Centres the picture: 540 x 216 in 1080 x 1920 gives left 270 and top 852.
        float top = (height - h) / 2f;
        contentRect.set(left, top, left + w, top + h);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first usable size places the picture; later size changes keep its bounds.
        if (!placed && w > 0 && h > 0) {
            place(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // Places the picture here if neither setWaterMark nor onSizeChanged could.
        if (!placed && getWidth() > 0 && getHeight() > 0) {
            place(getWidth(), getHeight());
        }
        // A null source rect draws the whole bitmap, scaled into contentRect.
        canvas.drawBitmap(bitmap, null, contentRect, bitmapPaint);
        if (isFocusable()) {
            canvas.drawRect(contentRect, borderPaint);
            float cx = contentRect.right;
            float cy = contentRect.top;
            canvas.drawCircle(cx, cy, deleteRadius, deletePaint);
            // Each cross arm reaches 45% of the radius from the centre, so the cross stays inside
            // the circle.
            float arm = deleteRadius * 0.45f;
            canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, crossPaint);
            canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, crossPaint);
        }
    }

    private boolean onDeleteControl(float x, float y) {
        // The control can be hit only where it is drawn, which is when the picture is placed and
        // in focus.
        if (!placed || !isFocusable()) {
            return false;
        }
        float dx = x - contentRect.right;
        float dy = y - contentRect.top;
        // Compares squared distances to avoid a square root; at a radius of 36 px, a touch 30 px
        // right of and 20 px above the corner gives 900 + 400 = 1300 > 1296, a miss.
        return dx * dx + dy * dy <= deleteRadius * deleteRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The control is tested first, because it overlaps the picture's corner and would
                // otherwise start a drag there.
                if (onDeleteControl(x, y)) {
                    mode = DELETE;
                    return true;
                }
                if (placed && contentRect.contains(x, y)) {
                    mode = DRAG;
                    lastX = x;
                    lastY = y;
                    return true;
                }
                mode = NONE;
                // Returning false refuses the gesture, so it passes on to the views underneath.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Moves by the change since the last event; nothing limits the offset, so the
                    // picture can be dragged past the view's edges.
                    contentRect.offset(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                // A DELETE gesture keeps claiming moves without moving anything, so the delete
                // fires on UP wherever the finger lifts.
                return mode != NONE;
            case MotionEvent.ACTION_UP:
                if (mode == DELETE) {
                    mode = NONE;
                    delete();
                    return true;
                }
                // Reports whether this view owned the gesture, then clears the mode for the next
                // one.
                boolean handled = mode != NONE;
                mode = NONE;
                return handled;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                // A cancelled gesture never deletes, and the picture keeps any distance it was
                // dragged so far.
                return true;
            default:
                return mode != NONE;
        }
    }

    private void delete() {
        // Removes the view from its parent first, so the listener receives a view that is already
        // detached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // The listener is optional; without one the sticker simply disappears.
        if (listener != null) {
            listener.onStickerDelete(this);
        }
    }
}
