/*
 * Plays songs from a play-now queue through a local or a cast player and reports state and
 * progress to registered listeners. Requests arrive as intent actions in onStartCommand or as
 * calls through the binder; queue changes cancel the pending task and run a PlayNowTask whose
 * first returned item goes to startPlayNow. That method checks the open permission, then resolves
 * a playable path through the thumbnail cache, an offline copy, a download or a stream URL, and
 * hands it to playLocalFile. Player and audio-focus callbacks drive setState, which starts or
 * stops the progress observer and notifies listeners, while notifications follow the foreground
 * flag.
 */
package com.bridato.syncdrive.android.ui.musicplayer;

import com.bridato.syncdrive.android.ui.R;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.PlayNowTask;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.PlayNowTask$PlayNowTaskCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.PlayNowTaskFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.PermissionController;
import com.bridato.syncdrive.android.model.gui.description.dto.PermissionController.PermissionType;
import com.bridato.syncdrive.android.model.gui.description.dto.PlayNowDescriptionItem;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.musicplayer.AlbumArtHolder;
import com.bridato.syncdrive.android.model.musicplayer.AudioFocusHelper;
import com.bridato.syncdrive.android.model.musicplayer.MediaButtonHelper;
import com.bridato.syncdrive.android.model.musicplayer.MusicFocusable;
import com.bridato.syncdrive.android.model.musicplayer.MusicPlayerListener;
import com.bridato.syncdrive.android.model.musicplayer.MusicPlayerListener.State;
import com.bridato.syncdrive.android.model.musicplayer.RemoteControlClientCompat;
import com.bridato.syncdrive.android.model.musicplayer.RemoteControlHelper;
import com.bridato.syncdrive.android.model.transport.AdHocDownloader;
import com.bridato.syncdrive.android.model.transport.AdHocDownloader$AdHocDownloaderCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.AsyncTask$Status;
import com.bridato.syncdrive.android.model.util.GenericExceptionHelper;
import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState$Listener;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidator;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidatorFactory;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.PlayNowActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory.NotificationWrapper;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdateItemInfoAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdateItemInfoAction.UpdateAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdateItemInfoActionFactory;
import com.bridato.syncdrive.android.ui.offline.OfflineAccessManager;
import com.bridato.syncdrive.android.ui.tvbeaming.chromecast.CastMusicPlayer;
import com.bridato.syncdrive.android.ui.tvbeaming.chromecast.manager.CastManager;
import com.bridato.syncdrive.android.ui.util.PlayableUrlHelper;
import com.bridato.syncdrive.android.ui.util.bundlehelper.BundleHelper;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DescriptionItem.OfflineAccessItemState;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.thumbnails.PictureHelper;
import com.minonia.thumbnails.ThumbnailCacheManager.LoadRequest;
import com.minonia.thumbnails.ThumbnailCacheManager.OnLoadResponseListener;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.ValueLoadRequest;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType;
import com.minonia.thumbnails.ThumbnailRetryHash;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The MediaPlayerObserver thread reads the state, player, nowPlaying and listeners fields directly
 * and takes the lock on listeners while iterating it. Queue requests go through PlayNowTask
 * instances created by mPlayNowTaskFactory with a numeric mode, and each callback that gets a List
 * back starts its first PlayNowDescriptionItem through startPlayNow.
 */
public class MusicService extends InjectedService implements Constants, MusicFocusable,
        TelephonyState$Listener, LocalCacheValidator.LocalCacheValidatorListener, MusicPlayer$Listener {

    /**
     * Debounces foreground changes: any pending foregroundUpdater run is removed before the new
     * flag is stored, so only the last call within 500 ms takes effect. For example,
     * scheduleForegroundUpdate(true) followed 200 ms later by scheduleForegroundUpdate(false)
     * leaves one run, 500 ms after the second call, that sees false and drops the notification.
     * The flag itself changes at once, so showMessage and showForegroundNotification follow the
     * new value before the delayed run.
     */
    public final void scheduleForegroundUpdate(boolean isForeground) {
        this.handler.removeCallbacks(this.foregroundUpdater);
        this.foreground = isForeground;
        this.handler.postDelayed(this.foregroundUpdater, 500);
    }

    /**
     * Revalidates the access token on a background thread and, if a token comes back, resumes the
     * queue afterwards. It is called from onPlayerError for extra code 401, and for -1004 when the
     * authentication storage says a retry is due.
     */
    private void refreshAuthentication() {
        new AsyncTask<Void, Void, String>(this.mLog) {
            @Override
            protected String doInBackground(Void... params) {
                return fetchAuthToken();
            }

            // Validation runs before the token is read; an AuthModelException from either call
            // becomes a null result rather than an exception out of doInBackground.
            private String fetchAuthToken() {
                try {
                    MusicService.this.mAuthenticationManager.validateAccessToken();
                    return MusicService.this.mAuthenticationManager.getAccessToken();
                } catch (AuthModelException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String token) {
                // Both the null from a failed validation and an empty token fail this check, so
                // playback resumes only with a non-empty token, and only while playNowReady lets
                // the queue advance; loadAndPlay(false) keeps audio focus if that request fails.
                if (!TextUtils.isEmpty(token) && MusicService.this.playNowReady) {
                    MusicService.this.requestAudioFocus();
                    MusicService.this.loadAndPlay(false);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * One id for the whole service: startForeground, notify and cancel all use it, so each new
     * notification replaces the previous one and one cancel removes it whichever way it was
     * posted.
     */
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Intent actions handled by onStartCommand. PLAY, PAUSE, SKIP and REWIND are also wrapped in
     * PendingIntents in onCreate, and STOP in the notification builders, so the notification
     * buttons reach the service through the same dispatch.
     */
    private static final String REMOVE_SONG_ITEMS = "com.bridato.syncdrive.android.ui.musicplayer.action.REMOVE_SONG_ITEMS";
    private static final String ADD_TO_PLAY_NOW_QUEUE = "com.bridato.syncdrive.android.ui.musicplayer.action.ADD_TO_PLAY_NOW_QUEUE";
    private static final String REWIND = "com.bridato.syncdrive.android.ui.musicplayer.action.REWIND";
    private static final String STOP = "com.bridato.syncdrive.android.ui.musicplayer.action.STOP";
    private static final String STOP_IF_PAUSED = "com.bridato.syncdrive.android.ui.musicplayer.action.STOP_IF_PAUSED";
    private static final String SKIP = "com.bridato.syncdrive.android.ui.musicplayer.action.SKIP";
    private static final String PAUSE = "com.bridato.syncdrive.android.ui.musicplayer.action.PAUSE";
    private static final String PLAY = "com.bridato.syncdrive.android.ui.musicplayer.action.PLAY";
    private static final String TOGGLE_PLAYBACK = "com.bridato.syncdrive.android.ui.musicplayer.action.TOGGLE_PLAYBACK";
    private static final String PLAY_SONG_BY_HASHCODE = "com.bridato.syncdrive.android.ui.musicplayer.action.PLAY_SONG_BY_HASHCODE";
    private static final String PLAY_THIS_SONG_ONLY = "com.bridato.syncdrive.android.ui.musicplayer.action.PLAY_THIS_SONG_ONLY";
    private static final String PLAY_QUEUE_FROM_START = "com.bridato.syncdrive.android.ui.musicplayer.action.PLAY_QUEUE_FROM_START";
    private static final String CONNECTION_LOST = "com.bridato.syncdrive.android.ui.musicplayer.action.CONNECTION_LOST";
    private static final String ACTION_TOGGLE_MEDIA_PLAYER = "com.bridato.syncdrive.android.ui.musicplayer.action.ACTION_TOGGLE_MEDIA_PLAYER";

    /**
     * Built once in onCreate and reused by both notification layouts; each wraps a start intent
     * for this service carrying one of the action names above.
     */
    private PendingIntent playIntent;
    private PendingIntent pauseIntent;
    private PendingIntent skipIntent;
    private PendingIntent rewindIntent;

    final int notificationId = 1001;
    /**
     * Guarded by synchronizing on the list itself: the observer thread iterates it every 500 ms
     * while playing, and addListener, removeListener, notifyStateChanged and clearNowPlaying take
     * the same lock before touching it.
     */
    protected List<MusicPlayerListener> listeners = new ArrayList<>();
    private final IBinder binder = new MusicService$LocalBinder(this);
    /**
     * When false, the end of a song, or a failed one, clears nowPlaying instead of asking the
     * queue for another item; refreshAuthentication and the transcoding listener in startPlayNow
     * also check it before loading more.
     */
    protected boolean playNowReady = true;
    protected MusicPlayer player;
    /**
     * loop makes loadAndPlay replay nowPlaying, and onPlayerError turns it off again.
     * shufflePending is set when shuffle is switched on and consumed by the next queue request
     * from play, rewind, skip or loadAndPlay, which then sends only the shuffle flag instead of
     * the flag plus the current item.
     */
    private boolean loop = false;
    private boolean shuffle;
    private boolean shufflePending;

    /**
     * Assigned only in startPlayNow and cleared by stop, clearNowPlaying and some start actions;
     * the observer thread, the notification builders and getTotalDuration read it.
     */
    protected PlayNowDescriptionItem nowPlaying;
    /**
     * Chooses the output of showMessage and showForegroundNotification: with true they post the
     * notification, with false showMessage falls back to a toast and the foreground variant does
     * nothing. Only scheduleForegroundUpdate changes it.
     */
    protected boolean foreground = false;
    protected AlbumArtHolder albumArt;
    /**
     * Holds at most one queue request: every place that creates a task calls cancelPendingTask
     * first, which cancels the previous one if it is still unfinished.
     */
    protected PlayNowTask currentTask = null;
    /**
     * Bound to the thread that constructs the service, the main thread for Android services, so
     * foregroundUpdater runs there.
     */
    protected final Handler handler = new Handler();
    /**
     * Applies the debounced foreground flag. While foreground and Playing or Paused, it promotes
     * the service with a fresh notification and posts it again through showMessage; while not
     * foreground it leaves the foreground state and cancels the notification. Foreground while
     * Stopped or Preparing changes nothing.
     */
    protected final Runnable foregroundUpdater = new Runnable() {

        @Override
        public void run() {
            if (MusicService.this.foreground) {
                if (MusicService.this.state == MusicPlayerListener.State.Playing ||
                        MusicService.this.state == MusicPlayerListener.State.Paused) {
                    MusicService.this.showForegroundNotification(null);
                    MusicService.this.showMessage((String) null);
                }

            } else {
                // stopForeground removes a notification posted by startForeground; the cancel also
                // covers one posted only through notify in showMessage.
                MusicService.this.stopForeground(true);
                MusicService.this.mNotificationManager.cancel(NOTIFICATION_ID);
            }
        }
    };
    /**
     * Created in onCreate; playLocalFile acquires it only when keepAwake is true, and
     * releasePlayer releases it whenever it is held.
     */
    WifiManager.WifiLock wifiLock;
    /**
     * True from just before the telephony listener is registered in onCreate until onDestroy
     * unregisters it; isListening returns it.
     */
    private volatile boolean listening = false;
    Bitmap defaultAlbumArt;
    /**
     * Created once in onCreate and driven only by setState: each switch to Playing starts a new
     * polling thread, every other state clears its running flag.
     */
    MusicService$MediaPlayerObserver mediaPlayerObserver = null;
    AudioFocusHelper audioFocusHelper = null;
    /**
     * Starts without focus; requestAudioFocus, abandonAudioFocus and the focus callbacks move it,
     * and applyAudioFocus turns it into a volume or a pause. Without an AudioFocusHelper, below
     * Froyo, onCreate sets it to Focused for good, since both request and abandon need the helper.
     */
    AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
    RemoteControlClientCompat remoteControl;
    ComponentName mediaButtonReceiver;
    /**
     * Changed only through setState, which keeps the observer thread and listeners in step; it
     * takes Stopped, Preparing, Playing and Paused here, while ShuffleStatusChanged and
     * LoopStatusChanged are only broadcast and never stored.
     */
    MusicPlayerListener.State state = MusicPlayerListener.State.Stopped;
    /**
     * Display text for messages, built in playLocalFile as the song title, or "title - author"
     * when the author is not empty.
     */
    String title = "";
    boolean keepAwake = false;
    /**
     * Created lazily by getPermissionController and released with its context in onDestroy.
     */
    protected PermissionController permissionController;
    /**
     * Holds the validator while an album-art lookup started by onReady is outstanding; both
     * validation callbacks drop it.
     */
    protected LocalCacheValidator localCacheValidator;
    /**
     * Replaced by every start intent, with null when the extra is missing, and forwarded by
     * openPlayNowActivity.
     */
    private String shareUid;

    @Inject
    NotificationManager mNotificationManager;
    @Inject
    ActivityRuntimeState mActivityRuntimeState;
    @Inject
    BundleHelper mBundleHelper;
    @Inject
    AdHocDownloader mAdHocDownloader;
    @Inject
    ErrorListener mErrorListener;
    @Inject
    PreferencesEndPoint mPreferences;
    @Inject
    Log mLog;
    @Inject
    AudioManager mAudioManager;
    @Inject
    TelephonyState mTelephonyState;
    @Inject
    PictureHelper mPictureHelper;
    @Inject
    ThumbnailCacheManagerProvider mThumbnailCacheManagerProvider;
    @Inject
    PlayableUrlHelper mPlayableUrlHelper;
    @Inject
    OfflineAccessManager mOfflineAccessManager;
    @Inject
    UpdateItemInfoActionFactory mUpdateItemInfoActionFactory;
    @Inject
    NotificationUtils mNotificationUtils;
    @Inject
    Provider<BundleHelper> mBundleHelperProvider;
    @Inject
    WifiManager mWifiManager;
    @Inject
    ToastFactory mToastFactory;
    @Inject
    WifiStatusProvider mWifiStatusProvider;
    @Inject
    PlayNowTaskFactory mPlayNowTaskFactory;
    @Inject
    LocalCacheValidatorFactory mLocalCacheValidatorFactory;
    @Inject
    AuthenticationManager mAuthenticationManager;
    @Inject
    AuthenticationStorage mAuthenticationStorage;
    @Inject
    ThumbnailRetryHash mThumbnailRetryHash;
    @Inject
    FileFactory mFileFactory;
    @Inject
    CastManager mCastManager;

    /**
     * Lazy getter: after onDestroy nulls the field, a later call would create a fresh controller
     * bound to this service.
     */
    protected final PermissionController getPermissionController() {
        if (this.permissionController == null) {
            this.permissionController = new PermissionController(this, this.mLog, this.mErrorListener);
        }

        return this.permissionController;
    }

    /**
     * Dispatches on the intent action; an intent without an action only resets shareUid. Returns
     * START_NOT_STICKY, so the system does not recreate the service on its own after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Read before the action check so that even an action-less intent, such as the restart
            // from onTaskRemoved, replaces the previous value.
            this.shareUid = intent.getStringExtra("share_uid");
            if (action != null) {
                if (action.equals(TOGGLE_PLAYBACK)) {
                    // Notification and media-button style controls: each maps to the same method
                    // the binder exposes, with openActivity true so starting from a stopped state
                    // opens PlayNowActivity.
                    this.togglePlayPause(true);
                } else if (action.equals(PLAY)) {
                    this.play(true);
                } else if (action.equals(PAUSE)) {
                    this.pause();
                } else if (action.equals(SKIP)) {
                    this.skip((PlayNowTask$PlayNowTaskCallback) null, true);
                } else if (action.equals(STOP)) {
                    this.stop(true);
                } else if (action.equals(STOP_IF_PAUSED)) {
                    // Only a paused player is stopped; in any other state this intent does nothing
                    // at all.
                    if (this.state == MusicPlayerListener.State.Paused) {
                        this.stop(true);
                        this.mPreferences.putInt("MiniMusicPlayerFragment", 0);
                    }
                } else if (action.equals(REWIND)) {
                    this.rewind(true);
                } else {
                    if (action.equals(ADD_TO_PLAY_NOW_QUEUE)) {
                        // Playing, Paused and Stopped are accepted, so only a request arriving
                        // during Preparing is dropped. The same gate guards PLAY_SONG_BY_HASHCODE,
                        // PLAY_THIS_SONG_ONLY, playSong and playItem.
                        if (this.state == MusicPlayerListener.State.Playing || this.state == MusicPlayerListener.State.Paused ||
                                this.state == MusicPlayerListener.State.Stopped) {
                            this.requestAudioFocus();
                            final SongDescriptionItem songDescriptionItem = (SongDescriptionItem) intent
                                    .getExtras().getSerializable("songDescriptionItem");
                            // The added item is started only if nothing is playing when the
                            // response arrives, so adding to the queue while a song plays does not
                            // interrupt it. The toast and PlayNowActivity follow on every success,
                            // whatever the response held.
                            AbstractGuiCallback<Object> playNowCallback = new AbstractGuiCallback<Object>() {

                                @Override
                                public void onSuccess(Object response) {
                                    if (response != null && response instanceof List) {
                                        List<?> array = (List<?>) response;
                                        if (!array.isEmpty() && array.get(0) instanceof PlayNowDescriptionItem) {
                                            PlayNowDescriptionItem playNowItem = (PlayNowDescriptionItem) array
                                                    .get(0);
                                            if (MusicService.this.state == MusicPlayerListener.State.Paused
                                                    || MusicService.this.state == MusicPlayerListener.State.Stopped) {
                                                MusicService.this.startPlayNow(playNowItem);
                                            }
                                        }
                                    }

                                    // Toast text uses the same form as the title field, e.g.
                                    // "Intro - Band", or just "Intro" when the author is empty.
                                    String name = songDescriptionItem.getDisplayedTitle();
                                    if (!TextUtils.isEmpty(songDescriptionItem.getAuthor())) {
                                        name = name + " - " + songDescriptionItem.getAuthor();
                                    }

                                    MusicService.this.mToastFactory
                                            .makeToast(MusicService.this.getString(R.string.am, name), 0).show();
                                    MusicService.this.openPlayNowActivity();
                                }

                                @Override
                                public boolean onError(Exception exception) {
                                    return true;
                                }
                            };
                            this.cancelPendingTask();
                            // Mode 2 receives the song item to add.
                            this.currentTask = this.mPlayNowTaskFactory.create(playNowCallback, 2);
                            this.currentTask.execute(new Object[]{songDescriptionItem});
                        }
                    } else if (action.equals(PLAY_SONG_BY_HASHCODE)) {
                        if (this.state == MusicPlayerListener.State.Playing || this.state == MusicPlayerListener.State.Paused
                                || this.state == MusicPlayerListener.State.Stopped) {
                            this.requestAudioFocus();
                            // The hash code travels as a string extra and is passed to the task
                            // unparsed, under mode 11.
                            final String hashCode = intent.getExtras().getString("playNowHashCode");
                            AbstractGuiCallback<Object> playNowCallback = new AbstractGuiCallback<Object>() {

                                @Override
                                public void onSuccess(Object response) {
                                    if (response != null && response instanceof List) {
                                        List<?> array = (List<?>) response;
                                        if (!array.isEmpty() && array.get(0) instanceof PlayNowDescriptionItem) {
                                            PlayNowDescriptionItem playNowItem = (PlayNowDescriptionItem) array
                                                    .get(0);
                                            // Unlike ADD_TO_PLAY_NOW_QUEUE, the returned item
                                            // starts even if another song is playing.
                                            MusicService.this.startPlayNow(playNowItem);
                                        }
                                    }

                                    MusicService.this.openPlayNowActivity();
                                }

                                @Override
                                public boolean onError(Exception exception) {
                                    return true;
                                }
                            };
                            this.cancelPendingTask();
                            this.currentTask = this.mPlayNowTaskFactory.create(playNowCallback, 11);
                            this.currentTask.execute(new Object[]{hashCode});
                        }
                    } else if (action.equals(PLAY_THIS_SONG_ONLY)) {
                        if (this.state == MusicPlayerListener.State.Playing || this.state == MusicPlayerListener.State.Paused
                                || this.state == MusicPlayerListener.State.Stopped) {
                            this.requestAudioFocus();
                            final SongDescriptionItem currentSongDescription = (SongDescriptionItem) intent.getExtras()
                                    .getSerializable("songDescriptionItem");
                            AbstractGuiCallback<Object> playNowCallback = new AbstractGuiCallback<Object>() {

                                @Override
                                public void onSuccess(Object response) {
                                    if (response != null && response instanceof List) {
                                        List<?> array = (List<?>) response;
                                        if (!array.isEmpty() && array.get(0) instanceof PlayNowDescriptionItem) {
                                            PlayNowDescriptionItem playNowItem = (PlayNowDescriptionItem) array
                                                    .get(0);
                                            MusicService.this.startPlayNow(playNowItem);
                                        }
                                    }

                                    MusicService.this.openPlayNowActivity();
                                }

                                @Override
                                public boolean onError(Exception exception) {
                                    return true;
                                }
                            };
                            this.cancelPendingTask();
                            // Mode 4 receives the one song; its first returned item replaces
                            // whatever is playing.
                            this.currentTask = this.mPlayNowTaskFactory.create(playNowCallback, 4);
                            this.currentTask.execute(new Object[]{currentSongDescription});
                        }
                    } else if (action.equals(REMOVE_SONG_ITEMS)) {
                        // Not gated by state, so removal runs even during Preparing. The hash
                        // codes are compared against the song of nowPlaying once the task reports
                        // success with an Integer.
                        final ArrayList<Integer> removeSongItemsHashcodes = intent
                                .getIntegerArrayListExtra("song_items_hashcodes");
                        AbstractGuiCallback<Object> playNowCallback = new AbstractGuiCallback<Object>() {

                            @Override
                            public void onSuccess(Object response) {
                                if (response != null && response instanceof Integer) {
                                    // Zero stands for no current song, so nothing is compared when
                                    // nowPlaying is null; a song whose own hash code is 0 is
                                    // treated the same way.
                                    int nowPlayingHashCode = MusicService.this.nowPlaying != null ?
                                            MusicService.this.nowPlaying.getSongDescriptionItem().hashCode() :
                                            0;
                                    if (nowPlayingHashCode != 0) {
                                        Iterator<Integer> iterator = removeSongItemsHashcodes.iterator();

                                        while (iterator.hasNext()) {
                                            int hashCode = iterator.next().intValue();
                                            // Stops at the first match. stop(false) still releases
                                            // the player and focus when a song is playing or
                                            // paused; the false only keeps an already stopped
                                            // service from calling stopSelf. nowPlaying is cleared
                                            // here as well because stop leaves it untouched in the
                                            // stopped case.
                                            if (hashCode == nowPlayingHashCode) {
                                                MusicService.this.stop(false);
                                                MusicService.this.nowPlaying = null;
                                                break;
                                            }
                                        }
                                    }

                                    Object[] logArgs = new Object[]{String.valueOf(response)};
                                }
                            }

                            @Override
                            public boolean onError(Exception exception) {
                                Object[] logArgs = new Object[]{exception.getMessage()};
                                return true;
                            }
                        };
                        this.cancelPendingTask();
                        // Mode 7 receives the whole list of hash codes.
                        this.currentTask = this.mPlayNowTaskFactory.create(playNowCallback, 7);
                        this.currentTask.execute(new Object[]{removeSongItemsHashcodes});
                    } else if (action.equals(PLAY_QUEUE_FROM_START)) {
                        // Order matters: nowPlaying is cleared first so the queue request carries
                        // no current item, pause only acts while Playing and leaves Paused, and
                        // forcing Stopped makes play take its queue-request branch rather than
                        // simply resuming.
                        this.nowPlaying = null;
                        this.pause();
                        this.setState(MusicPlayerListener.State.Stopped);
                        this.play(true);
                    } else if (action.equals(CONNECTION_LOST)) {
                        // Shown as a toast, or through the notification while foreground.
                        this.showMessage(this.getString(R.string.xy));
                    } else if (action.equals(ACTION_TOGGLE_MEDIA_PLAYER)) {
                        // Hands the current song to the other kind of player. castMode starts
                        // true, so with no player at all a CastMusicPlayer is created; otherwise a
                        // LocalMusicPlayer is replaced by a cast player and any other player by a
                        // local one.
                        String playbackUrl = null;
                        boolean castMode = true;
                        int seekTo = 0;
                        SongDescriptionItem song = null;
                        // Position, path and song are captured before reset and release discard
                        // them. Example: a local player at 42000 ms gives seekTo 42000, which the
                        // new cast player receives as its seek target.
                        if (this.player != null) {
                            this.player.pause();
                            seekTo = this.player.getPosition();
                            playbackUrl = this.player.getSongPath();
                            song = this.player.getSongDescription();
                            castMode = this.player instanceof LocalMusicPlayer;
                            this.player.reset();
                            this.player.release();
                            this.player = null;
                        }

                        // Switches between local playback and casting.
                        if (castMode) {
                            this.player = new CastMusicPlayer(this.mLog, this.mCastManager, this.mPlayableUrlHelper, this);
                        } else {
                            this.player = new LocalMusicPlayer(this.getApplicationContext(), this);
                        }

                        // Playback restarts only when the old player had both a path and a song.
                        // playLocalFile then sees a non-null player, so it resets and reuses the
                        // new one instead of making a LocalMusicPlayer.
                        if (playbackUrl != null && song != null) {
                            this.playLocalFile(playbackUrl, song, seekTo);
                        }
                    }
                }
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder instance is returned to every client.
        return this.binder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Restarts the service shortly after its task was removed.
        Intent restartServiceIntent = new Intent(this.getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(this.getPackageName());
        // Request code 1 with an action-less intent gives a one-shot PendingIntent for a plain
        // start.
        PendingIntent restartServicePendingIntent = PendingIntent
                .getService(this.getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) this.getApplicationContext()
                .getSystemService(ALARM_SERVICE);
        // Fires once, 1000 ms from now on the clock that SystemClock.elapsedRealtime measures; the
        // resulting start intent has no action, so onStartCommand only resets shareUid.
        alarmService.set(3, SystemClock.elapsedRealtime() + 1000L, restartServicePendingIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock is created here but acquired only in playLocalFile.
        this.wifiLock = this.mWifiManager.createWifiLock(1, "music_service_lock");
        // The helper is needed for requestAudioFocus and abandonAudioFocus to do anything; older
        // systems get permanent focus instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            this.audioFocusHelper = new AudioFocusHelper(this.getApplicationContext(), this);
        } else {
            this.audioFocus = AudioFocus.Focused;
        }

        // An OutOfMemoryError leaves the default art null; getDefaultAlbumArt tries the decode
        // again later.
        try {
            this.defaultAlbumArt = BitmapFactory.decodeResource(this.getResources(), R.drawable.bJ);
        } catch (OutOfMemoryError e) {
        }

        this.mediaButtonReceiver = new ComponentName(this, MusicIntentReceiver.class);
        // Created here but not started; the first setState(Playing) starts its thread.
        this.mediaPlayerObserver = new MusicService$MediaPlayerObserver(this);
        // Set before registration so isListening already reports true once the telephony state
        // holds this listener.
        this.listening = true;
        this.mTelephonyState.registerListener(this);
        // All four share request code 0 and differ only in action, which keeps them separate
        // PendingIntents; FLAG_UPDATE_CURRENT refreshes an existing one instead of creating a
        // duplicate.
        this.rewindIntent = PendingIntent.getService(this, 0, (new Intent(REWIND)).setClass(this, MusicService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        this.pauseIntent = PendingIntent.getService(this, 0, (new Intent(PAUSE)).setClass(this, MusicService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        this.playIntent = PendingIntent.getService(this, 0, (new Intent(PLAY)).setClass(this, MusicService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        this.skipIntent = PendingIntent.getService(this, 0, (new Intent(SKIP)).setClass(this, MusicService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The media-button receiver is enabled while the service exists; onDestroy disables it
        // again.
        if (this.mediaButtonReceiver != null) {
            this.getPackageManager()
                    .setComponentEnabledSetting(this.mediaButtonReceiver, 1, 1);
        }
    }

    public final PlayNowDescriptionItem getNowPlaying() {
        return this.nowPlaying;
    }

    /**
     * Three cases by state. Stopped asks the queue for an item with mode 3, the mode skip and
     * loadAndPlay use too. Paused resumes the existing player through applyAudioFocus, which may
     * keep it silent if focus is missing. Playing and Preparing change nothing except the
     * remote-control playback state, which is set in every case.
     */
    private void play(final boolean openActivity) {
        this.requestAudioFocus();
        if (this.state == MusicPlayerListener.State.Stopped) {
            AbstractGuiCallback<Object> playNowCallback = new AbstractGuiCallback<Object>() {

                @Override
                public void onSuccess(Object response) {
                    // Only a List whose first element is a PlayNowDescriptionItem starts playback;
                    // any other response leaves the service stopped, though PlayNowActivity still
                    // opens when requested.
                    if (response != null && response instanceof List) {
                        List<?> array = (List<?>) response;
                        if (!array.isEmpty() && array.get(0) instanceof PlayNowDescriptionItem) {
                            PlayNowDescriptionItem playNowItem = (PlayNowDescriptionItem) array.get(0);
                            MusicService.this.startPlayNow(playNowItem);
                        }
                    }

                    if (openActivity) {
                        MusicService.this.openPlayNowActivity();
                    }

                }

                @Override
                public boolean onError(Exception exception) {
                    return true;
                }
            };
            this.cancelPendingTask();
            this.currentTask = this.mPlayNowTaskFactory.create(playNowCallback, 3);
            // The first request after shuffle was switched on sends only the shuffle flag and
            // clears the pending mark; later ones send the flag and the current item, which is
            // null after a stop.
            if (this.shufflePending) {
                this.currentTask.execute(new Object[]{this.shuffle});
                this.shufflePending = false;
            } else {
                this.currentTask.execute(new Object[]{this.shuffle, this.nowPlaying});
            }
        } else if (this.state == MusicPlayerListener.State.Paused) {
            // State goes to Playing before applyAudioFocus, so the observer thread and listeners
            // see the change while the player is still being started.
            this.setState(MusicPlayerListener.State.Playing);
            this.showForegroundNotification(this.getString(R.string.pl, new Object[]{this.title}));
            this.applyAudioFocus();
        }

        if (this.remoteControl != null) {
            this.remoteControl.setPlaybackState(3);
        }

    }

    /**
     * Only acts while Playing. The state changes before the player pauses, which ends the observer
     * loop. releasePlayer(false) lets the service leave the foreground but keeps the notification
     * and the player, so play can resume from the same position; the Wi-Fi lock is released.
     */
    private void pause() {
        if (this.state == MusicPlayerListener.State.Playing) {
            this.setState(MusicPlayerListener.State.Paused);
            this.player.pause();
            this.releasePlayer(false);
            this.showMessage(this.getString(R.string.pk, new Object[]{this.title}));
        }

        if (this.remoteControl != null) {
            this.remoteControl.setPlaybackState(2);
        }

    }

    /**
     * Ignored unless Playing or Paused, so a seek during Preparing or after a stop is dropped; any
     * exception from the player is swallowed.
     */
    public final void seekTo(int pos) {
        if (this.player != null) {
            try {
                if (this.state == MusicPlayerListener.State.Playing || this.state == MusicPlayerListener.State.Paused) {
                    this.player.seekTo(pos);
                }
            } catch (Exception e) {
                Object[] logArgs = new Object[]{e};
            }
        }

    }

    public final void togglePlayback() {
        this.togglePlayPause(true);
    }

    /**
     * Playing and Preparing lead to pause, which in Preparing only updates the remote-control
     * state; Paused and Stopped lead to play. togglePlayback is the same call with openActivity
     * true.
     */
    public final void togglePlayPause(boolean openActivity) {
        if (this.state != MusicPlayerListener.State.Paused && this.state != MusicPlayerListener.State.Stopped) {
            this.pause();
        } else {
            this.play(openActivity);
        }

    }

    /**
     * Without a Playing or Paused song this behaves like play. Otherwise the queue is asked with
     * mode 10, passing shuffle and the current item, or shuffle alone if a shuffle is pending.
     */
    public final void rewind(boolean openActivity) {
        if (this.state != MusicPlayerListener.State.Playing && this.state != MusicPlayerListener.State.Paused) {
            this.play(openActivity);
        } else {
            this.requestAudioFocus();
            AbstractGuiCallback<Object> playNowCallback = new AbstractGuiCallback<Object>() {

                @Override
                public void onSuccess(Object response) {
                    if (response != null && response instanceof List) {
                        List<?> array = (List<?>) response;
                        if (!array.isEmpty() && array.get(0) instanceof PlayNowDescriptionItem) {
                            PlayNowDescriptionItem playNowItem = (PlayNowDescriptionItem) array.get(0);
                            MusicService.this.startPlayNow(playNowItem);
                        }
                    }

                }

                @Override
                public boolean onError(Exception exception) {
                    // A null exception shows the same message clearNowPlaying uses; errors that
                    // carry an exception are absorbed without a message.
                    if (exception == null) {
                        MusicService.this.showMessage(MusicService.this.getString(R.string.pa));
                    }

                    return true;
                }
            };
            this.cancelPendingTask();
            this.currentTask = this.mPlayNowTaskFactory.create(playNowCallback, 10);
            if (this.shufflePending) {
                this.currentTask.execute(new Object[]{this.shuffle});
                this.shufflePending = false;
            } else {
                this.currentTask.execute(new Object[]{this.shuffle, this.nowPlaying});
            }
        }

    }

    /**
     * Same shape as rewind but with mode 3, the mode play and loadAndPlay also use. The optional
     * callback is told when the request ends, on success and on error alike, so a caller can wait
     * for the skip to finish.
     */
    public final void skip(final PlayNowTask$PlayNowTaskCallback callback, boolean openActivity) {
        if (this.state != MusicPlayerListener.State.Playing && this.state != MusicPlayerListener.State.Paused) {
            this.play(openActivity);
        } else {
            this.requestAudioFocus();
            AbstractGuiCallback<Object> skipCallback = new AbstractGuiCallback<Object>() {

                @Override
                public void onSuccess(Object response) {
                    if (response != null && response instanceof List) {
                        List<?> array = (List<?>) response;
                        if (!array.isEmpty() && array.get(0) instanceof PlayNowDescriptionItem) {
                            PlayNowDescriptionItem playNowItem = (PlayNowDescriptionItem) array.get(0);
                            MusicService.this.startPlayNow(playNowItem);
                        }
                    }

                    if (callback != null) {
                        callback.onTaskFinished();
                    }

                }

                @Override
                public boolean onError(Exception exception) {
                    // A null exception also stops the player with audio focus given up, which ends
                    // in stopSelf.
                    if (exception == null) {
                        MusicService.this.showMessage(MusicService.this.getString(R.string.pa));
                        MusicService.this.stopPlayer();
                    }

                    if (callback != null) {
                        callback.onTaskFinished();
                    }

                    return true;
                }
            };
            this.cancelPendingTask();
            this.currentTask = this.mPlayNowTaskFactory.create(skipCallback, 3);
            if (this.shufflePending) {
                this.currentTask.execute(new Object[]{this.shuffle});
                this.shufflePending = false;
            } else {
                this.currentTask.execute(new Object[]{this.shuffle, this.nowPlaying});
            }
        }

    }

    /**
     * Passes giveUpAudioFocus true, so even an already stopped service runs the full teardown and
     * calls stopSelf.
     */
    public final void stopPlayer() {
        this.stop(true);
    }

    /**
     * With Playing or Paused, or when giveUpAudioFocus is true, everything is torn down in order:
     * state first so the observer loop ends and listeners hear Stopped, then the player and Wi-Fi
     * lock, then audio focus, the remote-control state and nowPlaying, and finally stopSelf. The
     * cancel and preference reset at the end run in every case; stop(false) while already Stopped
     * does only those two.
     */
    final void stop(boolean giveUpAudioFocus) {
        if (this.state == MusicPlayerListener.State.Playing || this.state == MusicPlayerListener.State.Paused
                || giveUpAudioFocus) {
            this.setState(MusicPlayerListener.State.Stopped);
            this.releasePlayer(true);
            this.abandonAudioFocus();
            if (this.remoteControl != null) {
                this.remoteControl.setPlaybackState(1);
            }

            this.nowPlaying = null;
            this.stopSelf();
        }

        this.mNotificationManager.cancel(NOTIFICATION_ID);
        this.mPreferences.putInt("MiniMusicPlayerFragment", 0);
    }

    /**
     * isStopped true removes the foreground notification and discards the player; false keeps both
     * so a paused song can resume. Example: pause passes false, stop and onDestroy pass true. The
     * Wi-Fi lock is released either way.
     */
    private void releasePlayer(boolean isStopped) {
        this.stopForeground(isStopped);
        if (isStopped && this.player != null) {
            this.player.reset();
            this.player.release();
            this.player = null;
        }

        if (this.wifiLock.isHeld()) {
            this.wifiLock.release();
        }

    }

    /**
     * Only a release reported by the helper moves the state to NoFocusNoDuck; if abandonFocus
     * returns false, Focused is kept.
     */
    final void abandonAudioFocus() {
        if (this.audioFocus == AudioFocus.Focused && this.audioFocusHelper != null &&
                this.audioFocusHelper.abandonFocus()) {
            this.audioFocus = AudioFocus.NoFocusNoDuck;
        }

    }

    /**
     * Needs a non-null player. NoFocusNoDuck pauses a playing player and records Paused.
     * NoFocusCanDuck lowers the volume to 0.1 on both channels and Focused restores 1.0; in both
     * cases a player that is not already playing is started and Playing is recorded. Example: a
     * phone call leads to onLostAudioFocus(false), which lands in the first branch.
     */
    private void applyAudioFocus() {
        if (this.audioFocus == AudioFocus.NoFocusNoDuck) {
            if (this.player.isPlaying()) {
                this.player.pause();
                this.setState(MusicPlayerListener.State.Paused);
            }
        } else {
            if (this.audioFocus == AudioFocus.NoFocusCanDuck) {
                this.player.setVolume(0.1F, 0.1F);
            } else {
                this.player.setVolume(1.0F, 1.0F);
            }

            if (this.player.isPlaying()) {
                return;
            }

            this.player.start();
            this.setState(MusicPlayerListener.State.Playing);
        }

    }

    @Override
    public void onDestroy() {
        // State is set before the listeners are cleared so they still receive Stopped, and the
        // observer loop is told to end before the player goes away.
        this.setState(MusicPlayerListener.State.Stopped);
        this.releasePlayer(true);
        this.abandonAudioFocus();
        if (this.mediaButtonReceiver != null) {
            this.getPackageManager().setComponentEnabledSetting(this.mediaButtonReceiver, 2, 1);
        }

        this.listeners.clear();
        this.listening = false;
        this.mTelephonyState.unregisterListener(this);
        if (this.permissionController != null) {
            this.permissionController.clearContext();
            this.permissionController = null;
        }

        // With the provider gone, requestThumbnail skips any request that arrives after
        // destruction.
        this.mThumbnailCacheManagerProvider = null;
        super.onDestroy();
    }

    /**
     * Asks the queue with mode 6, passing the play-now item and the updated song; startPlayNow
     * calls this when the open permission after an item update is NOT_PERMITTED. The result starts
     * only if nothing is playing by then.
     */
    final void playSong(PlayNowDescriptionItem currentPlayNowDescriptionItem,
            SongDescriptionItem currentSongDescription) {
        if (this.state == MusicPlayerListener.State.Playing || this.state == MusicPlayerListener.State.Paused
                || this.state == MusicPlayerListener.State.Stopped) {
            this.requestAudioFocus();
            AbstractGuiCallback<Object> playNowCallback = new AbstractGuiCallback<Object>() {

                @Override
                public void onSuccess(Object response) {
                    if (response != null && response instanceof List) {
                        List<?> array = (List<?>) response;
                        if (!array.isEmpty() && array.get(0) instanceof PlayNowDescriptionItem) {
                            PlayNowDescriptionItem playNowItem = (PlayNowDescriptionItem) array.get(0);
                            if (MusicService.this.state == MusicPlayerListener.State.Paused
                                    || MusicService.this.state == MusicPlayerListener.State.Stopped) {
                                MusicService.this.startPlayNow(playNowItem);
                            }
                        }
                    }
                }

                @Override
                public boolean onError(Exception exception) {
                    return true;
                }
            };
            this.cancelPendingTask();
            this.currentTask = this.mPlayNowTaskFactory.create(playNowCallback, 6);
            this.currentTask
                    .execute(new Object[]{currentPlayNowDescriptionItem, currentSongDescription});
        }

    }

    /**
     * The single place state changes. Every switch to Playing calls start again, which spawns a
     * fresh observer thread; the previous one ends on its next loop because it is no longer the
     * stored worker. Any other state clears the running flag. Listeners are told after the
     * observer has been switched.
     */
    private void setState(MusicPlayerListener.State state) {
        this.state = state;
        if (this.state == MusicPlayerListener.State.Playing) {
            this.mediaPlayerObserver.start();
        } else {
            this.mediaPlayerObserver.stop();
        }

        this.notifyStateChanged(state);
    }

    /**
     * Also used directly for ShuffleStatusChanged and LoopStatusChanged, which are broadcast
     * without being stored in state.
     */
    private void notifyStateChanged(MusicPlayerListener.State state) {
        synchronized (this.listeners) {
            Iterator<MusicPlayerListener> iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                MusicPlayerListener listener = iterator.next();
                listener.onStateChanged(state);
            }

        }
    }

    /**
     * The flag stays in force for later playback ends and error recoveries, not just this item.
     */
    public final void playItemWithFlag(PlayNowDescriptionItem item, boolean playNowReadyFlag) {
        this.playNowReady = playNowReadyFlag;
        this.playItem(item);
    }

    /**
     * Starts the given item directly, without a queue request; dropped during Preparing.
     */
    public final void playItem(PlayNowDescriptionItem item) {
        if (this.state == MusicPlayerListener.State.Playing || this.state == MusicPlayerListener.State.Paused
                || this.state == MusicPlayerListener.State.Stopped) {
            this.requestAudioFocus();
            this.startPlayNow(item);
        }

    }

    /**
     * Nothing changes unless the helper grants focus, so a ducked state stays NoFocusCanDuck when
     * the request fails.
     */
    final void requestAudioFocus() {
        if (this.audioFocus != AudioFocus.Focused && this.audioFocusHelper != null
                && this.audioFocusHelper.requestFocus()) {
            this.audioFocus = AudioFocus.Focused;
        }

    }

    /**
     * Returns true only for items whose offline state is DOWNLOADED, after handing the offline
     * manager's local path to playLocalFile with no seek.
     */
    private boolean playIfDownloaded(SongDescriptionItem songDescriptionItem) {
        boolean retval = false;
        if (songDescriptionItem != null && songDescriptionItem.getOfflineAccessState() ==
                DescriptionItem.OfflineAccessItemState.DOWNLOADED) {
            String path = this.mOfflineAccessManager.getLocalPath(songDescriptionItem);
            this.playLocalFile(path, songDescriptionItem, 0);
            retval = true;
        }

        return retval;
    }

    /**
     * Common end point of every playback path: cached file, offline copy, download, stream URL or
     * player switch. A null path does nothing. A missing player is created as a LocalMusicPlayer,
     * an existing one of either kind is reset and reused, and the source is set with the seek
     * target.
     */
    private void playLocalFile(String path, SongDescriptionItem songDescriptionItem, int seekTarget) {
        try {
            if (path != null) {
                if (this.player == null) {
                    this.player = new LocalMusicPlayer(this.getApplicationContext(), this);
                } else {
                    this.player.reset();
                }

                this.player.setSource(path, songDescriptionItem, seekTarget);
                this.title = songDescriptionItem.getDisplayedTitle();
                if (!TextUtils.isEmpty(songDescriptionItem.getAuthor())) {
                    this.title = this.title + " - " + songDescriptionItem.getAuthor();
                }

                // Preparing blocks the queue-driven start actions until onReady moves to Playing.
                this.setState(MusicPlayerListener.State.Preparing);
                this.showForegroundNotification(this.getString(R.string.pj, new Object[]{this.title}));
                // The media-button receiver is registered on every call, while the remote-control
                // client is built and registered once and reused afterwards.
                MediaButtonHelper
                        .registerMediaButtonEventReceiver(this.mAudioManager, this.mediaButtonReceiver);
                if (this.remoteControl == null) {
                    Intent mediaButtonIntent = new Intent("android.intent.action.MEDIA_BUTTON");
                    mediaButtonIntent.setComponent(this.mediaButtonReceiver);
                    this.remoteControl = new RemoteControlClientCompat(PendingIntent
                            .getBroadcast(this, 0, mediaButtonIntent, 0));
                    RemoteControlHelper
                            .registerRemoteControlClient(this.mAudioManager, this.remoteControl);
                }

                // The same playback-state value play reports is set here, before preparation
                // completes.
                this.remoteControl.setPlaybackState(3);
                this.remoteControl.setTransportControlFlags(181);
                // Metadata is written only while nowPlaying is set. The length string is parsed as
                // a long, and anything non-numeric leaves 0. The artwork is reset to null until
                // setAlbumArt supplies the new bitmap.
                if (this.nowPlaying != null) {
                    long duration = 0L;

                    try {
                        duration = Long.parseLong(songDescriptionItem.getLenghtTime());
                    } catch (Exception e) {
                    }

                    this.remoteControl.editMetadata(true)
                            .putString(2, songDescriptionItem.getAuthor())
                            .putString(1, songDescriptionItem.getCollectionName())
                            .putString(7, songDescriptionItem.getDisplayedTitle())
                            .putLong(9, duration)
                            .putBitmap(100, (Bitmap) null)
                            .apply();
                }

                // prepare is the last player call; starting the sound is left to onReady, which
                // moves to Playing and calls applyAudioFocus.
                this.player.prepare();
                // keepAwake true holds the Wi-Fi lock during playback; otherwise a lock left from
                // an earlier song is released.
                if (this.keepAwake) {
                    this.wifiLock.acquire();
                } else if (this.wifiLock.isHeld()) {
                    this.wifiLock.release();
                }
            }
        } catch (IllegalStateException e) {
        } catch (IOException e) {
        }

    }

    /**
     * Entry point for a resolved queue item; items without a song are ignored. The item becomes
     * nowPlaying, the state drops to Stopped, which ends the observer, and the service leaves the
     * foreground while keeping the old player for reuse. The permission check then chooses between
     * resolving a playable path through the thumbnail cache and updating the item first.
     */
    private void startPlayNow(final PlayNowDescriptionItem item) {
        if (item != null && item.getSongDescriptionItem() != null) {
            this.nowPlaying = item;
            SongDescriptionItem songDescriptionItem = this.nowPlaying.getSongDescriptionItem();
            Object[] logArgs = new Object[]{songDescriptionItem.getTitle(), songDescriptionItem.getAuthor(),
                    songDescriptionItem.getCollectionName(), songDescriptionItem.getLenghtTime()};
            this.setState(MusicPlayerListener.State.Stopped);
            this.releasePlayer(false);
            // Any result other than NOT_TRANSCODED goes straight to a tagged GET request, which
            // thumbnailListener turns into playback.
            if (this.getPermissionController()
                    .checkOpenPermission(songDescriptionItem, 1)
                    != PermissionController.PermissionType.NOT_TRANSCODED) {
                this.requestThumbnail(songDescriptionItem,
                        ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode.GET, this.thumbnailListener);
            } else {
                // Receives the outcome of the item update and chooses how to continue.
                FileActionListener playItemTranscodingListener = new FileActionListener() {

                    @Override
                    public boolean shouldConfirm(FileAction action) {
                        return false;
                    }

                    @Override
                    public boolean onInput(FileAction action, String value) {
                        return false;
                    }

                    @Override
                    public void onProgress(FileAction action, long progress, long size) {
                    }

                    @Override
                    public boolean onResult(FileAction action, Object result) {
                        // Only results with action id 7 are handled, and only when the updated
                        // item is a song.
                        if (action.getActionId() == 7) {
                            DescriptionItem afterItem = ((UpdateItemInfoAction.UpdateAction) action).getDescriptionItem();
                            if (afterItem instanceof SongDescriptionItem) {
                                // NOT_PERMITTED goes through a mode 6 queue request with the
                                // updated song; any other result, if playNowReady is set, asks the
                                // queue again through loadAndPlay.
                                if (MusicService.this.getPermissionController().checkOpenPermission(afterItem,
                                        1) == PermissionController.PermissionType.NOT_PERMITTED) {
                                    MusicService.this.playSong(item, (SongDescriptionItem) afterItem);
                                } else if (MusicService.this.playNowReady) {
                                    MusicService.this.requestAudioFocus();
                                    MusicService.this.loadAndPlay(false);
                                }
                            }
                        }

                        return false;
                    }
                };
                SongDescriptionItem songDescriptionItem1 = item.getSongDescriptionItem();
                UpdateItemInfoAction action = this.mUpdateItemInfoActionFactory
                        .create(this.getApplicationContext(), songDescriptionItem1, R.id.dy);
                // The preview bundle is built for the song with its file type and passed to the
                // update action together with the listener above.
                Bundle bundle = this.mBundleHelperProvider.get().buildPreviewBundle(songDescriptionItem1, 1, false,
                        songDescriptionItem1.getFileType());
                action.execute(bundle, playItemTranscodingListener);
            }

        }
    }

    private void requestThumbnail(SongDescriptionItem songDescriptionItem,
            ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode valueRequestMode,
            ThumbnailCacheManager.OnLoadResponseListener listener) {
        // The provider is null after onDestroy, and songs without a content token have nothing to
        // look up; both cases return without a request.
        if (songDescriptionItem.getContentToken() != null && this.mThumbnailCacheManagerProvider != null) {
            // The manager comes first: a value request maps its key with the manager's key mapper.
            ThumbnailCacheManager manager = this.mThumbnailCacheManagerProvider.getThumbnailCacheManager();
            ThumbnailCacheManagerImpl.ValueLoadRequest loadRequest = new ThumbnailCacheManagerImpl.ValueLoadRequest(
                    songDescriptionItem.getContentToken(), ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType.SONG,
                    valueRequestMode != null ? valueRequestMode : ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode.GET, null, listener);
            // Only requests that carry the song as tag lead to playback in the listener. A null mode
            // is a GET that carries no tag, so its response reaches the listener's logging branch.
            if (valueRequestMode != null) {
                loadRequest.setTag(songDescriptionItem);
            }

            // The response comes back to the given listener through onValueLoaded or onLoadFailed.
            manager.loadAsync(loadRequest);
        }

    }

    /**
     * Turns a song lookup into playback. A tagged request that fails, or returns a path whose file
     * is missing, falls back in order: MIDI songs are downloaded ad hoc and played by
     * songCallback, downloaded offline copies are played from disk, and everything else streams
     * from a URL built from the content token.
     */
    private ThumbnailCacheManager.OnLoadResponseListener thumbnailListener = new ThumbnailCacheManager.OnLoadResponseListener() {

        @Override
        public void onLoadFailed(ThumbnailCacheManager.LoadRequest loadRequest, Throwable throwable) {
            if (loadRequest instanceof ThumbnailCacheManagerImpl.ValueLoadRequest &&
                    loadRequest.getTag() instanceof SongDescriptionItem) {
                SongDescriptionItem songDescriptionItem = (SongDescriptionItem) loadRequest.getTag();
                boolean restoring = false;
                // Matched case-sensitively on the extension, so "mid" or "midi" qualifies but
                // "MID" does not.
                if (songDescriptionItem != null && ("mid".equals(songDescriptionItem.getExtension()) ||
                        "midi".equals(songDescriptionItem.getExtension()))) {
                    Bundle bundle = MusicService.this.mBundleHelper.buildDownloadBundle(songDescriptionItem);
                    bundle.putSerializable("songDescriptionItem", songDescriptionItem);
                    MusicService.this.mAdHocDownloader.download(bundle, MusicService.this.songCallback);
                    restoring = true;
                }

                // playIfDownloaded only runs when no MIDI download started, and it plays the
                // offline copy itself when it returns true.
                if (!restoring && !MusicService.this.playIfDownloaded(songDescriptionItem)) {
                    // The stream URL is built from the content token and played from the start.
                    String mp3Path = MusicService.this.mPlayableUrlHelper.buildMp3Url(songDescriptionItem.getContentToken());
                    MusicService.this.playLocalFile(mp3Path, songDescriptionItem, 0);
                    // Sent with a null mode, without a tag, so its response cannot start a second
                    // playback.
                    MusicService.this.requestThumbnail(songDescriptionItem,
                            null, this);
                }
            } else {
                Object[] responseData = new Object[]{loadRequest.getKey(), loadRequest.getTag()};
            }

        }

        @Override
        public Drawable processDrawable(Drawable thumbImage, ThumbnailCacheManager.LoadRequest loadRequest) {
            return thumbImage;
        }

        @Override
        public void onDrawableLoaded(ThumbnailCacheManager.LoadRequest loadRequest, Drawable thumbImage) {
        }

        // A non-null path for a tagged request is played directly if the file exists; otherwise
        // the same fallback as onLoadFailed runs.
        @Override
        public void onValueLoaded(ThumbnailCacheManager.LoadRequest loadRequest, String thumbpath) {
            if (thumbpath != null && loadRequest.getTag() instanceof SongDescriptionItem) {
                SongDescriptionItem songDescriptionItem = (SongDescriptionItem) loadRequest.getTag();
                File f = MusicService.this.mFileFactory.create(thumbpath);
                if (f.exists()) {
                    Object[] responseData = new Object[]{loadRequest.getKey(), thumbpath};
                    MusicService.this.playLocalFile(thumbpath, songDescriptionItem, 0);
                } else {
                    boolean restoring = false;
                    if (songDescriptionItem != null && ("mid".equals(songDescriptionItem.getExtension()) ||
                            "midi".equals(songDescriptionItem.getExtension()))) {
                        Bundle bundle = MusicService.this.mBundleHelper.buildDownloadBundle(songDescriptionItem);
                        bundle.putSerializable("songDescriptionItem", songDescriptionItem);
                        MusicService.this.mAdHocDownloader.download(bundle, MusicService.this.songCallback);
                        restoring = true;
                    }

                    if (!restoring && !MusicService.this.playIfDownloaded(songDescriptionItem)) {
                        String mp3Path = MusicService.this.mPlayableUrlHelper.buildMp3Url(songDescriptionItem.getContentToken());
                        MusicService.this.playLocalFile(mp3Path, songDescriptionItem, 0);
                        MusicService.this.requestThumbnail(songDescriptionItem,
                                null, this);
                    }
                }
            } else {
                Object[] responseData = new Object[]{loadRequest.getKey(), thumbpath};
            }

        }
    };


    /**
     * A finished song goes to handlePlaybackEnd without the error flag.
     */
    @Override
    public final void onPlaybackCompleted() {
        this.handlePlaybackEnd(false);
    }

    /**
     * pauseFlag marks the error path. With playNowReady the queue is asked for another item, and
     * pauseFlag decides whether audio focus is given up if that request fails. Without it
     * nowPlaying is cleared without a message, and focus is given up at once on the error path.
     * Example: a normal completion keeps focus for the next song.
     */
    private void handlePlaybackEnd(boolean pauseFlag) {
        this.setState(MusicPlayerListener.State.Stopped);
        if (this.playNowReady) {
            this.loadAndPlay(pauseFlag);
        } else {
            this.clearNowPlaying(false);
            if (pauseFlag) {
                this.abandonAudioFocus();
            }
        }

    }

    /**
     * Reports a final progress in which position equals duration, then clears nowPlaying;
     * showMessage adds a user message. With a player, getTotalDuration gives both values. Without
     * one, the song's length string is parsed, e.g. "215000" sends 215000 for both, while an
     * unparsable length keeps the -1 sentinel and skips the report.
     */
    final void clearNowPlaying(boolean showMessage) {
        if (this.nowPlaying != null) {
            if (showMessage) {
                this.showMessage(this.getString(R.string.pa));
            }

            Iterator<MusicPlayerListener> iterator;
            MusicPlayerListener listener;
            if (this.player != null) {
                synchronized (this.listeners) {
                    iterator = this.listeners.iterator();

                    while (iterator.hasNext()) {
                        listener = iterator.next();
                        listener.onProgress(this.nowPlaying, this.getTotalDuration(), this.getTotalDuration());
                    }
                }
            } else if (this.nowPlaying != null) {
                int totalDuration = -1;
                if (this.nowPlaying.getSongDescriptionItem() != null) {
                    String timeString = this.nowPlaying.getSongDescriptionItem().getLenghtTime();

                    try {
                        totalDuration = Integer.parseInt(timeString);
                    } catch (Exception e) {
                    }
                }

                if (totalDuration != -1) {
                    synchronized (this.listeners) {
                        iterator = this.listeners.iterator();

                        while (iterator.hasNext()) {
                            listener = iterator.next();
                            listener.onProgress(this.nowPlaying, totalDuration, totalDuration);
                        }
                    }
                }
            }

            this.nowPlaying = null;
        }

    }

    /**
     * With loop on and a current item, the same item is replayed directly. Otherwise the queue is
     * asked with mode 3. On failure nowPlaying is cleared with a message, and audio focus is given
     * up only when pauseOnFail is set.
     */
    protected final void loadAndPlay(final boolean pauseOnFail) {
        if (this.loop && this.nowPlaying != null) {
            this.playItem(this.nowPlaying);
        } else {
            AbstractGuiCallback<Object> callback = new AbstractGuiCallback<Object>() {

                @Override
                public void onSuccess(Object response) {
                    if (response != null && response instanceof List) {
                        List<?> array = (List<?>) response;
                        if (!array.isEmpty() && array.get(0) instanceof PlayNowDescriptionItem) {
                            PlayNowDescriptionItem playNowItem = (PlayNowDescriptionItem) array.get(0);
                            MusicService.this.startPlayNow(playNowItem);
                        }
                    }

                }

                @Override
                public boolean onError(Exception exception) {
                    MusicService.this.clearNowPlaying(true);
                    if (pauseOnFail) {
                        MusicService.this.abandonAudioFocus();
                    }

                    return true;
                }
            };
            this.cancelPendingTask();
            this.currentTask = this.mPlayNowTaskFactory.create(callback, 3);
            if (this.shufflePending) {
                this.currentTask.execute(new Object[]{this.shuffle});
                this.shufflePending = false;
            } else {
                this.currentTask.execute(new Object[]{this.shuffle, this.nowPlaying});
            }
        }

    }

    /**
     * Called once the player is prepared. applyAudioFocus may pause straight away if focus is
     * missing, leaving the state Paused right after Playing was announced.
     */
    @Override
    public final void onReady() {
        this.setState(MusicPlayerListener.State.Playing);
        this.showMessage(this.getString(R.string.pl, new Object[]{this.title}));
        this.applyAudioFocus();
        if (this.nowPlaying != null) {
            SongDescriptionItem item = this.nowPlaying.getSongDescriptionItem();
            // Album art is looked up by a placeholder item whose file name is the hash of the art
            // path, e.g. "-1234567" as text. The art path itself is passed as callback data and
            // comes back as the response in onValidationCompleted or onValidationFailed.
            this.localCacheValidator = this.mLocalCacheValidatorFactory.create(this, -1);
            SongDescriptionItem songItem = new SongDescriptionItem();
            String albumArtPath = item.getAlbumArtPath();
            if (albumArtPath != null) {
                songItem.setFileName(String.valueOf(albumArtPath.hashCode()));
            }

            // The content token mirrors the file name.
            songItem.setContentToken(songItem.getFileName());
            songItem.setAlbumArtPath(albumArtPath);
            // The art path is stored before validateItem so the callbacks receive it as their
            // response.
            this.localCacheValidator.setCallbackData(albumArtPath);
            this.localCacheValidator.validateItem(songItem, ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType.IMAGE);
        }

    }

    /**
     * In the foreground the whole notification is rebuilt and reposted; the text only reaches it
     * as the ticker on systems below Lollipop. Outside the foreground a non-empty text becomes a
     * toast, so showMessage(null) is a pure notification refresh. A RuntimeException from notify
     * is swallowed.
     */
    final void showMessage(String text) {
        if (this.foreground) {
            Notification notification = this.buildNotification(text);
            if (notification != null) {
                try {
                    this.mNotificationManager.notify(NOTIFICATION_ID, notification);
                    Object[] logArgs = new Object[]{text};
                } catch (RuntimeException e) {
                }
            }
        } else if (!TextUtils.isEmpty(text)) {
            this.mToastFactory.makeToast(text, 0).show();
        }

    }

    /**
     * Does nothing outside the foreground. startForeground with the shared id both promotes the
     * service and replaces the visible notification; an IllegalStateException from it is
     * swallowed.
     */
    final void showForegroundNotification(String text) {
        if (this.foreground) {
            try {
                Notification notification = this.buildNotification(text);
                if (notification != null) {
                    this.startForeground(NOTIFICATION_ID, notification);
                    Object[] logArgs = new Object[]{text};
                }
            } catch (IllegalStateException e) {
            }
        }

    }

    /**
     * Tapping the notification opens PlayNowActivity with showPlayer. From Lollipop a MediaStyle
     * notification is built with three actions; older systems get the custom RemoteViews layouts
     * instead.
     */
    private Notification buildNotification(String ticker) {
        PendingIntent resultPendingIntent = null;
        Notification notification = null;
        Intent resultIntent = new Intent(this.getApplicationContext(), PlayNowActivity.class);
        resultIntent.putExtra("showPlayer", true);
        resultPendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (resultPendingIntent == null) {
            return notification;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                boolean playPauseVisible = false;
                android.support.v7.app.NotificationCompat.MediaStyle style = new android.support.v7.app.NotificationCompat.MediaStyle();
                // Indices 0, 1 and 2 name the three actions in the order they are added below:
                // rewind, play or pause, and skip.
                style.setShowActionsInCompactView(new int[]{0, 1, 2});
                // Drives both the pause-versus-play button and whether the notification is
                // ongoing, so a paused notification can be swiped away, which sends STOP through
                // the delete intent.
                playPauseVisible = this.state == MusicPlayerListener.State.Playing;
                NotificationCompat.Builder builder = (new android.support.v7.app.NotificationCompat.Builder(this))
                        .setCategory("service")
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setOngoing(playPauseVisible).setShowWhen(false)
                        .setSmallIcon(R.drawable.cm)
                        .setStyle(style)
                        .setContentIntent(resultPendingIntent)
                        .setDeleteIntent(PendingIntent.getService(this, 0,
                                (new Intent(STOP)).setClass(this, MusicService.class), 0));
                builder.addAction(createAction(R.drawable.o,
                        getString(R.string.nk), this.rewindIntent))
                        .addAction(playPauseVisible ? createAction(R.drawable.m,
                                getString(R.string.ni), this.pauseIntent) : createAction(R.drawable.n,
                                getString(R.string.nj), this.playIntent))
                        .addAction(createAction(R.drawable.l,
                                getString(R.string.nh), this.skipIntent));
                boolean albumArtPresent = false;
                if (this.nowPlaying != null) {
                    SongDescriptionItem songDescriptionItem = this.nowPlaying.getSongDescriptionItem();
                    builder.setContentTitle(songDescriptionItem.getTitle())
                            .setContentText(songDescriptionItem.getAuthor())
                            .setSubText(songDescriptionItem.getCollectionName());
                    // Album art is used only if the holder has a bitmap and belongs to the current
                    // song's art path; otherwise the default art is the large icon.
                    if (this.albumArt != null && this.albumArt.getBitmap() != null
                            && this.albumArt.matches(songDescriptionItem.getAlbumArtPath())) {
                        builder.setLargeIcon(this.albumArt.getBitmap());
                        albumArtPresent = true;
                    }
                }

                if (!albumArtPresent) {
                    builder.setLargeIcon(this.getDefaultAlbumArt());
                }

                notification = builder.build();
            } else {
                // Older path: the wrapper carries the ticker text, and the compact RemoteViews
                // layout becomes the content view.
                NotificationFactory.NotificationWrapper wrapper = NotificationFactory.getInstance()
                        .createNotificationWithIcon(this.getApplicationContext(), ticker, System.currentTimeMillis(),
                                2, R.drawable.cm);
                wrapper.getNotification().tickerText = ticker;
                wrapper.getNotification().icon = R.drawable.cm;
                wrapper.getNotification().flags |= 2;
                wrapper.updateContent(this.getApplicationContext(), this.getString(R.string.ax), ticker,
                        resultPendingIntent);
                wrapper.getNotification().contentView = this.buildRemoteViews(false);
                // From Jelly Bean the big layout is attached as well; a missing field or an access
                // error leaves only the compact view.
                if (supportsBigNotifications()) {
                    Notification notification1 = wrapper.getNotification();
                    RemoteViews views = this.buildRemoteViews(true);

                    // bigContentView is set through reflection for older SDKs.
                    try {
                        Field field = Notification.class.getField("bigContentView");

                        try {
                            field.set(notification1, views);
                        } catch (IllegalAccessException e) {
                        }
                    } catch (NoSuchFieldException e) {
                    }
                }

                notification = wrapper.getNotification();
            }

            return notification;
        }
    }

    /**
     * Jelly Bean and later get the expanded notification layout and the larger album-art size in
     * setAlbumArt.
     */
    private static boolean supportsBigNotifications() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Picks one of three layouts: below Honeycomb a plain one without click handlers, otherwise a
     * big or a compact one with them. Text is filled from nowPlaying, the art is the default
     * unless the holder matches the current song, and in Paused an extra text view is filled.
     */
    private RemoteViews buildRemoteViews(boolean big) {
        RemoteViews remoteViews = null;
        boolean doClicks = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            remoteViews = new RemoteViews(this.getPackageName(), R.layout.cr);
        } else if (big) {
            remoteViews = new RemoteViews(this.getPackageName(), R.layout.cq);
            remoteViews.setTextColor(R.id.ee,
                    this.mNotificationUtils.resolveTextColor());
            doClicks = true;
        } else {
            remoteViews = new RemoteViews(this.getPackageName(), R.layout.cp);
            doClicks = true;
        }

        remoteViews.setImageViewBitmap(R.id.gx, this.getDefaultAlbumArt());
        remoteViews.setTextColor(R.id.O, this.mNotificationUtils.resolveTextColor());
        remoteViews.setTextColor(R.id.U, this.mNotificationUtils.resolveTextColor());
        if (this.nowPlaying != null) {
            SongDescriptionItem songDescriptionItem = this.nowPlaying.getSongDescriptionItem();
            remoteViews.setTextViewText(R.id.O, songDescriptionItem.getTitle());
            remoteViews.setTextViewText(R.id.U, songDescriptionItem.getAuthor());
            if (big) {
                remoteViews.setTextViewText(R.id.ee, songDescriptionItem.getCollectionName());
            }

            if (this.state == MusicPlayerListener.State.Paused) {
                remoteViews.setTextViewText(R.id.kF, this.getString(R.string.pk, new Object[]{""}));
            }

            if (this.albumArt != null && this.albumArt.matches(songDescriptionItem.getAlbumArtPath())) {
                remoteViews.setImageViewBitmap(R.id.gx, this.albumArt.getBitmap());
            }

            // The play and pause controls receive opposite visibility values, swapped by whether
            // the state is Playing.
            if (doClicks) {
                if (this.state == MusicPlayerListener.State.Playing) {
                    remoteViews.setViewVisibility(R.id.ju, 8);
                    remoteViews.setViewVisibility(R.id.jt, 0);
                } else {
                    remoteViews.setViewVisibility(R.id.ju, 0);
                    remoteViews.setViewVisibility(R.id.jt, 8);
                }
            }
        }

        if (doClicks) {
            remoteViews.setOnClickPendingIntent(R.id.jv, this.rewindIntent);
            remoteViews.setOnClickPendingIntent(R.id.ju, this.playIntent);
            remoteViews.setOnClickPendingIntent(R.id.jt, this.pauseIntent);
            remoteViews.setOnClickPendingIntent(R.id.jr, this.skipIntent);
            // Both layouts share request code 0 and the STOP intent. buildNotification builds the
            // compact view first, whose FLAG_CANCEL_CURRENT replaces any older PendingIntent; the
            // big view then passes 0 and reuses that fresh one.
            int flags = big ? 0 : PendingIntent.FLAG_CANCEL_CURRENT;

            PendingIntent stopPendingIntent = PendingIntent.getService(this, 0,
                    (new Intent(STOP)).setClass(this, MusicService.class), flags);
            remoteViews.setOnClickPendingIntent(R.id.jq, stopPendingIntent);
        }

        return remoteViews;
    }

    /**
     * Returns true on every path. Loop is switched off first, which also shows its toast. Without
     * any network, the player is released, focus given up and an error dialog shown. With a
     * network and what 1, extra 403 or 404 moves on to another queue item and -1004 refreshes the
     * token when a retry is due; both return early. Extra 401 starts a token refresh but does not
     * return, so the release and handlePlaybackEnd(true) still follow, as for every other error.
     */
    @Override
    public final boolean onPlayerError(int what, int extra) {
        Object[] logArgs = new Object[]{what, extra};
        this.setState(MusicPlayerListener.State.Stopped);
        if (this.loop) {
            this.toggleLoop();
        }

        if (!this.mWifiStatusProvider.isMobileOrWifiConnected()) {
            this.releasePlayer(true);
            this.abandonAudioFocus();
            this.showErrorDialog();
        } else {
            if (what == 1) {
                if (extra == 401) {
                    this.refreshAuthentication();
                } else {
                    if (extra == 403 || extra == 404) {
                        this.loadAndPlay(false);
                        return true;
                    }

                    if (extra == -1004 && this.mAuthenticationStorage.isRetryDue(2)) {
                        this.refreshAuthentication();
                        return true;
                    }
                }
            }

            this.releasePlayer(true);
            this.handlePlaybackEnd(true);
        }

        return true;
    }

    /**
     * For a LocalMusicPlayer this shows the generic playback error dialog; for any other player it
     * opens a warning with the song path and logs the cast failure.
     */
    @Override
    public final void onSourceSet(String songPath) {
        if (this.player instanceof LocalMusicPlayer) {
            this.showErrorDialog();
        } else {
            Intent dialogIntent = new Intent(this.getBaseContext(), WarningActivity.class);
            dialogIntent.putExtra("TITLE_FULL", this.getString(R.string.vr));
            dialogIntent.putExtra("BODY_FULL", this.getString(R.string.co, new Object[]{songPath}));
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GenericExceptionHelper.logException(this.mLog,
                    new Exception("Music cast failed: " + songPath));
            this.startActivity(dialogIntent);
        }

    }

    /**
     * Restores full volume and starts the player only while the state is Playing; a song paused by
     * a focus loss stays paused.
     */
    @Override
    public final void onGainedAudioFocus() {
        Object[] logArgs = new Object[]{this.state, this.nowPlaying};
        this.audioFocus = AudioFocus.Focused;
        if (this.state == MusicPlayerListener.State.Playing) {
            this.applyAudioFocus();
        }

    }

    /**
     * Records whether ducking is allowed and applies it to a playing player. The pause message is
     * shown only when this call moved the state to Paused: Playing plus a non-duck loss gives
     * Paused and a message, a duck keeps Playing at 0.1 volume, and an already paused song shows
     * nothing.
     */
    @Override
    public final void onLostAudioFocus(boolean canDuck) {
        Object[] logArgs = new Object[]{canDuck, this.state, this.nowPlaying};
        MusicPlayerListener.State prevState = this.state;
        this.audioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        if (this.player != null && this.player.isPlaying()) {
            this.applyAudioFocus();
        }

        if (this.nowPlaying != null && this.state == MusicPlayerListener.State.Paused &&
                prevState != MusicPlayerListener.State.Paused) {
            this.showMessage(this.getString(R.string.pk, new Object[]{this.title}));
        }

    }

    /**
     * Runs only when the runtime state reports an alert as active; the dialog starts in a new task
     * because it is launched from a service context.
     */
    private void showErrorDialog() {
        if (this.mActivityRuntimeState.isAlertActive()) {
            Bundle bundle = new Bundle();
            bundle.putInt("TITLE", R.string.vr);
            bundle.putInt("HEAD", R.string.wf);
            bundle.putInt("BODY", R.string.we);
            Intent dialogIntent = new Intent(this.getBaseContext(), WarningActivity.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogIntent.putExtras(bundle);
            GenericExceptionHelper.logObjectException(this.mLog, this);
            this.startActivity(dialogIntent);
        }

    }

    /**
     * Carries the shareUid of the last start intent, which may be null; NEW_TASK is needed to
     * start an activity from the service.
     */
    protected final void openPlayNowActivity() {
        Intent playNowIntent = new Intent(this.getBaseContext(), PlayNowActivity.class);
        playNowIntent.putExtra("showPlayer", true);
        playNowIntent.putExtra("share_uid", this.shareUid);
        playNowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(playNowIntent);
    }

    /**
     * Prefers the player's own duration when it is positive, otherwise the song's length string,
     * otherwise 0. Example: while preparing the player reports 0, so a length of "180000" yields
     * 180000. Expects nowPlaying to be set whenever the player gives no positive duration.
     */
    final int getTotalDuration() {
        int duration;
        // Read once: the observer thread calls this while the main thread may null the field.
        MusicPlayer current = this.player;
        if (current != null) {
            duration = current.getDuration();
            if (duration > 0) {
                return duration;
            }
        }

        duration = 0;
        if (this.nowPlaying.getSongDescriptionItem() != null) {
            String timeString = this.nowPlaying.getSongDescriptionItem().getLenghtTime();
            if (timeString != null) {
                try {
                    duration = Integer.parseInt(timeString);
                } catch (Exception e) {
                }
            }
        }

        return duration;
    }

    /**
     * Flips shuffle, broadcasts ShuffleStatusChanged and shows a toast. Switching it on also marks
     * a shuffle as pending and immediately asks the queue with mode 9 and the current item,
     * starting the first returned item; switching it off sends nothing.
     */
    public final void toggleShuffle() {
        this.shuffle = !this.shuffle;
        this.notifyStateChanged(MusicPlayerListener.State.ShuffleStatusChanged);
        int messageId = this.shuffle ? R.string.pe : R.string.pd;
        this.mToastFactory.makeToast(this.getString(messageId), 0).show();
        if (this.shuffle) {
            this.shufflePending = true;
            AbstractGuiCallback<Object> callback = new AbstractGuiCallback<Object>() {

                @Override
                public void onSuccess(Object response) {
                    if (response != null && response instanceof List) {
                        List<?> array = (List<?>) response;
                        if (!array.isEmpty() && array.get(0) instanceof PlayNowDescriptionItem) {
                            PlayNowDescriptionItem playNowItem = (PlayNowDescriptionItem) array.get(0);
                            MusicService.this.startPlayNow(playNowItem);
                        }
                    }

                }

                @Override
                public boolean onError(Exception exception) {
                    return true;
                }
            };
            this.cancelPendingTask();
            this.currentTask = this.mPlayNowTaskFactory.create(callback, 9);
            this.currentTask.execute(new Object[]{this.nowPlaying});
        }

    }

    /**
     * Only loadAndPlay reads loop; onPlayerError calls this to switch it off after a failure.
     */
    public final void toggleLoop() {
        this.loop = !this.loop;
        this.notifyStateChanged(MusicPlayerListener.State.LoopStatusChanged);
        int messageId = this.loop ? R.string.pc : R.string.pb;
        this.mToastFactory.makeToast(this.getString(messageId), 0).show();
    }

    public final boolean isShuffling() {
        return this.shuffle;
    }

    public final boolean isLooping() {
        return this.loop;
    }

    /**
     * A listener already present is not added twice. Either way, while a song is Playing or Paused
     * with a player, it gets the current progress and track at once; holding the lock keeps the
     * observer from reporting between the two calls.
     */
    public final void addListener(MusicPlayerListener listener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }

            if (this.nowPlaying != null &&
                    (this.state == MusicPlayerListener.State.Playing || this.state == MusicPlayerListener.State.Paused) &&
                    this.player != null) {
                listener.onProgress(this.nowPlaying, this.getTotalDuration(), this.player.queryPosition());
                listener.onTrackChanged(this.nowPlaying);
            }

        }
    }

    /**
     * When the last listener leaves, a service that is not Playing or Preparing stops itself,
     * while one still playing or preparing moves to the foreground after the usual 500 ms delay.
     * Example: a paused song with no remaining listener ends the service.
     */
    public final void removeListener(MusicPlayerListener listener) {
        synchronized (this.listeners) {
            if (this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }

            if (this.listeners.isEmpty()) {
                if (this.state != MusicPlayerListener.State.Playing && this.state != MusicPlayerListener.State.Preparing) {
                    this.stopSelf();
                } else {
                    this.scheduleForegroundUpdate(true);
                }
            }

        }
    }

    /**
     * A call counts as a non-duck focus loss, so playback pauses; onCallEnded does nothing, so the
     * song stays paused.
     */
    @Override
    public final void onCallStarted() {
        this.onLostAudioFocus(false);
    }

    @Override
    public final void onCallEnded() {
    }

    @Override
    public final void onRoamingStarted() {
    }

    @Override
    public final void onRoamingStopped() {
    }

    /**
     * Cancels the stored task only if it has not finished, then always drops the reference.
     */
    private void cancelPendingTask() {
        if (this.currentTask != null) {
            if (this.currentTask.getStatus() != AsyncTask$Status.FINISHED) {
                this.currentTask.cancel(true);
            }

            this.currentTask = null;
        }

    }

    private static NotificationCompat.Action createAction(int icon, String title,
            PendingIntent intent) {
        return new NotificationCompat.Action(icon, title, intent);
    }

    /**
     * Retries the decode when onCreate failed, then hands out the result of Bitmap.createBitmap on
     * the cached default art.
     */
    private Bitmap getDefaultAlbumArt() {
        if (this.defaultAlbumArt == null) {
            try {
                this.defaultAlbumArt = BitmapFactory.decodeResource(this.getResources(), R.drawable.bJ);
            } catch (OutOfMemoryError e) {
            }
        }

        return Bitmap.createBitmap(this.defaultAlbumArt);
    }

    /**
     * The response is the art path set as callback data in onReady, and the validated item's local
     * file path is the cached image.
     */
    @Override
    public final void onValidationCompleted(int requestType, DescriptionItem item, Object response) {
        String albumArtPath = (String) response;
        this.setAlbumArt(albumArtPath, item.getLocalFilePath());
        this.localCacheValidator = null;
    }

    /**
     * Applies art only if it still belongs to the current song, so a result arriving after a track
     * change is dropped. The old holder is recycled before anything new is decoded. The image is
     * decoded at the notification size for the system, the larger one from Jelly Bean; if decoding
     * fails the field stays null and the default art is shown.
     */
    private void setAlbumArt(String path, String localPath) {
        if (this.nowPlaying != null && path.equals(this.nowPlaying.getSongDescriptionItem().getAlbumArtPath())) {
            if (this.albumArt != null) {
                this.albumArt.recycle();
                this.albumArt = null;
            }

            if (!TextUtils.isEmpty(localPath)) {
                int dimensionId = R.dimen.m;
                if (supportsBigNotifications()) {
                    dimensionId = R.dimen.n;
                }

                int reqWidth = this.getResources().getDimensionPixelSize(dimensionId);
                Bitmap albumArtBitmap = this.mPictureHelper
                        .decodeFile(localPath, reqWidth, reqWidth, true);
                if (albumArtBitmap != null) {
                    this.albumArt = new AlbumArtHolder(path, albumArtBitmap);
                    // Refreshes the notification with the new art and, when a remote-control
                    // client exists, its metadata.
                    this.showMessage((String) null);
                    if (this.remoteControl != null) {
                        this.remoteControl.editMetadata(true).putBitmap(100, albumArtBitmap).apply();
                    }
                }
            }
        }

    }

    /**
     * Downloads the art unless hasRetryHash reports the path; thumbnailCallback then applies it
     * through setAlbumArt. The validator is dropped in both cases.
     */
    @Override
    public final void onValidationFailed(DescriptionItem item, Object response) {
        String albumArtPath = (String) response;
        if (!this.mThumbnailRetryHash.hasRetryHash(albumArtPath, 400)) {
            Bundle bundle = BundleHelper.buildAlbumArtBundle(item, albumArtPath);
            this.mAdHocDownloader.download(bundle, this.thumbnailCallback);
        } else {
            Object[] logArgs = new Object[]{response};
        }

        this.localCacheValidator = null;
    }

    @Override
    public boolean isListening() {
        return this.listening;
    }

    /**
     * Reads the downloaded file and the art path from the result bundle; errors return false and
     * leave the current art as it is.
     */
    private AdHocDownloader$AdHocDownloaderCallback<Path> thumbnailCallback = new AdHocDownloader$AdHocDownloaderCallback<Path>() {

        @Override
        public void onSuccess(Path stub, Bundle bundle) {
            String localPath = bundle.getString("localPath");
            String albumArtPath = bundle.getString("path");
            MusicService.this.setAlbumArt(albumArtPath, localPath);
        }

        @Override
        public boolean onError(Exception exception, Bundle bundle) {
            return false;
        }
    };
    /**
     * Plays a finished MIDI download. The song item is read from the key thumbnailListener stored
     * in the download bundle; without it nothing plays.
     */
    AdHocDownloader$AdHocDownloaderCallback<Path> songCallback = new AdHocDownloader$AdHocDownloaderCallback<Path>() {

        @Override
        public void onSuccess(Path mediaItem, Bundle bundle) {
            String localPath = bundle.getString("localPath");
            SongDescriptionItem songItem = (SongDescriptionItem) bundle
                    .getSerializable("songDescriptionItem");
            if (songItem != null) {
                MusicService.this.playLocalFile(localPath, songItem, 0);
            }

        }

        @Override
        public boolean onError(Exception exception, Bundle bundle) {
            return false;
        }
    };


    /** Whether the service holds the audio focus, or may only play ducked, or not at all. */
    enum AudioFocus {
        /**
         * applyAudioFocus maps NoFocusNoDuck to a pause, NoFocusCanDuck to volume 0.1 and Focused
         * to full volume.
         */
        NoFocusNoDuck,
        NoFocusCanDuck,
        Focused
    }
}
