/*
 * Inflates a row of playback buttons into a FrameLayout and sends taps to a MusicService. The view
 * also registers as that service's listener, which keeps the play/pause, shuffle and repeat
 * buttons showing the current state. Progress callbacks cache position and duration. Long presses
 * on rewind and forward use these cached values to compute seek targets that move faster the
 * longer the press lasts. The service is supplied through setMusicService. Attaching to and
 * detaching from the window register and unregister the listener. State changes are posted to a
 * Handler, so button updates run on the thread that built the view.
 */
package com.bridato.syncdrive.android.ui.musicplayer;

import com.bridato.syncdrive.android.ui.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.PlayNowTask$PlayNowTaskCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.PlayNowDescriptionItem;
import com.bridato.syncdrive.android.model.musicplayer.MusicPlayerListener;
import com.bridato.syncdrive.android.model.musicplayer.MusicPlayerListener.State;
import com.minonia.android.ui.widgets.RepeatingImageButton;
import com.minonia.android.ui.widgets.RepeatingImageButton$RepeatListener;

/**
 * Playback control buttons bound to a MusicService.
 */
public class MusicControlsView extends FrameLayout implements View.OnClickListener, MusicPlayerListener,
        RepeatingImageButton$RepeatListener {

    protected ImageButton playButton;

    protected ToggleButton shuffleButton;

    protected ToggleButton repeatButton;

    protected RepeatingImageButton rewindButton;

    protected RepeatingImageButton forwardButton;

    /**
     * Passed to every rewind, play/pause and skip call on the service; defaults to true.
     */
    protected boolean autoPlay = true;

    /**
     * Seek distance used by the last long-press seek; reset to 0 when a press begins and used to
     * throttle seeking.
     */
    private long lastSeekOffset;

    /**
     * Last values reported through onProgress. Long-press seeks are computed from these rather
     * than read from the player.
     */
    private int position;

    private int duration;

    protected MusicService musicService;

    /**
     * Created on the constructing thread, so runnables posted from listener callbacks run on that
     * thread.
     */
    private final Handler handler = new Handler();

    private final LayoutInflater inflater;

    public MusicControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added with addView at the end, so the layout's root
        // becomes this FrameLayout's only child.
        View inflatedView = inflater.inflate(R.layout.music_controls, null);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MusicControlsView);
        playButton = (ImageButton) inflatedView.findViewById(R.id.play_pause_button);
        playButton.setOnClickListener(this);
        shuffleButton = (ToggleButton) inflatedView.findViewById(R.id.shuffle_button);
        // showShuffle defaults to true; when it is false the button is hidden and gets no click
        // listener.
        if (array.getBoolean(R.styleable.MusicControlsView_showShuffle, true)) {
            shuffleButton.setOnClickListener(this);
        } else {
            shuffleButton.setVisibility(View.GONE);
        }
        repeatButton = (ToggleButton) inflatedView.findViewById(R.id.repeat_button);
        if (array.getBoolean(R.styleable.MusicControlsView_showRepeat, true)) {
            repeatButton.setOnClickListener(this);
        } else {
            repeatButton.setVisibility(View.GONE);
        }
        // Recycled only after the last attribute has been read; the TypedArray must not be used
        // after this call.
        array.recycle();
        rewindButton = (RepeatingImageButton) inflatedView.findViewById(R.id.rewind_button);
        rewindButton.setOnClickListener(this);
        // Single taps go through onClick, and holding the button drives seeking through onRepeat.
        rewindButton.setRepeatListener(this);
        forwardButton = (RepeatingImageButton) inflatedView.findViewById(R.id.forward_button);
        forwardButton.setOnClickListener(this);
        forwardButton.setRepeatListener(this);
        addView(inflatedView);
    }

    public final void setAutoPlay(boolean enabled) {
        autoPlay = enabled;
    }

    /**
     * Unregisters from the previous service first, so the view never listens to two services.
     * Passing null only detaches. Passing the same service registers it again, which
     * onAttachedToWindow relies on.
     */
    public final void setMusicService(MusicService musicService) {
        if (this.musicService != null) {
            this.musicService.removeListener(this);
        }
        this.musicService = null;
        this.musicService = musicService;

        if (this.musicService != null) {
            this.musicService.addListener(this);
            // Listener callbacks report only later changes, so the buttons are synced right away.
            // This class refreshes the shuffle and repeat buttons only here.
            updatePlayButton();
            updateShuffle();
            updateRepeat();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The service reference is kept, so the listener can be registered again when the view is
        // reattached.
        if (musicService != null) {
            musicService.removeListener(this);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setMusicService(musicService);
    }

    @Override
    public void onClick(View v) {

        // Taps do nothing until a service has been set.
        if (musicService != null) {

            final int id = v.getId();
            if (id == R.id.rewind_button) {

                musicService.rewind(autoPlay);

            } else if (id == R.id.play_pause_button) {

                musicService.togglePlayPause(autoPlay);

            } else if (id == R.id.forward_button) {

                // The null callback is cast so that the right skip overload is chosen.
                musicService.skip((PlayNowTask$PlayNowTaskCallback) null, autoPlay);

            } else if (id == R.id.shuffle_button) {

                musicService.toggleShuffle();

            } else if (id == R.id.repeat_button) {

                musicService.toggleLoop();
            }

        }
    }

    protected final void updateShuffle() {
        if ((shuffleButton != null) && (musicService != null)) {
            shuffleButton.setChecked(musicService.isShuffling());
        }
    }

    protected final void updateRepeat() {
        if ((repeatButton != null) && (musicService != null)) {
            repeatButton.setChecked(musicService.isLooping());
        }
    }

    protected final void updatePlayButton() {
        if ((playButton != null) && (musicService != null)) {

            // Preparing counts as playing, so the button shows pause while a track is loading.
            if ((musicService.state == MusicPlayerListener.State.Preparing)
                    || (musicService.state == MusicPlayerListener.State.Playing)) {
                playButton.setImageResource(R.drawable.music_pause);
            } else {
                playButton.setImageResource(R.drawable.music_play);
            }
        }
    }

    @Override
    public final void onStateChanged(final MusicPlayerListener.State newState) {
        // The callback may arrive on another thread; posting moves the button update to the
        // handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updatePlayButton();
            }
        });
    }

    @Override
    public final void onTrackChanged(PlayNowDescriptionItem item) {
        // We don't care about this event.  We only care about onProgress
    }

    @Override
    public final void onProgress(PlayNowDescriptionItem item, int currentDuration, int currentTime) {
        // Only cached for onRepeat; nothing on screen changes here.
        this.duration = currentDuration;
        this.position = currentTime;
    }

    /**
     * Enables or disables the shuffle, repeat, forward and rewind buttons. The play button is always enabled.
     */
    public final void setControlsEnabled(boolean shuffle, boolean repeat, boolean skipForward, boolean skipBack,
            boolean stop) {
        shuffleButton.setEnabled(shuffle);
        repeatButton.setEnabled(repeat);
        forwardButton.setEnabled(skipForward);
        rewindButton.setEnabled(skipBack);
        playButton.setEnabled(true);

    }

    @Override
    public final void onRepeat(View view, long howlong, int repcnt) {
        if (musicService != null) {
            // A count of 0 marks the start of a press, so the throttle restarts from zero
            // distance.
            if (repcnt == 0) {

                lastSeekOffset = 0;

            } else {

                if (view.getId() == R.id.rewind_button) {

                    // Seek distance grows 10 times as fast as the hold for the first 5 s, then 40
                    // times as fast. A 2000 ms hold gives 20000 ms, and a 6000 ms hold gives 50000
                    // + 40 × 1000 = 90000 ms.
                    final long diff = (howlong < 5000) ? (10 * howlong) : (50000 + 40 * (howlong - 5000));
                    long newpos = position - diff;
                    // Clamped so rewinding never goes before the start of the track.
                    if (newpos < 0) {
                        newpos = 0;
                    }
                    // Seeks only when the target has moved more than 250 ms past the last seek, or
                    // when repcnt is negative. For example, diff 20000 after a last offset of
                    // 19800 differs by 200 and is skipped.
                    if (((diff - lastSeekOffset) > 250) || (repcnt < 0)) {
                        musicService.seekTo((int) newpos);
                        lastSeekOffset = diff;
                    }

                } else if (view.getId() == R.id.forward_button) {

                    final long diff = (howlong < 5000) ? (10 * howlong) : (50000 + 40 * (howlong - 5000));
                    long newpos = position + diff;
                    // Clamped to the last reported duration, so forward seeking stops at the end
                    // of the track.
                    if (newpos > duration) {
                        newpos = duration;
                    }
                    if (((diff - lastSeekOffset) > 250) || (repcnt < 0)) {
                        musicService.seekTo((int) newpos);
                        lastSeekOffset = diff;
                    }
                }
            }
        }
    }

}
