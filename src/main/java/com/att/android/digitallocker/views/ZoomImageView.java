package com.att.android.digitallocker.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that pans and pinch-zooms by editing imageMatrix. Double tap toggles between the
 * fitted image and maxScale. Gestures only take effect while the scale type is MATRIX.
 */
public class ZoomImageView extends ImageView {
    private static final String TAG = "DigitalLocker.ZoomImageView";

    // Flag to identify that the image is zoomed
    private boolean isDragged = false;
    // Flag to identify that the image is double tapped
    private boolean isDoubleTapped = false;
    // Canvas matrix for ImageView
    Matrix imageMatrix = new Matrix();
    // Temp matrix holding the image matrix values
    float[] mArray;
    // Prev point value
    PointF mPrev = new PointF();
    // first point that holds a point that was touched on the ImageView
    PointF mBegin = new PointF();
    /**
     * mRight and mBottom bound how far the translation may go negative. mOrigWidth and mOrigHeight
     * are the fitted image size on screen at scale 1.
     */
    float mRight, mBottom, mOrigWidth, mOrigHeight, bmpWidth, bmpHeight;
    // Factor by which we have to scale the image
    float mScaleFactor;
    // Scale value before the current scale step
    float origScale;
    // Maximum scalable values for an ImageView
    float maxScale = 3.0f;
    float normalScale = 1.0f;
    /**
     * minScale below normalScale lets a pinch shrink the image to 0.7 temporarily. onScaleEnd
     * snaps it back to 1.
     */
    float minScale = 0.7f;
    // Current scale value for an ImageView
    float saveScale = 1.0f;
    // Height and width of ImageView
    float height, width;
    // Constants for different states
    static final int NONE = 0;
    static final int PAN = 1;
    static final int SCALE = 2;
    Context context;
    // This variable tells us the current state that we are in
    int mode = NONE;
    // Extra height and width for the ImageView
    float extraX, extraY;
    // Make some constants
    static final int CLICKFACTOR = 3;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    // Touch handling is done by the OnTouchListener set in initialize()
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    private void initialize(Context context) {
        this.context = context;

        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                if (getScaleType() == ScaleType.MATRIX) {
                    if (isDragged) {
                        setScaleType(ScaleType.FIT_CENTER);
                        setScaleType(ScaleType.MATRIX);
                        imageMatrix.reset();
                        centerImage();
                        // Set it back
                        isDragged = false;
                    } else {
                        // Zoom in from normal scale to maxScale. For example, 3.0 / 1.0 gives a
                        // factor of 3. isDoubleTapped makes adjustBounds scale around the view
                        // centre instead of the pinch focus.
                        isDoubleTapped = true;
                        origScale = normalScale;
                        saveScale = maxScale;
                        mScaleFactor = saveScale / origScale;
                        adjustBounds(motionEvent);
                        isDoubleTapped = false;
                        // Mark the image as zoomed
                        isDragged = true;
                    }

                }
                return true;
            }

        });

        // Start with a small translation on the image matrix
        imageMatrix.setTranslate(1.0f, 1.0f);
        // Holds the image matrix values
        mArray = new float[9];
        // Set the matrix to the canvas of ImageView
        setImageMatrix(imageMatrix);
        // Set the Image OnTouchListener
        setOnTouchListener(new OnTouchListener() {
            // OnTouch event will happen whenever there is a drag to perform
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Make a call to the ScaleGestureDetector onTouchEvent to achieve the Scale
                if (event.getPointerCount() >= 2) {
                    // The pinch detector is fed only multi-pointer events.
                    mScaleDetector.onTouchEvent(event);
                } else {
                    Log.d("ScaleGestureDetector", "Not for ScaleGestureDetector, pointer count: "
                            + event.getPointerCount());
                }
                mGestureDetector.onTouchEvent(event);
                // Get the image matrix values
                imageMatrix.getValues(mArray);
                // Save the values in temp variables
                float x = mArray[Matrix.MTRANS_X];
                float y = mArray[Matrix.MTRANS_Y];
                // Make a current point given the event arguments
                PointF curr = new PointF(event.getX(), event.getY());
                // Make a switch for the views
                switch (event.getAction()) {
                // Do this once the mouse is down
                case MotionEvent.ACTION_DOWN:
                    mPrev.set(event.getX(), event.getY());
                    // mBegin stays fixed for the click test on ACTION_UP, while mPrev follows each
                    // move.
                    mBegin.set(mPrev);// for comparing clicks/drags
                    mode = PAN;
                    break;
                // Do this once the mouse is up
                case MotionEvent.ACTION_UP:
                    mode = NONE;
                    // A release within 3 px on both axes counts as a click. For example, a 2 px x
                    // and 1 px y movement calls performClick.
                    int xDiff = (int) Math.abs(curr.x - mBegin.x);
                    int yDiff = (int) Math.abs(curr.y - mBegin.y);

                    // Treat a small movement as a click
                    if (xDiff < CLICKFACTOR && yDiff < CLICKFACTOR) {
                        performClick();
                    }
                    break;
                // A secondary pointer went up
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting one finger after a pinch stops panning until the next ACTION_DOWN,
                    // so the image does not jump.
                    mode = NONE;
                    break;
                // Do this once the mouse is being moved
                case MotionEvent.ACTION_MOVE:
                    // Check if the state is set as Pan or Drag
                    if (mode == PAN) {
                        // Calculate the dxand dy given the mouse event x and y
                        float deltaX = curr.x - mPrev.x;
                        float deltaY = curr.y - mPrev.y;
                        // Scaled image size, rounded
                        float scaleWidth = Math.round(mOrigWidth * saveScale);
                        float scaleHeight = Math.round(mOrigHeight * saveScale);
                        // Clamp the deltas so the image stays within bounds
                        if (scaleWidth < width) {
                            // set the delta X to 0
                            deltaX = 0;
                            // Adjust the Y accordingly
                            if (y + deltaY > 0) {
                                // Clamp so the top edge never moves past 0. For example, y = -10
                                // with deltaY = +30 becomes deltaY = 10, ending at 0.
                                deltaY = -y;
                            } else if (y + deltaY < -mBottom) {
                                deltaY = -(y + mBottom);
                            }
                        } else if (scaleHeight < height) {
                            // Do the exact same operation for the Y as X
                            deltaY = 0;
                            // The image is taller than the view but fits vertically, so only
                            // horizontal panning is allowed.
                            if (x + deltaX > 0) {
                                deltaX = -x;
                            } else if (x + deltaX < -mRight) {
                                deltaX = -(x + mRight);
                            }
                        } else {
                            // adjust the X and Y based on mouse movement
                            if (x + deltaX > 0) {
                                // The image exceeds the view in both directions, so both axes are
                                // clamped.
                                deltaX = -x;
                            } else if (x + deltaX < -mRight) {
                                deltaX = -(x + mRight);
                            }

                            if (y + deltaY > 0) {
                                deltaY = -y;
                            } else if (y + deltaY < -mBottom) {
                                deltaY = -(y + mBottom);
                            }
                        }
                        // Shift these deltas using image matrix
                        imageMatrix.postTranslate(deltaX, deltaY);
                        // Change the mPrev value to the currentX and currentY
                        mPrev.set(curr.x, curr.y);
                    }
                    break;
                }
                // Apply the matrix
                setImageMatrix(imageMatrix);
                invalidate();
                // Returning true consumes every touch, so onTouchEvent is not called for events
                // handled here.
                return true;
            }
        });
    }

    /**
     * "Dragged" means zoomed. The gallery reads isDraggable() to decide whether it should also
     * handle touches.
     */
    public void setDragged(boolean isDragged) {

        this.isDragged = isDragged;
    }

    public boolean isDraggable() {

        return isDragged;
    }

    // Whenever we have to setImageBitmap on the imageview
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A null bitmap leaves the previous bmpWidth, bmpHeight and matrix in place.
        if (bm != null) {
            bmpWidth = bm.getWidth();
            bmpHeight = bm.getHeight();
            centerImage();
        }
    }

    // Method to set the MaxZoom Level for the Image ImageView
    public void setMaxZoom(float x) {
        // Affects only later scale steps. There is no check that x is at least normalScale.
        maxScale = x;
    }

    /*
     * This method adjusts the bounds of the image. It is a method which helps in 
     * achieving the drag effect. This method is called at onScale and onDoubleTap
     * events of this class.
     */
    private void adjustBounds(MotionEvent e) {
        // Example: width 1000, extraX 100 and saveScale 2 give 2000 - 1000 - 400 = 600, so
        // translation x may range from -600 to 0.
        mRight = width * saveScale - width - (2 * extraX * saveScale);
        mBottom = height * saveScale - height - (2 * extraY * saveScale);
        // The scaled image still fits the view in at least one dimension. Scaling is centred on
        // the view.
        if (mOrigWidth * saveScale <= width || mOrigHeight * saveScale <= height) {
            if (saveScale < 1) {
                imageMatrix.postScale(mScaleFactor, mScaleFactor, width / 2, height / 2);
            } else {
                imageMatrix.postScale(mScaleFactor, mScaleFactor, width / 2, height / 2);
                if (mScaleFactor < 1) {
                    imageMatrix.getValues(mArray);
                    float x = mArray[Matrix.MTRANS_X];
                    float y = mArray[Matrix.MTRANS_Y];
                    if (mScaleFactor < 1) {
                        // When the width fits, only the vertical edges are pulled back.
                        if (Math.round(mOrigWidth * saveScale) < width) {
                            if (y < -mBottom) {
                                imageMatrix.postTranslate(0, -(y + mBottom));
                            } else if (y > 0) {
                                imageMatrix.postTranslate(0, -y);
                            }
                        } else {
                            if (x < -mRight) {
                                imageMatrix.postTranslate(-(x + mRight), 0);
                            } else if (x > 0) {
                                imageMatrix.postTranslate(-x, 0);
                            }
                        }
                    }
                }
            }
        } else {
            // This is when we use the values during the double tap action
            if (isDoubleTapped) {
                // Do the scale around the center of the image ImageView
                imageMatrix.postScale(mScaleFactor, mScaleFactor, width / 2, height / 2);
                // Set the doubleTapped flag back to false
                isDoubleTapped = false;
            } else {
                // Scale it by the scale factors.
                imageMatrix.postScale(mScaleFactor, mScaleFactor, mScaleDetector.getFocusX(), mScaleDetector.getFocusY());
            }
            // If the state is alreay scalable, do the necessary translation
            imageMatrix.getValues(mArray);
            // Shrinking can leave an edge inside the view. Only when mScaleFactor < 1 is the
            // translation pulled back into bounds.
            float x = mArray[Matrix.MTRANS_X];
            float y = mArray[Matrix.MTRANS_Y];
            if (mScaleFactor < 1) {
                if (x < -mRight) {
                    imageMatrix.postTranslate(-(x + mRight), 0);
                } else if (x > 0) {
                    imageMatrix.postTranslate(-x, 0);
                }
                if (y < -mBottom) {
                    imageMatrix.postTranslate(0, -(y + mBottom));
                } else if (y > 0) {
                    imageMatrix.postTranslate(0, -y);
                }
            }
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (getScaleType() == ScaleType.MATRIX) {
                // A pinch in MATRIX mode marks the image as zoomed, so the gallery stops taking
                // touches.
                isDragged = true;
            }
            // SCALE mode makes ACTION_MOVE skip panning while pinching.
            mode = SCALE;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is recomputed at the limits so the matrix lands exactly on the bound. For
            // example, saveScale 2.5 × 1.5 = 3.75 is capped to 3, giving a factor of 3 / 2.5 =
            // 1.2.
            mScaleFactor = detector.getScaleFactor();
            origScale = saveScale;
            saveScale *= mScaleFactor;
            if (saveScale > maxScale) {
                saveScale = maxScale;
                mScaleFactor = maxScale / origScale;
            } else if (saveScale < minScale) {
                saveScale = minScale;
                mScaleFactor = minScale / origScale;
                isDragged = false;
                Log.i("pinchzoom2", "ScaleListener min");
            }
            // A null event is acceptable because adjustBounds never reads its argument.
            adjustBounds(null);
            return true;

        }

        public void onScaleEnd(ScaleGestureDetector detector) {
            // Releasing below normal scale restores the fitted, centred image and clears the
            // zoomed flag.
            if (saveScale < normalScale) {
                origScale = normalScale;
                saveScale = normalScale;
                if (getScaleType() == ScaleType.MATRIX) {
                    isDragged = false;
                    setScaleType(ScaleType.FIT_CENTER);
                    setScaleType(ScaleType.MATRIX);
                    imageMatrix.reset();
                    centerImage();
                }
            }
        }
    }

    ScaleGestureDetector mScaleDetector;
    GestureDetector mGestureDetector;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed on every measure, so any current zoom or pan is discarded.
        centerImage();

    }

    private void centerImage() {
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Relies on bmpWidth and bmpHeight having been set by setImageBitmap.
        float scaleX = width / bmpWidth;
        float scaleY = height / bmpHeight;
        // The smaller factor keeps the aspect ratio. For example, a 1000×800 view with a 2000×1000
        // bitmap gives min(0.5, 0.8) = 0.5, so the image is 1000×500 with extraX 0 and extraY 150.
        float scale = Math.min(scaleX, scaleY);
        imageMatrix.setScale(scale, scale);
        setImageMatrix(imageMatrix);
        saveScale = 1.0f;

        // Center the image
        extraY = height - scale * bmpHeight;
        extraX = width - scale * bmpWidth;
        extraY /= 2;
        extraX /= 2;

        imageMatrix.postTranslate(extraX, extraY);

        // With the example above, mOrigWidth is 1000 and mOrigHeight is 500.
        mOrigWidth = width - 2 * extraX;
        mOrigHeight = height - 2 * extraY;
        // At saveScale 1 these are -2·extraX and -2·extraY. In the example they are 0 and -300.
        mRight = width * saveScale - width - (2 * extraX * saveScale);
        mBottom = height * saveScale - height - (2 * extraY * saveScale);
        setImageMatrix(imageMatrix);
    }
}
