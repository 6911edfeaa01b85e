/*
 * Reacts to changes in network type with a short switching notice, or with a question that keeps
 * Pauseable work paused until the user answers. onNetworkTypeChanged maps the new type to a
 * WifiDialogType and calls showDialog. showDialog first closes any different active dialog, then
 * does one of three things: starts a SwitchingInfoTask, builds and shows a SwitchingQuestion, or
 * stores a DialogRequest when no activity is attached or the network is unavailable.
 * updateActivity replays that stored request once an activity with network is set. All dialog
 * state is shared with the two helper classes and guarded by the static syncLock.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs;

import com.bridato.syncdrive.android.model.util.Pauseable;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState$Listener;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.activities.UploadDownloadStatusActivity;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NetworkSwitchingDialogs implements ConnectivityState$Listener {
    /**
     * Static, so every instance and both helper classes share one monitor. showDialog enters it
     * again while already holding it, which Java's reentrant monitors allow.
     */
    static Object syncLock = new Object();
    BaseActivity activity = null;
    BaseActivity pendingActivity = null;
    /**
     * Starts true. While updateActivity has set it false, showDialog stores new dialogs in
     * pendingRequest instead of showing them.
     */
    private boolean networkAvailable = true;
    NetworkSwitchingDialogs$SwitchingInfoTask infoTask = null;
    NetworkSwitchingDialogs$SwitchingQuestion question = null;
    /**
     * Stays set to a deferred request's type, so onNetworkTypeChanged skips a repeat of that type
     * while it is pending.
     */
    NetworkSwitchingDialogs.WifiDialogType dialogType = NetworkSwitchingDialogs.WifiDialogType.WIFI_DIALOG_EMPTY;
    private NetworkSwitchingDialogs.DialogRequest pendingRequest = null;
    /**
     * Volatile, so a write in startListening or stopListening is visible to onNetworkTypeChanged
     * on any thread.
     */
    private volatile boolean listening = false;
    final Log log;
    private final ConnectivityState connectivityState;
    private final ToastFactory toastFactory;

    /**
     * Work paused by question requests. It is null rather than empty when there is none, and
     * cancelPauseables and resumePauseables both reset it to null.
     */
    private List<Pauseable> pauseables = null;

    @Inject
    public NetworkSwitchingDialogs(Log log, ConnectivityState connectivityState, ToastFactory toastFactory) {
        this.log = log;
        this.connectivityState = connectivityState;
        this.toastFactory = toastFactory;
    }

    /**
     * The flag means repeated calls register this listener only once.
     */
    public final void startListening() {
        if (!this.listening) {
            this.connectivityState.registerListener(this);
            this.listening = true;
        }
    }

    public final void stopListening() {
        this.listening = false;
        this.connectivityState.unregisterListener(this);
    }

    @Override
    public boolean isListening() {
        return this.listening;
    }

    /**
     * Records the current activity and network availability. If a request was deferred, it either
     * replays that request or, when there is no network, may drop it.
     */
    public final void updateActivity(BaseActivity actv, boolean newNetAvail) {
        Object[] callArgs = {actv, newNetAvail};
        this.activity = actv;
        this.networkAvailable = newNetAvail;
        if (this.pendingRequest != null) {
            if (this.pendingRequest.type != this.dialogType) {
                Object[] typeArgs = {this.pendingRequest.type, this.dialogType};
            }
            if (!newNetAvail) {
                // A pending question survives the loss of network and keeps its Pauseable paused.
                // Any other pending notice is dropped and dialogType is reset.
                if (this.dialogType != NetworkSwitchingDialogs.WifiDialogType.WIFI_SWITCHING_TO_MOBILE_QUESTION) {
                    this.pendingRequest = null;
                    this.dialogType = NetworkSwitchingDialogs.WifiDialogType.WIFI_DIALOG_EMPTY;
                    Object[] lostArgs = {this.dialogType};
                    return;
                }
                return;
            }
            // Trace of the replay: showDialog sees dialogType already equal to the request type,
            // so it skips the close step. With an activity and network it finds pendingRequest set
            // and resets dialogType to WIFI_DIALOG_EMPTY. That lets the same-type check pass, and
            // the dialog is shown.
            showDialog(this.pendingRequest.type, this.pendingRequest.pauseable);
        } else if ((this.dialogType != NetworkSwitchingDialogs.WifiDialogType.WIFI_DIALOG_EMPTY && this.infoTask == null && this.question == null) || (this.dialogType == NetworkSwitchingDialogs.WifiDialogType.WIFI_DIALOG_EMPTY && (this.infoTask != null || this.question != null))) {
            Object[] stateArgs = {this.dialogType, Integer.valueOf(this.infoTask != null ? this.infoTask.hashCode() : 0), Integer.valueOf(this.question != null ? this.question.hashCode() : 0)};
        }
    }

    /**
     * The activity is forgotten only if it is the one currently held, so a late detach from an
     * older activity cannot clear a newer one.
     */
    public final void detachActivity(BaseActivity actv) {
        if (this.activity == actv) {
            Object[] callArgs = {actv};
            this.activity = null;
            return;
        }
        Object[] callArgs = {actv};
    }

    @Override // Listener
    public final void onNetworkTypeChanged(int newNwType) {
        if (!this.listening) {
            return;
        }
        NetworkSwitchingDialogs.WifiDialogType dialogType;
        switch (newNwType) {
            case 0:
                // A question already in progress stays the target. The equality check below then
                // does nothing, so the question is not replaced.
                if (this.dialogType == NetworkSwitchingDialogs.WifiDialogType.WIFI_SWITCHING_TO_MOBILE_QUESTION) {
                    dialogType = NetworkSwitchingDialogs.WifiDialogType.WIFI_SWITCHING_TO_MOBILE_QUESTION;
                    break;
                } else {
                    dialogType = NetworkSwitchingDialogs.WifiDialogType.WIFI_SWITCHING_TO_MOBILE;
                    break;
                }
            case 1:
                dialogType = NetworkSwitchingDialogs.WifiDialogType.WIFI_SWITCHING_TO_WIFI;
                break;
            default:
                return;
        }
        synchronized (syncLock) {
            if (this.dialogType != dialogType) {
                // Any change of dialog cancels work still paused by an earlier question before the
                // new dialog is shown.
                if (this.pauseables != null) {
                    cancelPauseables();
                }
                showDialog(dialogType, null);
            }
        }
    }

    @Override // Listener
    public final void onNetworkLost() {
    }

    /**
     * Returns false for null, for an unknown type, or for a question without a Pauseable.
     * Otherwise it returns true, whether the dialog was shown, deferred or already current.
     */
    public final boolean showDialog(NetworkSwitchingDialogs.WifiDialogType newDialogType, Pauseable pauseable) {
        if (newDialogType == null) {
            return false;
        }
        Object[] typeArgs = {newDialogType};
        synchronized (syncLock) {
            switch (newDialogType) {
                case WIFI_SWITCHING_TO_WIFI:
                    if (this.pauseables != null) {
                        cancelPauseables();
                        break;
                    }
                    break;
                case WIFI_SWITCHING_TO_MOBILE:
                    // A plain mobile notice never replaces a question that is already active. The
                    // request is upgraded to the question type and then treated as a repeat.
                    if (this.dialogType == NetworkSwitchingDialogs.WifiDialogType.WIFI_SWITCHING_TO_MOBILE_QUESTION) {
                        newDialogType = NetworkSwitchingDialogs.WifiDialogType.WIFI_SWITCHING_TO_MOBILE_QUESTION;
                        break;
                    }
                    break;
                case WIFI_SWITCHING_TO_MOBILE_QUESTION:
                    if (pauseable == null) {
                        return false;
                    }
                    if (this.pauseables == null) {
                        this.pauseables = new ArrayList();
                    }
                    // Each question request pauses its own Pauseable and adds it to the shared
                    // list, so one answer resumes or cancels all of them together.
                    this.pauseables.add(pauseable);
                    pauseable.pause(2);
                    break;
                default:
                    return false;
            }
            // a different dialog is active: close it before switching
            if (this.dialogType != newDialogType && this.dialogType != NetworkSwitchingDialogs.WifiDialogType.WIFI_DIALOG_EMPTY) {
                synchronized (syncLock) {
                    if (this.infoTask != null) {
                        synchronized (this.infoTask) {
                            // Waking the info task ends its timed wait early.
                            this.infoTask.notify();
                        }
                        this.infoTask = null;
                    }
                    // Only a question that is currently visible is dismissed here.
                    if (this.question != null && this.question.isShowing()) {
                        this.question.dismissQuestion();
                        this.question = null;
                    }
                    this.pendingRequest = null;
                    this.dialogType = NetworkSwitchingDialogs.WifiDialogType.WIFI_DIALOG_EMPTY;
                }
            }
            // With no activity or no network, the request is stored and dialogType is set to it,
            // so updateActivity can replay it later. The caller still gets true.
            if (this.activity == null || !this.networkAvailable) {
                this.dialogType = newDialogType;
                this.pendingRequest = new NetworkSwitchingDialogs.DialogRequest(newDialogType, pauseable);
                Object[] stateArgs = {this.activity, this.networkAvailable};
                return true;
            }
            // A stored request is superseded by this call. Clearing dialogType lets the same type
            // pass the check below.
            if (this.pendingRequest != null) {
                this.dialogType = NetworkSwitchingDialogs.WifiDialogType.WIFI_DIALOG_EMPTY;
                this.pendingRequest = null;
            }
            // Reached when the type is unchanged, for example a second mobile notice while one is
            // still waiting.
            if (this.dialogType == newDialogType) {
                return true;
            }
            switch (newDialogType) {
                case WIFI_SWITCHING_TO_WIFI:
                case WIFI_SWITCHING_TO_MOBILE:
                    this.dialogType = newDialogType;
                    // The task's constructor also stores itself in infoTask. execute starts its
                    // timed wait.
                    this.infoTask = new NetworkSwitchingDialogs$SwitchingInfoTask(this, this.log, this.toastFactory);
                    this.infoTask.execute(new Void[0]);
                    break;
                case WIFI_SWITCHING_TO_MOBILE_QUESTION:
                    this.dialogType = newDialogType;
                    this.question = new NetworkSwitchingDialogs$SwitchingQuestion(this);
                    NetworkSwitchingDialogs$SwitchingQuestion question = this.question;
                    // The dialog is shown on the UI thread. The null check there skips showing if
                    // dismissQuestion cleared question before this runs.
                    question.dialogs.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (NetworkSwitchingDialogs.syncLock) {
                                if (question.dialogs.question != null) {
                                    Log log = question.dialogs.log;
                                    question.dialog.show();
                                } else {
                                    Log log2 = question.dialogs.log;
                                }
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Cancels each Pauseable with the same argument that pause received, then drops the list.
     */
    public final void cancelPauseables() {
        if (this.pauseables != null) {
            for (Pauseable pauseable : this.pauseables) {
                pauseable.cancel(2);
            }
            this.pauseables.clear();
            this.pauseables = null;
        }
    }

    /**
     * Resumes each paused Pauseable and drops the list, so a later question starts a fresh one.
     */
    public final void resumePauseables() {
        if (this.pauseables != null) {
            for (Pauseable pauseable : this.pauseables) {
                pauseable.resume(2);
            }
            this.pauseables.clear();
            this.pauseables = null;
        }
    }

    /**
     * Parks a status activity only while a question is deferred: the type must be the question, no
     * SwitchingQuestion may exist yet, and pendingRequest must be set. dismissQuestion later
     * finishes the parked activity. Returns false for null or for any other activity class.
     */
    public final boolean attachStatusActivity(BaseActivity actv) {
        boolean attached = false;
        if (actv != null && (actv instanceof UploadDownloadStatusActivity)) {
            if (this.dialogType != NetworkSwitchingDialogs.WifiDialogType.WIFI_SWITCHING_TO_MOBILE_QUESTION || this.question != null) {
                attached = false;
            } else if (this.pendingRequest == null) {
                return false;
            } else {
                this.pendingActivity = actv;
                attached = true;
            }
            Object[] resultArgs = {attached};
        }
        return attached;
    }

    /**
     * WIFI_DIALOG_EMPTY means no dialog is shown or pending. The other three name what showDialog
     * produces.
     */
    public enum WifiDialogType {
        WIFI_DIALOG_EMPTY, WIFI_SWITCHING_TO_MOBILE, WIFI_SWITCHING_TO_MOBILE_QUESTION, WIFI_SWITCHING_TO_WIFI
    }

    /** A dialog asked for while no activity could show it; shown once one is attached. */
    static final class DialogRequest {
        final WifiDialogType type;
        /**
         * onNetworkTypeChanged always passes null here, while a question request must carry a
         * Pauseable.
         */
        final Pauseable pauseable;

        DialogRequest(WifiDialogType type, Pauseable pauseable) {
            this.type = type;
            this.pauseable = pauseable;
        }
    }
}
