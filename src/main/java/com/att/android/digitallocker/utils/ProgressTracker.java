/*
 * Drives an on-screen upload progress view from upload events. The tracker registers with the
 * application's upload monitor, keeps the progress fraction, counts, time-left and status text,
 * and pushes them to a weakly held ProgressIndicatorView through updateDelegate. displayMode picks
 * what the view shows: progress callbacks switch it to SHOW_PROGRESS, completion, cancel and error
 * switch it to SHOW_STATUS and schedule a slide-up hide about two seconds later, and the spinner
 * methods use SHOW_SPINNER. A hide that runs without a view leaves HIDE in pendingDisplayMode, and
 * setDelegate applies it. Most state changes happen in methods synchronized on the tracker, and
 * the delayed hide locks the tracker as well.
 */
package com.att.android.digitallocker.utils;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.views.ProgressIndicatorView;

import java.lang.ref.WeakReference;

/**
 * The progress tracker updates as uploads start/complete and updates time remaining as progress arrives.
 *
 */
public class ProgressTracker implements Uploader.Listener {

    /**
     * updateDelegate maps each mode to the view's visibility and to which of its sections are
     * shown.
     */
    private enum DisplayMode {
        SHOW_PROGRESS,          // show uploads in progress
        SHOW_SPINNER,           // show spinner and status message
        SHOW_STATUS,            // show only a status message
        HIDE                    // hide view
    }
	private static final String TAG = "DigitalLocker.ProgressTracker";

    /**
     * Minimum quiet time after the latest hideProgressAfterDelay call before the view slides away.
     */
    private static final int HIDE_STATUS_DELAY_MILLIS = 2000; // two seconds
    /**
     * No time-left estimate is produced until this much time has passed since uploadStartTime.
     */
    private static final int TIME_REMAINING_MESSAGE_DELAY = 5000; // five seconds

    /**
     * Display mode to apply once a delegate is set or a hide animation ends
     */
    private DisplayMode pendingDisplayMode = null;

    /**
     * A delegate view.
     */
    private WeakReference<ProgressIndicatorView> delegate;

    /**
     * The application.
     */
    private DigitalLockerApplication app;

    /**
     * Whether uploads are in progress.
     */
    private volatile boolean isUploading;

    /**
     * The upload start time.
     */
    private long uploadStartTime;

    /**
     * The progress percent, a double value in the range [0, 1].
     */
    private double percentComplete;

    /**
     * Text describing the number of items uploaded so far
     */
    private String progressMessage;

    /**
     * Text describing the time remaining until uploads are complete
     */
    private String timeRemainingMessage;

    /**
     * Text describing the status of the uploads -- this can be a context switch from the progressMesssage
     */
    private String statusMessage;

    /**
     * the last time a delayed hide was scheduled
     */
    private long statusDisplayTimestamp;

    private boolean isLoadingShowing;

    /**
     * Starts at HIDE; setDelegate may replace it with pendingDisplayMode.
     */
    private DisplayMode displayMode;

    /**
     * @param app The application.
     */
    public ProgressTracker(DigitalLockerApplication app) {
        this.app = app;
        // Registration happens at construction, so events may arrive as soon as the constructor
        // returns.
        this.app.getUploadMonitor().addListener(this);
        displayMode = DisplayMode.HIDE;
        timeRemainingMessage = "";
    }

    @Override
    public synchronized void onUploadProgress(HttpMultipartClient.Progress progress) {
        // Progress is ignored until onUploadStarted has set the uploading flag.
        if (isUploading()) {
            displayMode = DisplayMode.SHOW_PROGRESS;
            // uploadStartTime acts as a small state machine. After a cancel or error it is -1, so
            // the next call only resets it to 0. At 0, the next call records the clock as the
            // start. Only later calls compute progress, so after completion the first callback of
            // a new batch just stamps the time.
            if (uploadStartTime == -1) {
                uploadStartTime = 0;
            } else if (uploadStartTime == 0) {
                uploadStartTime = System.currentTimeMillis();
            } else {
                // Fraction in [0, 1]; e.g. 3 MB sent of 12 MB gives 0.25.
                percentComplete = ((double) progress.totalBytesSent) / progress.totalBytesToSend;
                updateProgressMessage();
                updateTimeRemainingMessage();
                updateDelegate();
            }
        }
    }

    @Override
    public synchronized void onUploadComplete(UploadItem uploadItem) {
        // Each finished item is passed to the uploader's addToAlbum; no display state changes
        // here.
        this.app.getUploader().addToAlbum(uploadItem);
    }

    @Override
    public synchronized void onUploadStarted(UploadItem uploadItem) {
    	Log.d(TAG, "ON UPLOAD STARTED ");
        setIsUploading(true);
        // Clearing the status text lets the progress view show counts instead of the last
        // completion or cancel message.
        statusMessage = null;
    }

    @Override
    public synchronized void onAllUploadsComplete(Uploader uploader) {
        setIsUploading(false);
        statusMessage = app.getString(R.string.upload_complete);
        Log.d(TAG, "onAllUploadsComplete(): status message " + statusMessage);
        // Resets to 0, not -1, so the next batch stamps its start time on its first progress
        // callback.
        percentComplete = 0;
        uploadStartTime = 0;
        timeRemainingMessage = "";
        displayMode = DisplayMode.SHOW_STATUS;
        progressMessage = null;
        updateDelegate();
        hideProgressAfterDelay();
    }

    @Override
    public synchronized void onUploadCanceled(Uploader uploader) {
        Log.d(TAG, "onUploadCancelled()");
        setIsUploading(false);
        percentComplete = 0;
        // -1 rather than the 0 used after completion, so the first progress callback of the next
        // batch only resets this to 0 and the start is stamped on the second.
        uploadStartTime = -1;
        timeRemainingMessage = "";
        displayMode = DisplayMode.SHOW_STATUS;
        statusMessage = app.getString(R.string.progress_cancelled);
        progressMessage = null;
        updateDelegate();
        hideProgressAfterDelay();
    }

    public synchronized void onUploadError() {
        // Same reset as a cancel, showing the auto-upload error text instead.
        setIsUploading(false);
        percentComplete = 0;
        uploadStartTime = -1;
        timeRemainingMessage = "";
        displayMode = DisplayMode.SHOW_STATUS;
        statusMessage = app.getString(R.string.auto_upload_error);
        progressMessage = null;
        updateDelegate();
        hideProgressAfterDelay();
    }

    private void updateProgressMessage() {
        int filesCompleted = app.getUploadMonitor().getFilesCompleted();
        int uploadQueueSize = app.getUploadMonitor().getFilesAttempted();
        // The message is left unchanged when the monitor reports more completed files than
        // attempted ones, e.g. 5 of 4.
        if (filesCompleted <= uploadQueueSize) {
            progressMessage = app.getString(R.string.progress_upload_progress_text, filesCompleted, uploadQueueSize);
        }
    }

    private void updateTimeRemainingMessage() {
        long uploadCurrentTime = System.currentTimeMillis();
        long uploadTimeElapsed = uploadCurrentTime - uploadStartTime;
        double uploadTimeLeft = 0;
        if (percentComplete != 0 && uploadTimeElapsed > TIME_REMAINING_MESSAGE_DELAY) {
            // Linear extrapolation: the total time is elapsed divided by the fraction, minus the
            // time already passed; e.g. 20,000 ms elapsed at 0.25 gives 80,000 - 20,000 = 60,000
            // ms left.
            uploadTimeLeft = uploadTimeElapsed / percentComplete - uploadTimeElapsed;
        }
        // An estimate of zero, which is the case too early or with no progress yet, becomes an
        // empty string.
        this.timeRemainingMessage = processUploadTimeLeft((long) uploadTimeLeft);
    }

    private String processUploadTimeLeft(long uploadTimeLeft) {
        String timeRemaining;
        if (uploadTimeLeft == 0) {
            timeRemaining = "";
        } else {
            // Splits whole seconds into hours, minutes and leftover seconds; e.g. 3,900,000 ms is
            // 3,900 s, which is 65 min and then 1 h 5 min, while 90,000 ms is 1 min 30 s.
            int uploadSeconds = (int) (uploadTimeLeft / 1000);
            int remainingSeconds = 0;
            int uploadMins = 0;
            int uploadHours = 0;
            if (uploadSeconds >= 60) {
                uploadMins = uploadSeconds / 60;
                remainingSeconds = uploadSeconds % 60;
            }
            if (uploadMins >= 60) {
                uploadHours = (uploadSeconds / 60) / 60;
                uploadMins = uploadMins %60;
            }

            // The first matching branch wins: 3,900,000 ms reads "1 hrs to go", 150,000 ms reads
            // "2mins to go", 90,000 ms reads "1m 30s to go", and 60,000 ms, being 1 min with no
            // leftover seconds, reads "60 secs to go".
            if (uploadHours >= 1) timeRemaining = uploadHours + " hrs to go";
            else if (uploadMins < 60 && uploadMins >= 2) timeRemaining = uploadMins + "mins to go";
            else if (uploadMins > 0 && remainingSeconds > 0) timeRemaining = uploadMins + "m " + remainingSeconds + "s to go";
            else timeRemaining = uploadSeconds + " secs to go";
        }
        return timeRemaining;
    }

    private boolean doesDelegateExist() {
        // True only while a view has been set and not yet garbage-collected; the weak reference
        // keeps the tracker from holding a destroyed screen.
        return delegate != null && delegate.get() != null;
    }

    /**
     * Pushes the current state to the view when one is attached and otherwise does nothing; state
     * set in the meantime is shown on the next call, such as from setDelegate.
     */
    private void updateDelegate() {
        if(doesDelegateExist() && doesDelegateExist()) {
            ProgressIndicatorView delegate_ = this.delegate.get();
    /*
    Here were are making view visible or not based upon display mode.
    */
            delegate_.setVisibility(displayMode == DisplayMode.HIDE ? View.GONE : View.VISIBLE);

            if (displayMode != DisplayMode.HIDE) {
/*
set the status message.
*/
                delegate_.setStatusMessage(statusMessage);
/*
set Progress message in view.
*/
                if (null != progressMessage) {
                    // A null progress message leaves the view's previous counts text in place.
                    delegate_.setProgressMessage(progressMessage);
                }
                delegate_.setPercentComplete(percentComplete);
/*
set time remaining message.
*/
                delegate_.setTimeRemainingMessage(timeRemainingMessage);
/*
Showing Progress Section.
*/
                delegate_.showProgressSection(displayMode == DisplayMode.SHOW_PROGRESS);
/*
Show status section
*/
                delegate_.showStatusSection(displayMode == DisplayMode.SHOW_STATUS || displayMode == DisplayMode.SHOW_SPINNER);

                delegate_.showStatusSpinner(displayMode == DisplayMode.SHOW_SPINNER);
            }
            // Each status refresh re-arms the delayed hide, including when setDelegate attaches a
            // view during a status display.
            if (displayMode == DisplayMode.SHOW_STATUS) {
                hideProgressAfterDelay();
            }
        }
    }

    private void hideProgressAfterDelay() {
        Log.d(TAG, "hideProgressAfterDelay()");
        // Stamped before posting so only the most recently scheduled runnable can pass the
        // elapsed-time check.
        statusDisplayTimestamp = System.currentTimeMillis();
        if(displayMode != DisplayMode.HIDE) {
            if (doesDelegateExist()) {
                // The Handler binds to the calling thread's Looper, so this must run on a thread
                // that has one, normally the UI thread that owns the view.
                Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (ProgressTracker.this) {
                            long now = System.currentTimeMillis();
                            // A runnable whose window was overtaken by a newer call finds less
                            // than two seconds since the latest stamp and does nothing, leaving
                            // the hide to the newer one.
                            if (now - statusDisplayTimestamp >= HIDE_STATUS_DELAY_MILLIS) {
                                animateSlideUpThenHide();
                            }
                        }
                    }
                };
                handler.postDelayed(runnable, HIDE_STATUS_DELAY_MILLIS);
            }
        }
    }

    /**
     * Slides the view in only when it is not already visible; this does not change displayMode or
     * visibility, which is left to the updateDelegate that startProgressSpinner calls next.
     */
    public void animateSlideDown() {
        Log.d(TAG, "animateSlideDown()");
        if(doesDelegateExist())
        {
            ProgressIndicatorView delegate = this.delegate.get();
            if(delegate.getVisibility() != View.VISIBLE) {
                delegate.bringToFront();
                Animation slideIn = AnimationUtils.loadAnimation(
                        delegate.getContext(), R.anim.slide_in_frop_top);
                delegate.startAnimation(slideIn);
            }
        }
    }

    public void animateSlideUpThenHide() {
        // Any one of three conditions makes the call do nothing: a slide-up already running, a
        // view already hidden, or uploads that have switched the view back to progress.
        boolean isHideInProgress = (pendingDisplayMode == DisplayMode.HIDE);
        boolean isAlreadyHidden = (displayMode == DisplayMode.HIDE);
        boolean isShownAgain = (displayMode == DisplayMode.SHOW_PROGRESS);

        if(!isHideInProgress && !isAlreadyHidden && !isShownAgain) {
            // Set before the animation starts, so repeated calls during it are ignored, and a view
            // attached later through setDelegate receives HIDE.
            pendingDisplayMode = DisplayMode.HIDE;
            Log.d(TAG, "animateSlideUpThenHide()");
            if (doesDelegateExist()) {
                ProgressIndicatorView delegate = this.delegate.get();
                Animation slideUp = AnimationUtils.loadAnimation(
                        delegate.getContext(), R.anim.slide_out_to_top);
                slideUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        pendingDisplayMode = null;
                        // If uploads restarted while the view slid away, the progress display
                        // comes back instead of staying hidden.
                        displayMode = isUploading() ? DisplayMode.SHOW_PROGRESS : DisplayMode.HIDE;
                        updateDelegate();
                    }
                });
                delegate.startAnimation(slideUp);
            } else {
                // With no view there is nothing to animate, so the mode is set directly and
                // pendingDisplayMode stays HIDE for setDelegate.
                displayMode = DisplayMode.HIDE;
            }
        }
    }
    /**
     * Sets the delegate UI view.
     *
     * @param delegate The delegate view.
     */
    public synchronized void setDelegate(ProgressIndicatorView delegate) {
        Log.d(TAG, "setDelegate():" + delegate);
        // Only a weak reference is kept, so the caller must keep the view alive and call this
        // again for each new screen.
        this.delegate = new WeakReference<ProgressIndicatorView>(delegate);
        // A pending mode left by a hide, whether it ran without a view or its animation is still
        // running, overrides the current mode.
        if(pendingDisplayMode != null) {
            Log.d(TAG, "Using pendingDisplayMode of " + pendingDisplayMode);
            displayMode = pendingDisplayMode;
            pendingDisplayMode = null;
        }
        // possibly new display
        updateDelegate();
    }

    private synchronized void setIsUploading(boolean isUploading) {
        this.isUploading = isUploading;
    }

    /**
     * Is there any upload(s) in progress.
     *
     * @return true, if is any upload in progress, false if not.
     */
    public synchronized boolean isUploading() {
        return isUploading;
    }

    /**
     * The mode is set before the slide-in so the following updateDelegate shows the spinner
     * section with this message.
     */
    public synchronized void startProgressSpinner(String message) {
        this.statusMessage = message;
        this.displayMode = DisplayMode.SHOW_SPINNER;
        animateSlideDown();
        updateDelegate();
    }

    public synchronized void stopProgressSpinner(String message) {
        // The text is stored, so getProgressMessage returns it, and the slide-up hide starts; the
        // view itself is not refreshed here.
        this.statusMessage = message;
        animateSlideUpThenHide();
    }

    /**
     * Returns the status text, not progressMessage: the completion, cancel, error or spinner
     * message, or null once uploads have started.
     */
    public String getProgressMessage() {
        return statusMessage;
    }
}
