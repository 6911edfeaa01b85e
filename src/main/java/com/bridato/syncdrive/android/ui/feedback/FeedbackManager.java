/*
 * Tracks feedback scoring for a transfer between a source and a target device, using two
 * FeedbackScore objects held in memory and a crash flag kept in preferences under
 * applicationCrashedSaveScore. handleScoringEvent names each numeric event and sets the crash flag
 * for the two crash codes; checkLastSession and canDisplayFeedback read that flag. The reset and
 * check methods replace the score objects that getTotalScore and writeSourceFeedbackScore read.
 * processSourceFeedback runs on its own thread, polling the transfer service until it reports idle
 * before fetching the source score.
 */
package com.bridato.syncdrive.android.ui.feedback;

import android.content.Context;
import android.os.RemoteException;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.p2p.containers.FeedbackScore;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class deals with the handling of events related to Transfer like Successful Content
 * Scanning, Failure due to Exceptions or connection failure, app crash and cancellation of transfer
 * on Source and Target.
 */

@Singleton
public class FeedbackManager implements IScoringSystem {

    /**
     * Starts as "Fail" and changes only through setStatus.
     */
    String status;
    FeedbackScore targetScore;

    FeedbackScore sourceScore;

    Context context;
    PreferencesEndPoint preferences;
    Log log;

    @Inject
    public FeedbackManager(Context context, Log log, PreferencesEndPoint preferences) {
        this.context = context;
        this.log = log;
        this.preferences = preferences;
        this.status = "Fail";
        sourceScore = new FeedbackScore();
        this.targetScore = new FeedbackScore();
    }

    private FeedbackScore fetchSourceFeedbackScore() {
        Mct.getInstance();
        return null;
    }

    public final void resetSourceScore() {
        sourceScore = new FeedbackScore();
    }

    public final void resetTargetScore() {
        targetScore = new FeedbackScore();
    }

    public final void checkCrashState() {
        sourceScore = new FeedbackScore();
        isAppCrashed(preferences, log);
    }

    public final void checkLastSession() {
        targetScore = new FeedbackScore();
        // Only after a recorded crash, and with a transfer session id stored, is
        // client_crash_score_sent turned from true back to false.
        if (isAppCrashed(preferences, log)) {

            if (preferences.getString2("client_transfer_session_id") != null) {

                if (preferences.getBoolean2(
                        "client_crash_score_sent")) {
                    preferences.putBoolean(
                            "client_crash_score_sent",
                            false);
                }
            }
        }
        // Both scores end up as fresh objects whether or not the crash branch ran.
        sourceScore = new FeedbackScore();
    }

    public final void processSourceFeedback(final TransferServiceRemoteInterface tsri) {
        // A null interface does nothing; otherwise the wait runs off the calling thread, because
        // it can block for about 30 seconds.
        if (tsri != null) {
            Thread sourceFeedback = new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean idle = waitForIdle(tsri);
                    if (idle) {
                        fetchSourceFeedbackScore();
                    }
                }
            });
            sourceFeedback.start();
        }
    }

    public final boolean canDisplayFeedback() {

        boolean display = false;
        // A recorded crash blocks the feedback display whatever the score.
        if (!isAppCrashed(preferences, log)) {

            int totalScore = getTotalScore();
            Object[] logParams = { totalScore, 80 };

            if (totalScore >= 80) {
                display = true;
            }
        }
        return display;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    private int getTotalScore() {
        // each present score object counts as -1
        int totalScore = 0;
        // Example: with both scores present the total is -2, with one it is -1, with none it is 0.
        totalScore += targetScore != null ? -1 : 0;
        totalScore += sourceScore != null ? -1 : 0;
        return totalScore;
    }

    /**
     * Receives an event triggered from source or target and records
     * application crash events.
     */

    public final void handleScoringEvent(int eventCode) {

        String eventName = null;
        String log_msg = "handleScoringEvent called for event :";
        // Codes 1 to 8 are target events and 9 to 15 are source events; any other code leaves
        // eventName null, and the message then ends in "null".
        switch (eventCode) {
            case 1:
                eventName = "TARGET_APP_CRASH";
                break;
            case 2:
                eventName = "TARGET_SUCCESSFUL_APP_LAUNCH";
                break;
            case 3:
                eventName = "TARGET_SUCCESSFUL_WIFI_CONNECTION_FIRST_ATTEMPT";
                break;
            case 4:
                eventName = "TARGET_PAIRING_FAILURE";
                break;
            case 5:
                eventName = "TARGET_SUCCESSFUL_QR_CODE_SCAN";
                break;
            case 6:
                eventName = "TARGET_TRANSFER_SUCCESS";
                break;
            case 7:
                eventName = "TARGET_TRANSFER_CANCEL";
                break;
            case 8:
                eventName = "TARGET_MAJOR_EXCEPTION";
                break;
            case 9:
                eventName = "SOURCE_APP_CRASH";
                break;
            case 10:
                eventName = "SOURCE_SUCCESSFUl_APP_LAUNCH";
                break;
            case 11:
                eventName = "SOURCE_SUCCESSFUL_WIFI_CONNECTION_FIRST_ATTEMPT";
                break;
            case 12:
                eventName = "SOURCE_PAIRING_FAILURE";
                break;
            case 13:
                eventName = "SOURCE_CONTENT_SCAN_WITHIN_THRESHOLD";
                break;
            case 14:
                eventName = "SOURCE_TRANSFER_CANCEL";
                break;
            case 15:
                eventName = "SOURCE_MAJOR_EXCEPTION";
                break;
            default:
                break;

        }
        Object[] logParams = { eventName };
        log_msg += eventName;

        // Only the crash codes, 1 for the target and 9 for the source, change stored state.
        switch (eventCode) {
            case 1:
                markAppCrashed();
                break;
            case 9:
                markAppCrashed();
                break;
            default:
                break;

        }
    }

    public final void writeSourceFeedbackScore() {
        if (sourceScore != null) {
            Mct.getInstance();
        }

    }

    final boolean waitForIdle(TransferServiceRemoteInterface tsri) {
        // At most three polls; each calls flushAll and then isIdle, and a RemoteException counts
        // as not idle.
        int retries = 3;
        boolean idle = false;
        int waited = 0;
        while (!idle && waited < retries) {
            if (tsri != null) {

                try {
                    tsri.flushAll();
                    idle = tsri.isIdle();

                } catch (RemoteException e) {

                }
            }
            // Sleeps 10 seconds after every non-idle poll, the last one included, so a service
            // that never goes idle costs about 30 seconds; a service idle on the second poll
            // returns true after one sleep.
            if (!idle) {
                // An interrupted sleep is swallowed and the loop moves on to the next poll.
                try {
                    Thread.sleep(10000); // sleep for 10 secs
                } catch (InterruptedException e) {
                }
            }
            waited++;
        }

        return idle;

    }
    
    
    private void markAppCrashed() {
        // Kept in preferences, so the flag survives a restart and is read back by isAppCrashed.
        preferences.putBoolean("applicationCrashedSaveScore", true);
    }

    private static boolean isAppCrashed(PreferencesEndPoint preferences1, Log log1) {
        boolean result = false;
        result = preferences1.getBoolean2("applicationCrashedSaveScore");
        Object[] logParams = { result };
        return result;
    }

}
