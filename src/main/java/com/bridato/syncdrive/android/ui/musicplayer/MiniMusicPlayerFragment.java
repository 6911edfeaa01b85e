package com.bridato.syncdrive.android.ui.musicplayer;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;

/**
 * The playback controls shown at the bottom of a screen while music plays. MusicService clears
 * the preference of this name to 0 when it stops; while it is 0 nothing is shown.
 */
public class MiniMusicPlayerFragment extends AbstractBaseFragment {

    static final String PREF_KEY = "MiniMusicPlayerFragment";

    @Inject
    PreferencesEndPoint mPreferences;

    MusicControlsView controlsView;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (controlsView != null) {
                controlsView.setMusicService(((MusicService$LocalBinder) binder).service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (controlsView != null) {
                controlsView.setMusicService(null);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        controlsView = new MusicControlsView(getActivity(), null);
        controlsView.setAutoPlay(false);
        return controlsView;
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean playing = mPreferences.getIntOrDefault(PREF_KEY, 0) != 0;
        controlsView.setVisibility(playing ? View.VISIBLE : View.GONE);
        if (playing) {
            bound = getActivity().bindService(new Intent(getActivity(), MusicService.class), connection, 0);
        }
    }

    @Override
    public void onStop() {
        if (bound) {
            controlsView.setMusicService(null);
            getActivity().unbindService(connection);
            bound = false;
        }
        super.onStop();
    }
}
