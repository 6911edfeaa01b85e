/*
 * Shows a camera preview on a surface and tries to decode a QR code from each preview frame with
 * ZXing. Surface callbacks drive the lifecycle: surfaceChanged opens and configures the camera,
 * surfaceDestroyed releases it. startPreview and stopPreview are synchronized and share the
 * previewing flag and camera, while onPreviewFrame reads previewing and previewSize without
 * locking. previewSize is chosen on the first successful configuration and reused by later starts.
 */
package com.minonia.qr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.List;

public class QRSurfaceView extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * True from a successful startPreview until stopPreview; it stops a second camera open and
     * makes onPreviewFrame drop late frames.
     */
    boolean previewing;

    Camera camera;

    /**
     * Never cleared by stopPreview, so a restart keeps the first size chosen.
     */
    Camera.Size previewSize = null;

    final String TAG = QRSurfaceView.class.getSimpleName();

    Callback callback = null;

    /**
     * One reader shared by every frame, so each decode is preceded by reset.
     */
    QRCodeMultiReader reader = new QRCodeMultiReader();

    public QRSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QRSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Registers this view for its own surface callbacks; the push-buffer type matters only on old
     * Android versions and is ignored on newer ones.
     */
    private void init() {
        Log.d(TAG, "Initialise entered");
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        Log.d(TAG, "Initialise exited");
    }

    @SuppressLint("NewApi")
    private synchronized boolean startPreview(int width, int height) {
        try {
            if (!previewing) {
                Log.d(TAG, "Start Preview");
                // Always opens camera ID 0; an absent or busy camera throws, which lands in the
                // catch below.
                camera = Camera.open(0);

                if (camera == null) {
                    Log.d(TAG, "Camera is null!!");
                    return false;
                }

                Camera.Parameters parameters = camera.getParameters();
                List<String> modes = parameters.getSupportedFocusModes();

                // Focus modes are tried in order continuous video, continuous picture, macro,
                // auto; if none is supported the camera default stays.
                if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    Log.d(TAG, "Focus mode is continuous video");
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    Log.d(TAG, "Focus mode is continuous picture");
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (modes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    Log.d(TAG, "Focus mode is macro");
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    Log.d(TAG, "Focus mode is continuous auto");
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }


                Log.d(TAG, "parameters.setPreviewSize");
                // Surface dimensions are requested first and replaced below whenever previewSize
                // is known.
                parameters.setPreviewSize(width, height);
                Log.d(TAG, "camera.setDisplayOrientation");
                // Rotates only the displayed image; frame bytes given to onPreviewFrame keep the
                // sensor orientation.
                camera.setDisplayOrientation(90);

                if (previewSize == null) {
                    Rect surfaceRect = new Rect(getLeft(), getTop(), getRight(), getBottom());

                    List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();

                    // first size smaller than the view, otherwise the last one listed
                    Camera.Size foundSize = null;
                    // Example: sizes 1920x1080, 1280x720, 640x480 and a 1080x1400 view; both wider
                    // sizes fail the width test, so 640x480 is kept. If none is strictly smaller
                    // the last listed size remains, and an empty list leaves previewSize null.
                    for (Camera.Size s: sizes) {
                        foundSize = s;
                        if (s.width < surfaceRect.width() && s.height < surfaceRect.height()) {
                            break;
                        }
                    }

                    previewSize = foundSize;
                }
                if (previewSize != null) {
                    Log.d(TAG, "Setting size");
                    // this size used to decode
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    layoutParams.height = previewSize.height;
                    layoutParams.width = previewSize.width;
                    setLayoutParams(layoutParams);
                    // onPreviewFrame reads every frame with previewSize dimensions, so the camera
                    // must deliver frames of exactly this size.
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                }
                Log.d(TAG, "Setting parameters");
                // Parameters go in before the preview starts, and the frame callback is set first
                // so the earliest frames reach onPreviewFrame.
                camera.setParameters(parameters);
                camera.setPreviewDisplay(getHolder());
                camera.setPreviewCallback(this);
                Log.d(TAG, "Starting preview");
                camera.startPreview();
                Log.d(TAG, "Done");
                previewing = true;
            }
        } catch (Exception e) {
            // Logs any failure and releases the camera only if the preview never started, letting
            // a later surfaceChanged open it again.
            Log.e(TAG, "startPreview", e);
            if (!previewing && camera != null) {
                camera.release();
                camera = null;
            }
        }
        return previewing;
    }

    /**
     * Stops the preview, clears the callback so no further frames arrive, then releases; does
     * nothing when not previewing.
     */
    private synchronized void stopPreview() {
        if (previewing) {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
            }

            camera = null;
            previewing = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Called for each size or format change, but while previewing startPreview returns at
        // once, so the camera is not reconfigured.
        startPreview(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera before the surface it draws into is gone.
        stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Drops frames delivered after stopPreview has cleared the flag.
        if (!previewing) {
            return;
        }

        try {
            PlanarYUVLuminanceSource source = null;
            if (previewSize != null) {
                // Uses only the first width*height luminance bytes of the YUV frame, cropped to
                // the full frame and not mirrored; for 640x480 that is 307,200 bytes.
                source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
            }
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            // Clears state kept from the previous frame.
            reader.reset();
            // Throws NotFoundException when the frame holds no code, the usual case, which the
            // catch below skips silently.
            Result result = reader.decode(bitmap);
            try {
                result.getText();
            } catch (Exception ignore) {
            }
        } catch (NotFoundException e) {
        } catch (Exception e) {
            // Other decode errors are logged at info level and the next frame is tried.
            Log.i(TAG, "onPreviewFrame", e);
        }
    }

    /**
     * Declares no methods; the callback field of this type starts null.
     */
    public interface Callback {
    }

}
