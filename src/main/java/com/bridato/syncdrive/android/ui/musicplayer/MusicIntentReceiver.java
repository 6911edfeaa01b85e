/*
 * Handles broadcasts on a background task. The task first checks whether MusicService is among the
 * running services. If it is, audio-becoming-noisy and media key presses are turned into action
 * intents that are started on MusicService. Only the noisy case returns true, which makes
 * onPostExecute show a short toast saying playback was paused. When the service is not running
 * nothing is sent, so these broadcasts never start it. Each new broadcast cancels the task that
 * runningTask still holds from the previous one.
 */
package com.bridato.syncdrive.android.ui.musicplayer;

import com.bridato.syncdrive.android.ui.R;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;

/**
 * Forwards media button and audio-becoming-noisy broadcasts to a running MusicService.
 */
public class MusicIntentReceiver extends InjectedBroadcastReceiver {

    /**
     * Task created for the most recent broadcast; it is replaced on every onReceive.
     */
    private AsyncTask<Void, Void, Boolean> runningTask = null;

    @Inject
    Log mLog;

    @Inject
    ToastFactory mToastFactory;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Broadcasts without a context, intent or action are dropped before anything else runs.
        if ((context == null) || (intent == null) || (intent.getAction() == null)) {
            return;
        }

        super.onReceive(context, intent);

        if (runningTask != null) {
            // Cancelling with interruption stops a pending check, but a task that has already
            // called startService has sent its intent.
            runningTask.cancel(true);
            runningTask = null;
        }

        runningTask = new AsyncTask<Void, Void, Boolean>(mLog) {

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean serviceIsRunning = false;

                final ActivityManager manager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);

                // The list is searched by class name. On recent Android versions it holds only the
                // caller's own services, which still include MusicService.
                List<ActivityManager.RunningServiceInfo> services = manager
                        .getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo service : services) {
                    if (MusicService.class.getName().equals(service.service.getClassName())) {
                        serviceIsRunning = true;
                        break;
                    }
                }

                // When the service is not running, every broadcast falls through to return false
                // and nothing is started.
                if (serviceIsRunning == true) {
                    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                        // pause
                        context.startService((new Intent(
                                "com.bridato.syncdrive.android.ui.musicplayer.action.PAUSE")).setClass(context,
                                MusicService.class));
                        // True only for the noisy case; onPostExecute uses it to show the paused
                        // toast.
                        return true;

                    } else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())
                            && (intent.getExtras() != null)) {

                        final KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

                        // Only key-down events are handled, so one press-and-release sends a
                        // single action.
                        if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                            switch (event.getKeyCode()) {
                            // play, play/pause
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                context.startService((new Intent(
                                        "com.bridato.syncdrive.android.ui.musicplayer.action.TOGGLE_PLAYBACK"))
                                        .setClass(context, MusicService.class));
                                break;

                            // stop
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                                context.startService((new Intent(
                                        "com.bridato.syncdrive.android.ui.musicplayer.action.STOP")).setClass(context,
                                        MusicService.class));
                                break;

                            // next
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                context.startService((new Intent(
                                        "com.bridato.syncdrive.android.ui.musicplayer.action.SKIP")).setClass(context,
                                        MusicService.class));
                                break;

                            // previous
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                context.startService((new Intent(
                                        "com.bridato.syncdrive.android.ui.musicplayer.action.REWIND")).setClass(
                                        context, MusicService.class));
                                break;

                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                context.startService((new Intent(
                                        "com.bridato.syncdrive.android.ui.musicplayer.action.PLAY")).setClass(context,
                                        MusicService.class));
                                break;

                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                context.startService((new Intent(
                                        "com.bridato.syncdrive.android.ui.musicplayer.action.PAUSE")).setClass(context,
                                        MusicService.class));
                                break;

                            // Any other key code is ignored.
                            default:
                                break;

                            }
                        }
                    }

                }
                // Media key handling also ends here, so key presses never produce a toast.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    Toast toast = mToastFactory.makeToast(context.getString(R.string.playback_paused_noisy),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        };

        runningTask.execute();
    }

}
