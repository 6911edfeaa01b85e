package com.minonia.android.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that fits its bitmap as the fit mode asks, then lets the user zoom (pinch) and
 * pan (drag while zoomed) through handleTouchEvent. The zoom is a factor over the fitted size: 1
 * shows the bitmap as fitted.
 */
public class ZoomableImageView extends ImageView {

    /** How a new bitmap is first sized to the view. */
    public enum ImageFitMode {
        /** One bitmap pixel per screen pixel. */
        NONE,
        /** Shrunk to fit when larger than the view, never enlarged. */
        FIT_MAX,
        /** Shrunk or enlarged to fit the view, keeping its aspect. */
        FIT_STRICT,
        /** Stretched to fill the view in both directions. */
        STRETCH_STRICT
    }

    private static final float MAX_ZOOM = 4f;
    private static final long FADE_IN_MS = 300L;

    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private ImageFitMode fitMode = ImageFitMode.FIT_MAX;
    private float zoom = 1f;
    private float minZoom = 1f;
    private float panX;
    private float panY;
    private float lastX;
    private float lastY;
    private boolean playing;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(zoom * detector.getScaleFactor(), new PointF(detector.getFocusX(), detector.getFocusY()));
                return true;
            }
        });
    }

    public void setBitmap(Bitmap bitmap, ImageFitMode mode) {
        this.bitmap = bitmap;
        this.fitMode = mode;
        zoom = 1f;
        minZoom = 1f;
        panX = 0f;
        panY = 0f;
        setImageBitmap(bitmap);
        updateMatrix();
    }

    /**
     * A full-size bitmap fits at most the view; a preview is enlarged to fit it. With animate the
     * bitmap fades in, and isPlaying is true meanwhile.
     */
    public void setBitmap(Bitmap bitmap, boolean animate, boolean fullSize) {
        setBitmap(bitmap, fullSize ? ImageFitMode.FIT_MAX : ImageFitMode.FIT_STRICT);
        if (animate && bitmap != null) {
            playing = true;
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_IN_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    playing = false;
                }
            });
        }
    }

    public boolean isBitmapSet() {
        return bitmap != null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isKeepScreenOn() {
        return getKeepScreenOn();
    }

    public float getZoom() {
        return zoom;
    }

    public float getScale() {
        return zoom;
    }

    public float getMinZoom() {
        return minZoom;
    }

    /**
     * Sets the lowest zoom and moves the share ratio (1 = all) of the way to the given zoom,
     * keeping the focus point (null: the view's centre) in place.
     */
    public void setZoom(float zoom, float minZoom, float ratio, PointF focus) {
        this.minZoom = minZoom;
        zoomTo(this.zoom + (zoom - this.zoom) * ratio, focus);
    }

    private void zoomTo(float newZoom, PointF focus) {
        float target = Math.max(minZoom, Math.min(MAX_ZOOM, newZoom));
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float fx = focus != null ? focus.x : cx;
        float fy = focus != null ? focus.y : cy;
        if (target <= 1f) {
            panX = 0f;
            panY = 0f;
        } else if (zoom > 0f) {
            panX = fx - cx - target / zoom * (fx - cx - panX);
            panY = fy - cy - target / zoom * (fy - cy - panY);
        }
        zoom = target;
        updateMatrix();
    }

    public void handleTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && zoom > 1f) {
                    panX += event.getX() - lastX;
                    panY += event.getY() - lastY;
                    updateMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float viewW = getWidth();
        float viewH = getHeight();
        float sx = viewW / bitmap.getWidth();
        float sy = viewH / bitmap.getHeight();
        float fit = Math.min(sx, sy);
        switch (fitMode) {
            case NONE:
                sx = sy = 1f;
                break;
            case FIT_MAX:
                sx = sy = Math.min(1f, fit);
                break;
            case FIT_STRICT:
                sx = sy = fit;
                break;
            default:
                break;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy);
        matrix.postTranslate((viewW - bitmap.getWidth() * sx) / 2f, (viewH - bitmap.getHeight() * sy) / 2f);
        matrix.postScale(zoom, zoom, viewW / 2f, viewH / 2f);
        matrix.postTranslate(panX, panY);
        setImageMatrix(matrix);
    }
}
