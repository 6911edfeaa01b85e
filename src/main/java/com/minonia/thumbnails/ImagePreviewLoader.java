/*
 * Turns ImagePreviewRequests into sized and optionally rotated bitmaps on a cached thread pool,
 * and reports each outcome to one listener. enqueue submits a task and records it with its Future
 * in pendingParams. It then sweeps out finished entries and, when more than queueLimit remain,
 * cancels the oldest and flags its request as cancelled. Each task first waits until no equal
 * request is in activeRequests, so equal requests run one at a time. It then decodes through
 * pictureHelper, rescales, rotates, calls the listener, and finally removes itself and wakes any
 * waiters. release drops the listener and clears the picture cache and both collections.
 */
package com.minonia.thumbnails;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImagePreviewLoader {
    /**
     * A cached pool starts a thread for each task that finds no idle one, so the pool itself puts
     * no bound on how many previews decode at once.
     */
    private final ExecutorService executor;
    final PictureHelper pictureHelper;
    /**
     * Read by worker threads without a lock; release sets it to null, and every task checks for
     * null before each call.
     */
    PreviewLoaderListener listener;
    /**
     * Submitted requests with their Futures in submission order, guarded by their own monitor;
     * index 0 is the oldest live entry and the one cancelled when the list grows past queueLimit.
     */
    private final ArrayList<RequestParams> pendingParams;
    /**
     * Requests being processed now; also the monitor that tasks wait on, so two requests equal
     * under ImagePreviewRequest.equals never run at the same time.
     */
    final Set<ImagePreviewRequest> activeRequests;
    final Log log;

    /**
     * The most live entries pendingParams keeps after each sweep; with 2, a third unfinished
     * submission cancels the oldest.
     */
    private int queueLimit = 2;
    
    public ImagePreviewLoader(final PictureHelper pictureHelper, final Log log) {
        this.executor = Executors.newCachedThreadPool(new ImageThreadFactory());
        this.activeRequests = new HashSet<ImagePreviewRequest>();
        this.pictureHelper = pictureHelper;
        this.log = log;
        this.pendingParams = new ArrayList<RequestParams>();
    }
    
    /**
     * Sets queueLimit back to 2, whatever value is passed in.
     */
    public final void resetQueueLimit(final int value) {
        queueLimit = 2;
    }
    
    public final void setListener(final PreviewLoaderListener listener) {
        this.listener = listener;
    }
    
    /**
     * Running tasks are not cancelled; they carry on with a null listener. The notifyAll wakes
     * tasks waiting on an equal request, and they find the cleared set empty and proceed.
     */
    public final void release() {
        this.listener = null;
        if (pictureHelper != null) {
            pictureHelper.clearCache();
        }
        
        synchronized (activeRequests) {
            activeRequests.notifyAll();
            activeRequests.clear();
        }
        
        synchronized (pendingParams) {
            pendingParams.clear();
        }
        System.gc();
    }
    
    
    /**
     * The submit, sweep and prune steps all run under the pendingParams lock, so concurrent
     * enqueue calls see the list in one consistent order.
     */
    public final void enqueue(final ImagePreviewRequest request) {
        if (!executor.isShutdown()) {
            synchronized (pendingParams) {
                // The Callable returns the request object itself, so each Future yields the
                // request after finally has set its bitmap to null.
                pendingParams.add(new RequestParams(request, executor.submit(new Callable() {

                    @Override
                    public Object call() {
                        return processRequest();
                    }
                    
                    private ImagePreviewRequest processRequest() {
                        
                        // An interrupt while waiting, such as one from cancel(true) in the pruning
                        // below, abandons the request with a null bitmap and no listener call.
                        synchronized (activeRequests) {
                            while (activeRequests.contains(request)) {
                                try {
                                    activeRequests.wait();
                                } catch (InterruptedException e) {
                                    request.bitmap = null;
                                    return request;
                                }
                            }
                            
                            // Added inside the same lock as the check, so a second equal request
                            // cannot slip in between the test and the add.
                            activeRequests.add(request);
                        }
                       
                        long start = System.currentTimeMillis();
                        Object[] objarr_start = { request };
                        if (listener != null) {
                            listener.onPreviewStarted(request);
                        }
                        
                        try {
                            // A zero sample size means use the target size for that axis.
                            if (request.sampleWidth == 0) {
                                request.sampleWidth = request.targetWidth;
                            }
                            
                            if (request.sampleHeight == 0) {
                                request.sampleHeight = request.targetHeight;
                            }
                        
                            double pictureScale;
                            int sampleWidth = request.sampleWidth;
                            int sampleHeight = request.sampleHeight;
                            // With keepAspect and no forceExact, the sample size is kept as given
                            // with scale 1; otherwise the sample is fitted into the target box.
                            if ((request.keepAspect) && (!request.forceExact)) {
                                pictureScale = 1.0;
                            } else {
                                
                                // A rotation that is an odd multiple of 90 swaps the box, so the
                                // target is passed as height by width: 90 / 90 = 1 is odd, 180 /
                                // 90 = 2 is even, and -90 gives -1 & 1 = 1, so it counts as odd.
                                boolean inverse = (((request.rotation / 90) & 0x1) == 1) ? true : false;
                                if (inverse) {
                                    // Example: target 200x100, rotation 90, sample 400x300 gives
                                    // computeScale(100, 200, 400, 300), so scale min(0.25, 0.667)
                                    // = 0.25 and a sample of 100x75.
                                    double[] scaleParams = computeScale(request.targetHeight, request.targetWidth, request.sampleWidth, request.sampleHeight);
                                    pictureScale = scaleParams[0];
                                    request.sampleWidth = (int) scaleParams[1];
                                    request.sampleHeight = (int) scaleParams[2];
                                } else {
                                    double[] scaleParams = computeScale(request.targetWidth, request.targetHeight, request.sampleWidth, request.sampleHeight);
                                    pictureScale = scaleParams[0];
                                    request.sampleWidth = (int) scaleParams[1];
                                    request.sampleHeight = (int) scaleParams[2];
                                }
                            }
                            
                            // When a decode is still needed and the fit would enlarge (scale above
                            // 1), the pre-fit sample size is restored, so the file is decoded at
                            // the requested size rather than upscaled.
                            if ((request.bitmap == null) && (pictureScale > 1.0)) {
                                if (request.path != null) {
                                   request.sampleWidth = sampleWidth;
                                   request.sampleHeight = sampleHeight;
                                }
                            }
                           
                            Object[] objarr = { System.currentTimeMillis() - start};
                            
                            // A request that arrives with a bitmap skips decoding and is only
                            // resized and rotated.
                            if (request.bitmap == null) {
                                request.bitmap = pictureHelper.decodeFile(request.path, request.sampleWidth, request.sampleHeight, false);
                            }
                            
                            // The decoder returned no picture, so a reload is requested; the early
                            // return still passes through finally, which releases the request.
                            if (request.bitmap == null) {
                                //fire off on error
                                if (listener != null) {
                                    listener.onPreviewReloadRequested(request);
                                }
                                return request;
                            } else {
                                System.gc();
                                Object[] objarr_match = { 
                                        request.path, request.sampleWidth, request.sampleHeight, request.bitmap.getWidth(), request.bitmap.getHeight(), System.currentTimeMillis() - start
                                };
                                
                                // The decoder may return a size other than the one asked for, so
                                // the bitmap is scaled with filtering to exactly sampleWidth x
                                // sampleHeight.
                                if ((request.sampleWidth != request.bitmap.getWidth())
                                        || (request.sampleHeight != request.bitmap.getHeight())) {
                                    request.bitmap = Bitmap.createScaledBitmap(request.bitmap, request.sampleWidth,
                                            request.sampleHeight, true);
                                
                                    Object[] objarr5 = { System.currentTimeMillis() - start };
                                }
                                
                                // Rotating by 90 or 270 swaps the output dimensions, which is why
                                // the fit above used a swapped box. Example: 100x75 rotated 90
                                // becomes 75x100, inside a 200x100 target.
                                if (request.rotation != 0) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(request.rotation);
                                    request.bitmap = Bitmap.createBitmap(request.bitmap, 0, 0, request.sampleWidth, request.sampleHeight, matrix, true);
                                    Object[] objarr_rotate = { System.currentTimeMillis() - start };
                                }
                                    
                                if (listener != null) {
                                   // cancelled is set only when enqueue's cancel succeeded; if the
                                   // interrupt did not stop the work, the finished result goes to
                                   // onPreviewCancelled instead of onPreviewLoaded.
                                   if (request.cancelled) {
                                       listener.onPreviewCancelled(request);
                                   } else {
                                       listener.onPreviewLoaded(request);
                                   }
                                }
                            }
                        } catch (OutOfMemoryError ome) {
                            // On running out of memory, the shared decode pool is emptied before
                            // the listener hears of the failure.
                            BufferedBitmapDecoder.clearPool(log);
                            if (listener != null) {
                                listener.onPreviewFailed(request, ome);
                            } 
                            Object[] objarr_ome = { request.path, request.sampleWidth, request.sampleHeight, ome };
                        } catch (Exception e) {
                            // Any other exception, including one thrown by onPreviewLoaded itself,
                            // is reported through onPreviewFailed.
                            Object[] objarr_e = { request.path, e };
                            if (listener != null) {
                                listener.onPreviewFailed(request, e);
                            }
                        } finally {
                            // Runs on every exit, including the early return after a failed
                            // decode, so equal requests waiting above are released.
                            synchronized (activeRequests) {
                                activeRequests.remove(request);
                                activeRequests.notifyAll();
                            }  
                            // The bitmap is cleared after the listener calls, so listeners must
                            // use it during the callback; the request returned through the Future
                            // carries no bitmap.
                            request.bitmap = null;
                            System.gc();
                        }
                        return request;
                    }
                
                    // Fits the sample (targetWidth x targetHeight) into the box (width x height)
                    // by the smaller axis ratio, and returns the scale and the truncated new size.
                    // Example: box 200x100, sample 400x400 gives ratios 0.5 and 0.25, scale 0.25,
                    // result 100x100.
                    private double[] computeScale(final int width, final int height, final int targetWidth, final int targetHeight) {
                        
                        double scaleX = ((double) width) / ((double) targetWidth);
                        double scaleY = ((double) height) / ((double) targetHeight);
                        double scale = Math.min(scaleX, scaleY);
                        double result[] = new double[3];
                        result[0] = scale;
                        result[1] = (int) (targetWidth * scale);
                        result[2] = (int) (targetHeight * scale);
                       
                        
                        return result;
                    }
                
                })));
            
            //sift through pending params and remove any completed requests
            for (int i = 0; i < pendingParams.size(); i++) {
                // Removing an entry shifts the next one into slot i, so i steps back to avoid
                // skipping it.
                RequestParams param = pendingParams.get(i);
                if (param.future != null) { 
                    Future<ImagePreviewRequest> future = param.future;
                    if ((future != null) && (future.isDone() || future.isCancelled()))  {
                        pendingParams.remove(i);
                        i--;
                    }
                }
            }
            
            //prune queue if needed
            if (pendingParams.size() > queueLimit) {
                // Only one entry is dropped per call. With queueLimit 2 and three live tasks after
                // the sweep, the first submitted is cancelled with interruption.
                RequestParams param = pendingParams.remove(0);
                if (param != null) {
                    Future<ImagePreviewRequest> future = param.future;
                    if (future != null) {
                        // cancel returns false once the task has already completed; the request is
                        // then left unflagged.
                        if (future.cancel(true)) {
                            if (param.request != null) {
                                param.request.cancelled = true;
                            }
                            Object[] objarray = { future };
                            
                        } else {
                            Object[] objarray_cancel_false = { future };
                        }
                    }
                }
            }
            }
        }
    }
    
    /**
     * Counts submitted tasks not yet swept; finished tasks stay counted until the next enqueue
     * removes them.
     */
    public final int getQueueSize() {
        return pendingParams.size();
    }
    
    /** Receives the results of the loader, on its worker threads. */
    public interface PreviewLoaderListener {
        /**
         * Called on the worker thread after the request becomes active and before any decoding.
         */
        void onPreviewStarted(ImagePreviewRequest request);

        /**
         * The request's bitmap is set only during this call and is cleared afterwards.
         */
        void onPreviewLoaded(ImagePreviewRequest request);

        /** The file gave no picture: it should be fetched again. */
        void onPreviewReloadRequested(ImagePreviewRequest request);

        /**
         * Receives OutOfMemoryError as well as exceptions thrown while decoding, scaling, rotating
         * or loading.
         */
        void onPreviewFailed(ImagePreviewRequest request, Throwable t);

        /** A request overtaken by newer ones finished anyway; by default it is dropped. */
        default void onPreviewCancelled(ImagePreviewRequest request) {
        }
    }

    /** A submitted request and its task. */
    static final class RequestParams {
        final ImagePreviewRequest request;
        /**
         * Completes with the same request object the task was given.
         */
        final Future<ImagePreviewRequest> future;

        RequestParams(ImagePreviewRequest request, Future<ImagePreviewRequest> future) {
            this.request = request;
            this.future = future;
        }
    }
}
