/*
 * An injected singleton that builds a NewAlbumHelper for a given activity. Each helper gets the
 * logger, the bundle-helper provider and both action factories this object received at
 * construction. The collaborators are shared by every helper it creates, while each helper gets
 * its own activity.
 */
package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;

import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.NewAlbumPlaylistActionFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdatePlaylistsAlbumsActionFactory;
import com.bridato.syncdrive.android.ui.util.bundlehelper.BundleHelper;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class NewAlbumHelperFactoryImpl implements NewAlbumHelperFactory {
    private final Log log;
    /**
     * Kept as a Provider and passed on unresolved, so the helper decides when to obtain a
     * BundleHelper.
     */
    private final Provider<BundleHelper> bundleHelperProvider;
    private final NewAlbumPlaylistActionFactory newAlbumPlaylistActionFactory;
    private final UpdatePlaylistsAlbumsActionFactory updatePlaylistsAlbumsActionFactory;

    @Inject
    public NewAlbumHelperFactoryImpl(Log log, Provider<BundleHelper> bundleHelperProvider,
            NewAlbumPlaylistActionFactory newAlbumPlaylistActionFactory,
            UpdatePlaylistsAlbumsActionFactory updatePlaylistsAlbumsActionFactory) {
        this.log = log;
        this.bundleHelperProvider = bundleHelperProvider;
        this.newAlbumPlaylistActionFactory = newAlbumPlaylistActionFactory;
        this.updatePlaylistsAlbumsActionFactory = updatePlaylistsAlbumsActionFactory;
    }

    @Override
    public NewAlbumHelper create(Activity activity) {
        // A new helper on each call. The factory keeps no reference to the activity; only the
        // returned helper does.
        return new NewAlbumHelper(log, bundleHelperProvider, newAlbumPlaylistActionFactory, updatePlaylistsAlbumsActionFactory, activity);
    }
}
