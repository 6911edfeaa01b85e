package com.bridato.syncdrive.android.ui.musicplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.model.gui.description.dto.PlayNowDescriptionItem;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;

/**
 * The player page of the play-now screen: the playback controls bound to MusicService, which is
 * started with this page so that it keeps playing when the screen goes.
 */
public class MusicPlayerFragment extends AbstractBaseFragment {

    static final String PLAY_QUEUE_FROM_START = "com.bridato.syncdrive.android.ui.musicplayer.action.PLAY_QUEUE_FROM_START";

    MusicControlsView controlsView;
    MusicService musicService;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            musicService = ((MusicService$LocalBinder) binder).service;
            if (controlsView != null) {
                controlsView.setMusicService(musicService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
            if (controlsView != null) {
                controlsView.setMusicService(null);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        controlsView = new MusicControlsView(getActivity(), null);
        return controlsView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(getActivity(), MusicService.class);
        getActivity().startService(intent);
        bound = getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        if (bound) {
            controlsView.setMusicService(null);
            getActivity().unbindService(connection);
            bound = false;
            musicService = null;
        }
        super.onStop();
    }

    /** The song playing now, or null when nothing plays or the service is not bound yet. */
    public PlayNowDescriptionItem getNowPlayingItem() {
        return musicService != null ? musicService.getNowPlaying() : null;
    }

    /** Plays the whole play-now queue from its first song. */
    public void playAll() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), MusicService.class).setAction(PLAY_QUEUE_FROM_START);
            if (getArguments() != null) {
                intent.putExtra("share_uid", getArguments().getString("share_uid"));
            }
            getActivity().startService(intent);
        }
    }
}
