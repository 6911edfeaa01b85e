/*
 * Combines many listener and callback contracts into one type, so a single implementer handles
 * component callbacks, preference changes, context menus, local media scans, file actions,
 * NabResultHandler results, sync checks, sync configuration, cache validation, paging, slide
 * clicks and snapshot view clicks.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.ComponentCallbacks;
import android.content.SharedPreferences;
import android.view.View;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.util.MessageLooperThread$SyncCheckingListener;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidator;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.minonia.android.ui.adapters.SlidesAdapterView;
import com.minonia.android.ui.widgets.SnapshotView;

/**
 * No methods of its own are declared, so the contract is exactly the union of the extended
 * interfaces. Extending Constants also makes its members, such as the nested AuthResponseStage
 * type, reachable without qualification in implementers.
 */
public interface HomeScreen
        extends ComponentCallbacks,
        SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnCreateContextMenuListener,
        Constants,
        LocalMediaScanner.OnLocalMediaListener,
        FileActionListener,
        NabResultHandler,
        MessageLooperThread$SyncCheckingListener,
        SyncConfigurationPrefHelper.SyncConfigurationListener,
        LocalCacheValidator.LocalCacheValidatorListener,
        PagingActivity,
        SlidesAdapterView.OnItemClickListener,
        SnapshotView.OnSnapshotViewClickListener,
        SnapshotView.OnSnapshotViewTypeIconClickListener {
}
