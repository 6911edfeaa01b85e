/*
 * Opens the camera once the caller wants a preview and the surface exists, whichever comes last,
 * and feeds each preview frame to a ZXing QR reader. startPreview, stopPreview and the surface
 * callbacks share surfaceReady, previewWanted and camera under the view's lock. Once a frame
 * decodes, decoded stops further decoding and the text is posted to the main thread. startPreview
 * clears decoded so that reading can start again.
 */
package com.minonia.mct.sdk.controls;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the back camera's preview and reads QR codes from its frames; the text of the first code
 * read goes to the callback, on the main thread, and reading stops until the next startPreview.
 */
public class QRSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** Hears the text of a QR code read from the preview. */
    public static class Callback {
        public void onQRCodeRead(String text) {
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private Callback callback;
    private boolean surfaceReady;
    private boolean previewWanted;
    private boolean decoded;

    public QRSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Starts the preview now, or as soon as the surface exists. */
    public synchronized void startPreview() {
        previewWanted = true;
        decoded = false;
        // Without a surface, the call only records the wish, and surfaceCreated opens the camera
        // later. An already open camera is left as it is.
        if (!surfaceReady || camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // Camera.open returns null on a device that has no back-facing camera.
            if (camera == null) {
                return;
            }
            // Rotates the displayed preview 90 degrees; the frames passed to onPreviewFrame keep
            // the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Any failure while opening or starting releases the camera, so a later startPreview
            // can try again.
            releaseCamera();
        }
    }

    public synchronized void stopPreview() {
        previewWanted = false;
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (decoded || callback == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The luminance source takes the full frame and reads its leading width*height bytes as
        // the Y plane of the preview data.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            final Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            decoded = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onQRCodeRead(result.getText());
                    }
                }
            });
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Reset runs after every attempt, whether or not a code was found, so each frame is
            // decoded from a fresh reader state.
            reader.reset();
        }
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (previewWanted) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface releases the camera but keeps previewWanted, so the preview reopens
        // when the surface is created again.
        surfaceReady = false;
        releaseCamera();
    }
}
