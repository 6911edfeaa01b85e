/*
 * Shows a song list on top of AllFilesActivity and derives the action bar title and options menu
 * from the inherited mode, adapterType and dataFragment state. onDataChanged, called with the
 * current item count, re-titles search results and decides whether menu actions stay hidden;
 * onPrepareOptionsMenu reads that flag later. Choosing the add-to-play-now item builds a task from
 * the fragment's query and starts it. At most one task is held, and a new selection or onDestroy
 * cancels the previous one first.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.PlayNowAdapter.PlayNowApdaterListener;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.AddCollectionToPlayNowTask;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.AddCollectionToPlayNowTaskFactory;
import com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentDataSetObserver;
import com.bridato.syncdrive.android.ui.util.FragmentMenuHelper;

import javax.inject.Inject;

public class SongsActivity extends AllFilesActivity implements PlayNowApdaterListener, FragmentDataSetObserver {

    protected AddCollectionToPlayNowTask playNowTask;

    /**
     * Starts true, so the kD and kt/dz items stay hidden until onDataChanged sees a search with at
     * least one item; outside search intents nothing sets it false.
     */
    private boolean menuActionsHidden = true;

    @Inject
    FragmentMenuHelper mFragmentMenuHelper;

    @Inject
    AddCollectionToPlayNowTaskFactory mAddCollectionToPlayNowTaskFactory;

    @Override
    protected void enableSlidingMenu(int mItem) {
        // Mode 2 selects R.string.iR and any other mode R.string.iM, whatever mItem holds.
        if (2 == mode) {
            super.enableSlidingMenu(R.string.iR);
        } else {
            super.enableSlidingMenu(R.string.iM);
        }
    }

    @Override
    protected final void updateActionBarTitle(String filterName, String playlist_name, String repository, boolean countRequired) {
        // A non-null filterName means a narrowed collection: the title comes from the adapter type
        // or the name itself, and navigation is then locked.
        if (filterName != null) {
            if (!Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
                if ("SONG_WITH_SPECIFIC_ALBUM".equals(adapterType)) {
                    setActionBarTitle(getString(R.string.ux));
                } else if ("SONG_WITH_SPECIFIC_ARTIST".equals(adapterType)) {
                    setActionBarTitle(getString(R.string.uy));
                } else if ("SONG_WITH_SPECIFIC_GENRE".equals(adapterType)) {
                    // For genre and playlist lists, a non-empty playlist_name replaces the generic
                    // resource title.
                    if (TextUtils.isEmpty(playlist_name)) {
                        setActionBarTitle(getString(R.string.uz));
                    } else {
                        setActionBarTitle(playlist_name);
                    }
                } else if ("SONG_WITH_SPECIFIC_PLAYLIST".equals(adapterType)) {
                    if (TextUtils.isEmpty(playlist_name)) {
                        setActionBarTitle(getString(R.string.uB));
                    } else {
                        setActionBarTitle(playlist_name);
                    }
                } else {
                    setActionBarTitle(filterName);
                }
            } else {
                // Search results show the filterName as given, whatever the adapter type.
                setActionBarTitle(filterName);
            }
            lockNavigationMenu();
        } else {
            int itemCount = 0;
            String countText;

            // The count stays 0 unless the fragment is a DataViewFragment; with 12 items countText
            // becomes " (12)" and the title reads the qV string plus " (12)".
            if (dataFragment instanceof DataViewFragment) {
                itemCount = ((DataViewFragment) dataFragment).getItemCount();
            }
            countText = " (" + itemCount + ")";

            if (1 == mode) {
                setActionBarTitle(getString(R.string.qV) + countText);
            } else if (2 == mode) {
                // In mode 2 the intent extras are read without a null check; a non-empty "name"
                // extra becomes the title without a count and locks navigation. Modes other than 1
                // and 2 set no title in this branch.
                Bundle extras = getIntent().getExtras();
                String pageTitle = extras.getString("name");

                if (pageTitle != null && pageTitle.length() > 0) {
                    setActionBarTitle(pageTitle);
                    lockNavigationMenu();
                } else {
                    setActionBarTitle(getString(R.string.qV) + countText);
                }

            }
        }
        // Runs after every branch, so the up arrow is always enabled; a null indicator falls back
        // to the theme's default.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(null);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.az, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean menuCreated = true;

        // Mode 2 hides every item and returns true without calling the superclass.
        if (2 == mode) {
            FragmentMenuHelper.hideAllItems(menu);
        } else {
            MenuItem mi = menu.findItem(R.id.kD);
            if (mi != null) {
                // kD is visible only in mode 1, and even then only once menuActionsHidden is
                // false.
                mi.setVisible(1 == mode);
                if (menuActionsHidden) {
                    mi.setVisible(false);
                }
            }

            mFragmentMenuHelper.hideItem(menu, R.id.lQ);
            if ("ALBUMS".equals(adapterType)) {
                mFragmentMenuHelper.hideItem(menu, R.id.lZ);
            }
            if ("PLAYLISTS".equals(adapterType)) {
                mFragmentMenuHelper.hideItem(menu, R.id.kD);
            }
            if (!getResources().getBoolean(R.bool.aS)) {
                mFragmentMenuHelper.hideItem(menu, R.id.pk);
            }

            // Falls back to dz when kt is absent from the inflated menu; the item found is
            // relabelled by adapter type below.
            mi = menu.findItem(R.id.kt);
            if (mi == null) {
                mi = menu.findItem(R.id.dz);
            }
            if (menuActionsHidden) {
                mi.setVisible(false);
            }

            if (mi != null) {
                if ("SONG_WITH_SPECIFIC_ALBUM".equals(adapterType)) {
                    mi.setTitle(R.string.ar);
                } else if ("SONG_WITH_SPECIFIC_ARTIST".equals(adapterType)) {
                    mi.setTitle(R.string.az);
                } else if ("SONG_WITH_SPECIFIC_GENRE".equals(adapterType)) {
                    mi.setTitle(R.string.hb);
                } else if ("SONG_WITH_SPECIFIC_PLAYLIST".equals(adapterType)) {
                    mi.setTitle(R.string.pi);
                }
            }
            menuCreated = super.onPrepareOptionsMenu(menu);
        }
        return menuCreated;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean shouldPropagate = true;

        // kD opens PlayNowActivity and returns true without reaching the superclass.
        if (item.getItemId() == R.id.kD) {
            Intent playNowIntent = new Intent(this, PlayNowActivity.class);
            startActivity(playNowIntent);
        } else {
            if (item.getItemId() == R.id.kt) {
                if (dataFragment instanceof DataViewFragment) {
                    DataViewFragment fragment = (DataViewFragment) dataFragment;
                    // Cancelling first keeps a single task alive, because the field is overwritten
                    // by the new one.
                    cancelPlayNowTask();
                    playNowTask = mAddCollectionToPlayNowTaskFactory.create(this, (ListQueryDto) fragment.createQuery((String) null), false);
                    playNowTask.start();
                }
            } else if (item.getItemId() == android.R.id.home) {
                // Home closes the activity and returns true straight away, bypassing the
                // superclass.
                finish();
                return shouldPropagate;
            }
            // kt and every other item still reach the superclass handler.
            shouldPropagate = super.onOptionsItemSelected(item);
        }
        return shouldPropagate;
    }

    /**
     * Acts only for search intents, where the collection, repository and playlist names come from
     * the "app_data" bundle. The menu is not invalidated here, so the new flag shows the next time
     * onPrepareOptionsMenu runs.
     */
    @Override public final void onDataChanged(final int itemCount) {
        Intent intent = getIntent();

        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            String collectionName = intent.getBundleExtra("app_data").getString("collection_name");
            String repositoryName = intent.getBundleExtra("app_data").getString("repository");

            updateActionBarTitle(collectionName, intent.getBundleExtra("app_data").getString("playlist_name"), repositoryName, false);

            //Hide the menu options when search results are empty.
            menuActionsHidden = (itemCount <= 0);
        }

    }

    /**
     * Clearing the field after cancel makes a repeated call, such as from onDestroy after a
     * selection, do nothing.
     */
    private void cancelPlayNowTask() {
        if (playNowTask != null) {
            playNowTask.cancel();
            playNowTask = null;
        }
    }

    @Override protected void onDestroy() {
        // Cancelled before the superclass teardown so no task outlives the activity it was given.
        cancelPlayNowTask();
        super.onDestroy();
    }

}
