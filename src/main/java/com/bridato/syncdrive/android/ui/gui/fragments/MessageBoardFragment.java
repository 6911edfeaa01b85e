/*
 * Shows or hides an offline banner driven by the injected OfflineModeManager. onCreateView sets
 * the banner from the manager's current state. Later network callbacks change it by posting one of
 * two prebuilt runnables to the UI thread, because the helpers touch views. The error runnable
 * repeats the offline branch of onCreateView, and the connected runnable hides the banner.
 * Callbacks that arrive while the fragment has no activity are dropped.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;

public class MessageBoardFragment extends AbstractBaseFragment implements OfflineModeManager.OnAppNetworkChangedListener {

    /**
     * Must be injected before onCreateView, which reads it without a null check.
     */
    @Inject
    OfflineModeManager mOfflineModeManager;

    /**
     * Set in onCreateView and kept for the helper methods, which do nothing while it is still
     * null.
     */
    private LinearLayout container;

    /**
     * Created once per fragment and reused for every callback. The nested classes are static, so
     * each holds the fragment through its own field.
     */
    private final Runnable errorRunnable = new ErrorRunnable(this);
    private final Runnable connectedRunnable = new ConnectedRunnable(this);

    public MessageBoardFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cj, null);

        this.container = (LinearLayout)view.findViewById(R.id.iD);

        // In offline-only mode the message shows without the R.id.iE view. In other offline states
        // it shows with that view, and when online the whole banner is hidden.
        if (mOfflineModeManager.isOfflineMode()) {
            if (mOfflineModeManager.isOfflineModeOnly()) {
                showMessageHidingIcon();
            } else {
                showMessageWithIcon();
            }
        
            setContainerVisibility(View.VISIBLE);
        } else {
            setContainerVisibility(View.GONE);
        }
        
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    protected final void setContainerVisibility(int visible) {
        if (this.container != null) {
            this.container.setVisibility(visible);
        }
    }

    /**
     * Both show methods set the R.id.iE visibility and the text every time, so switching from one
     * to the other leaves nothing stale behind.
     */
    final void showMessageHidingIcon() {
        if (this.container != null) {
            this.container.findViewById(R.id.iE).setVisibility(View.GONE);
            ((TextView)this.container.findViewById(R.id.iF)).setText(R.string.at);
        }
    }

    final void showMessageWithIcon() {
        if (this.container != null) {
            this.container.findViewById(R.id.iE).setVisibility(View.VISIBLE);
            ((TextView)this.container.findViewById(R.id.iF)).setText(R.string.au);
        }
    }

    @Override
    public void notifyNetworkError(final Exception e) {
        // getActivity is null when detached, so the notice is dropped and the banner keeps its
        // last state until the next onCreateView.
        if (getActivity() != null) {
            getActivity().runOnUiThread(this.errorRunnable);
        }
    }

    @Override
    public void notifyNetworkConnected(final Constants.AuthResponseStage stage) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(this.connectedRunnable);
        }
    }

    @Override
    public void notifyAppOnline() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(this.connectedRunnable);
        }
    }

    /** A network error: the offline message shows, as in onCreateView. */
    static class ErrorRunnable implements Runnable {
        private final MessageBoardFragment fragment;

        ErrorRunnable(MessageBoardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Unlike onCreateView, this does not ask isOfflineMode, so any network error shows the
            // banner.
            if (fragment.mOfflineModeManager.isOfflineModeOnly()) {
                fragment.showMessageHidingIcon();
            } else {
                fragment.showMessageWithIcon();
            }
            fragment.setContainerVisibility(View.VISIBLE);
        }
    }

    /** Connected again: the banner goes away. */
    static class ConnectedRunnable implements Runnable {
        private final MessageBoardFragment fragment;

        ConnectedRunnable(MessageBoardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.setContainerVisibility(View.GONE);
        }
    }
}
