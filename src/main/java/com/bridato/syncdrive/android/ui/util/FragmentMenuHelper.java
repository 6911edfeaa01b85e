/*
 * Decides which menu resource a list screen inflates and which items of an inflated menu are
 * visible or enabled, from the current query string and the selected description items.
 * getMenuResId maps a query and selection to a menu resource. updateMenuForSelection then edits
 * the menu in place. For queries that QueryLogicHelper reports as available offline, it resets or
 * re-inflates the menu and applies query-specific item sets through updateMenuForQuery. It then
 * layers permission, offline-access and favorite toggles on top. For other queries it only updates
 * the offline-access items. Almost every visibility change goes through an id lookup that ignores
 * ids the menu lacks, so the same id lists run against any menu resource.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.TypeRecognized;
import com.bridato.syncdrive.android.model.gui.description.dto.PermissionController;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.PermissionHelper;
import com.bridato.syncdrive.android.ui.gui.views.Files;
import com.bridato.syncdrive.android.ui.offline.OfflineAccessManager;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.NotSupportedDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.RepositoryDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.util.Log;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds no per-menu state, since every method only changes the Menu passed in, so one scoped
 * instance can be shared by all callers.
 */
@Singleton
public class FragmentMenuHelper {

    /**
     * Ids that setKnownItemsHidden treats as known; they are matched by a linear scan, so their
     * order does not matter.
     */
    public static final int[] menuItemIds = {
            R.id.dq, R.id.dr, R.id.dC,
            R.id.ds, R.id.du, R.id.dF, R.id.dH, R.id.dt, R.id.dI,
            R.id.lZ, R.id.oV,
            R.id.pj, R.id.pm, R.id.pk,
            R.id.og,
            R.id.kG, R.id.kH,
            R.id.dZ, R.id.lL, R.id.lQ,
            R.id.y, R.id.im, R.id.dw,};

    /**
     * Used only to ask whether a query is available offline; the other query checks are static
     * calls on QueryLogicHelper.
     */
    private final QueryLogicHelper queryLogicHelper;

    /**
     * Passed to the Files viewer checks in inflateMenuForItem.
     */
    private final TypeRecognized typeRecognized;

    /**
     * The injected context; showMenuItem reads its resources, and the ALL branch passes it to
     * inflateMenuForItem instead of a caller's context.
     */
    private final Context context;

    /**
     * Built in the constructor rather than injected, and consulted only by isItemAllowed.
     */
    private final PermissionController permissionController;

    /**
     * Supplies the cloud-share, music-share and isFlagW2 switches that gate several items.
     */
    private final ApiConfigManager apiConfigManager;

    /**
     * Only its enabled flag is read, in updateOfflineAccessItems.
     */
    private final OfflineAccessManager offlineAccessManager;

    /**
     * Log and ErrorListener are not stored; they are only handed to the PermissionController built
     * here.
     */
    @Inject
    public FragmentMenuHelper(QueryLogicHelper queryLogicHelper,
                              TypeRecognized typeRecognized, Context context,
                              Log log,
                              ApiConfigManager apiConfigManager,
                              ErrorListener errorHandler,
                              OfflineAccessManager offlineAccessManager) {
        this.queryLogicHelper = queryLogicHelper;
        this.typeRecognized = typeRecognized;
        this.context = context;

        this.permissionController = new PermissionController(context, log, errorHandler);
        this.apiConfigManager = apiConfigManager;
        this.offlineAccessManager = offlineAccessManager;
    }

    /**
     * Returns the menu resource for the given query type, or -1 if there is none.
     */
    public static int getMenuResId(String query, DescriptionItem descriptionItem,
            List<DescriptionItem> selected, int selectedCount, boolean suppressMenu) {
        // The selection flags are computed before the suppressMenu check, and a null list leaves
        // both false. Each flag is sticky: once one item matches, later items cannot clear it.
        boolean isMovie = descriptionItem instanceof MovieDescriptionItem;
        boolean hasMovie = false;
        boolean hasPicture = false;
        if (selected != null) {
            for (DescriptionItem item : selected) {
                if (!hasPicture) {
                    hasPicture = item instanceof PictureDescriptionItem;
                }
                if (!hasMovie) {
                    hasMovie = item instanceof MovieDescriptionItem;
                }
            }
        }

        // Suppression overrides every query, including those that have a resource below.
        if (suppressMenu) {
            return -1;
        }

        // Putting the literal first makes a null query fall through to -1. For the four song-list
        // queries, any selectedCount other than 1 leaves the branch without returning and ends at
        // -1.
        if ("SONG".equals(query)) {
            if (selectedCount == 1) {
                return R.menu.ax;
            }
        } else if ("SONG_WITH_SPECIFIC_ALBUM".equals(query)) {
            if (selectedCount == 1) {
                return R.menu.av;
            }
        } else if ("SONG_WITH_SPECIFIC_ARTIST".equals(query)) {
            if (selectedCount == 1) {
                return R.menu.aw;
            }
        } else if ("SONG_WITH_SPECIFIC_GENRE".equals(query)) {
            if (selectedCount == 1) {
                return R.menu.ay;
            }
        } else if ("SONG_WITH_SPECIFIC_PLAYLIST".equals(query)) {
            return R.menu.aA;
        } else if ("ALBUMS".equals(query)) {
            return R.menu.a;
        } else if ("ARTISTS".equals(query)) {
            return R.menu.c;
        } else if ("GENRES".equals(query)) {
            return R.menu.I;
        } else if ("PLAYLISTS".equals(query)) {
            return R.menu.aj;
        } else if ("SONG_FAVORITES".equals(query)) {
            return R.menu.C;
        } else if ("PICTURE".equals(query) || "PICTURES_WITH_SPECIFIC_TIMELINE".equals(query)
                || "GALLERY".equals(query) || "GALLERY_WITH_SPECIFIC_TIMELINE".equals(query)) {
            // Example: with descriptionItem a movie and selected [picture], the result is aK. With
            // selected [picture, movie], the mixed case gives aF whatever descriptionItem is.
            int menuResId = isMovie ? R.menu.aK : R.menu.af;
            if (hasPicture && hasMovie) {
                menuResId = R.menu.aF;
            }
            return menuResId;
        } else if ("PICTURE_FAVORITES".equals(query) || "GALLERY_FAVORITES".equals(query)) {
            // The favorites and album-content queries choose by descriptionItem alone and ignore
            // the selection flags.
            return isMovie ? R.menu.aC : R.menu.aa;
        } else if ("PICTURE_ALBUMS".equals(query) || "GALLERY_ALBUMS".equals(query)) {
            return R.menu.X;
        } else if ("PICTURES_WITH_SPECIFIC_ALBUM".equals(query)
                || "GALLERY_WITH_SPECIFIC_ALBUM".equals(query)) {
            return isMovie ? R.menu.aN : R.menu.ah;
        } else if ("MOVIE".equals(query) || "MOVIES_WITH_SPECIFIC_TIMELINE".equals(query)) {
            return R.menu.aK;
        } else if ("VIDEO_FAVORITES".equals(query)) {
            return R.menu.aC;
        } else if ("COLLECTIONS".equals(query)) {
            return R.menu.aG;
        } else if ("MOVIES_WITH_SPECIFIC_COLLECTION".equals(query)) {
            return R.menu.aN;
        } else if ("MONTH_TIMELINE_IMAGES".equals(query) || "MONTH_TIMELINE_GALLERY".equals(query)) {
            return R.menu.ad;
        } else if ("MONTH_TIMELINE_VIDEOS".equals(query)) {
            return R.menu.aI;
        } else if ("ALL".equals(query)) {
            return R.menu.F;
        } else if ("DOCUMENT".equals(query)) {
            return R.menu.q;
        } else if ("DOCUMENT_FAVORITES".equals(query)) {
            return R.menu.o;
        } else if ("PICTURE_SELECTED".equals(query) || "GALLERY_SELECTED".equals(query)
                || "VIDEO_SELECTED".equals(query) || "SONG_SELECTED".equals(query)
                || "DOCUMENT_SELECTED".equals(query) || "PICTURE_ALBUMS_SELECTED".equals(query)
                || "GALLERY_ALBUMS_SELECTED".equals(query) || "VIDEO_PLAYLIST_SELECTED".equals(query)
                || "SONG_PLAYLIST_SELECTED".equals(query) || "FOLDERS_SELECTED".equals(query)
                || "PICTURE_SHARE_BY_ME".equals(query) || "VIDEO_SHARE_BY_ME".equals(query)
                || "SONG_SHARE_BY_ME".equals(query) || "DOCUMENT_SHARE_BY_ME".equals(query)
                || "FOLDERS_SHARE_BY_ME".equals(query) || "PICTURE_ALBUMS_SHARE_BY_ME".equals(query)
                || "VIDEO_PLAYLIST_SHARE_BY_ME".equals(query) || "ALBUMS_SHARE_BY_ME".equals(query)
                || "SONG_PLAYLIST_SHARE_BY_ME".equals(query)
                || "PICTURE_ALBUMS_SHARE_BY_ME".equals(query)) {
            return R.menu.u;
        } else if ("PICTURE_SHARE_WITH_ME".equals(query) || "VIDEO_SHARE_WITH_ME".equals(query)
                || "SONG_SHARE_WITH_ME".equals(query) || "DOCUMENT_SHARE_WITH_ME".equals(query)
                || "FOLDERS_SHARE_WITH_ME".equals(query)
                || "PICTURE_ALBUMS_SHARE_WITH_ME".equals(query)
                || "VIDEO_PLAYLIST_SHARE_WITH_ME".equals(query)
                || "SONG_PLAYLIST_SHARE_WITH_ME".equals(query)
                || "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME".equals(query)
                || "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME".equals(query)
                || "PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME".equals(query)
                || "FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(query)) {
            return R.menu.an;
        } else if ("CONTACTS_SHARE_WITH_ME".equals(query)) {
            return R.menu.s;
        } else if ("GROUPS_SHARE_WITH_ME".equals(query)) {
            return R.menu.s;
        }
        // Reached for unlisted queries and for the song-list queries when the count is not 1.
        return -1;
    }

    /**
     * Inflates a menu chosen by the runtime type of one item. Type checks run in order, so an item
     * matching an earlier branch takes that branch. It returns false only when selectedCount is 2
     * in the song, song-group (ALBUMS, ARTISTS, GENRES), picture, movie and unsupported branches.
     * Other counts return true even when nothing was inflated; for example, a picture with a count
     * of 3 inflates nothing and returns true. A null item also inflates nothing and returns true.
     */
    @Deprecated
    public final boolean inflateMenuForItem(Log log, String query, Context context, Files files,
            Menu menu, MenuInflater inflater, DescriptionItem descriptionItem, int selectedCount) {
        if (descriptionItem instanceof DocumentDescriptionItem) {
            inflater.inflate(R.menu.q, menu);
            // The extension, stored in mimeType, only decides which check runs: isViewable when it
            // is non-empty, hasViewerApp otherwise; both checks get getMimeType(). When the check
            // fails, files.populateMenu adds entries to the already inflated menu.
            String mimeType = descriptionItem.getExtension();
            if (mimeType != null && mimeType.length() > 0) {
                if (!Files.isViewable(log, descriptionItem.getMimeType(), context, typeRecognized, false)) {
                    files.populateMenu(context, inflater, descriptionItem, menu, false);
                }
            } else {
                if (!Files.hasViewerApp(log, descriptionItem.getMimeType(), context, typeRecognized, false)) {
                    files.populateMenu(context, inflater, descriptionItem, menu, false);
                }
            }
        } else if (descriptionItem instanceof SongDescriptionItem) {
            if (selectedCount == 1) {
                inflater.inflate(R.menu.ax, menu);
            } else if (selectedCount == 2) {
                return false;
            }
        } else if (descriptionItem instanceof FolderDescriptionItem) {
            inflater.inflate(R.menu.H, menu);
        } else if (descriptionItem instanceof SongGroupsDescriptionItem) {

            if ("ALBUMS".equals(query)) {
                if (selectedCount == 1) {
                    inflater.inflate(R.menu.a, menu);
                } else if (selectedCount == 2) {
                    return false;
                }

            } else if ("ARTISTS".equals(query)) {
                if (selectedCount == 1) {
                    inflater.inflate(R.menu.c, menu);
                } else if (selectedCount == 2) {
                    return false;
                }
            } else if ("GENRES".equals(query)) {
                if (selectedCount == 1) {
                    inflater.inflate(R.menu.I, menu);
                } else if (selectedCount == 2) {
                    return false;
                }
            } else if ("PLAYLISTS".equals(query)) {
                inflater.inflate(R.menu.aj, menu);
            }

        } else if (descriptionItem instanceof PictureDescriptionItem) {
            if (selectedCount == 1) {
                inflater.inflate(R.menu.Z, menu);
            } else if (selectedCount == 2) {
                return false;
            }
        } else if (descriptionItem instanceof MovieDescriptionItem) {
            if (selectedCount == 1) {
                inflater.inflate(R.menu.aL, menu);
            } else if (selectedCount == 2) {
                return false;
            }
        } else if (descriptionItem instanceof NotSupportedDescriptionItem) {
            if (selectedCount == 1) {
                inflater.inflate(R.menu.F, menu);
            } else if (selectedCount == 2) {
                return false;
            }
        } else if (descriptionItem != null) {
            inflater.inflate(R.menu.aB, menu);
            files.populateMenu(context, inflater, descriptionItem, menu, true);
        }
        return true;
    }

    /**
     * Adjusts the menu after the selection changes, and does nothing for a null menu.
     * selectedCount is only forwarded to inflateMenuForItem; the branching here uses
     * selected.size().
     */
    final public <T extends AbstractDescriptionItem> void updateMenuForSelection(
            Log log,
            Menu menu,
            String query,
            List<T> selected,
            MenuInflater inflater,
            Files files,
            int selectedCount) {

        DescriptionItem descrItem;

        if (menu == null) {

            return;
        }

        // Queries that are not available offline skip all visibility logic and only get the
        // offline-access items updated in the else branch.
        if (queryLogicHelper.isAvailableOffline(query)) {

            // The three flags are mutually exclusive, and a null list counts as no selection.
            final boolean noSelection = (selected == null || selected.size() == 0);
            final boolean singleSelection = (selected != null && selected.size() == 1);
            final boolean multipleSelection = (selected != null && selected.size() > 1);

            // ALL rebuilds the menu from scratch: clear() drops what was inflated, so with no
            // selection the menu stays empty. One item gets a menu by its type, several get
            // R.menu.F narrowed by updateMenuForQuery, and the boolean from inflateMenuForItem is
            // ignored.
            if ("ALL".equals(query)) {
                menu.clear();
                if (singleSelection) {
                    descrItem = (DescriptionItem) selected.get(0);
                    inflateMenuForItem(
                            log, query, context, files, menu, inflater, descrItem, selectedCount
                    );
                } else if (multipleSelection) {
                    inflater.inflate(R.menu.F, menu);
                    updateMenuForQuery(menu, query, selected);
                }
            } else {
                // Other queries reuse the inflated menu, so every item is first made visible
                // again. Without this, items hidden for an earlier selection would stay hidden.
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item != null) {
                        item.setVisible(true);
                    }
                }
                if (noSelection) {
                    FragmentMenuHelper.hideAllItems(menu);
                } else if (singleSelection) {
                    if (QueryLogicHelper.isContactsShareQuery(query)) {
                        FragmentMenuHelper.hideAllItems(menu);
                        setItemVisible(menu, R.id.dH, true);
                        setItemVisible(menu, R.id.du, true);
                    } else if (QueryLogicHelper.isAlbumShareQuery(query)
                            && !"PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME".equals(query)) {
                        FragmentMenuHelper.hideAllItems(menu);
                        setItemVisible(menu, R.id.du, true);
                        setItemVisible(menu, R.id.dG, true);
                        setItemVisible(menu, R.id.er, true);
                        setItemVisible(menu, R.id.dE, true);
                    } else if ("FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME".equals(
                            query)) {
                        FragmentMenuHelper.hideAllItems(menu);
                        setItemVisible(menu, R.id.du, true);
                        setItemVisible(menu, R.id.dG, true);
                        setItemVisible(menu, R.id.dE, true);
                    } else if ("FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(
                            query)) {
                        FragmentMenuHelper.hideAllItems(menu);
                        showItemIfEnabled(menu, R.id.dG);
                        setItemVisible(menu, R.id.er, true);
                        setItemVisible(menu, R.id.du, true);
                    } else if ("PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME".equals(
                            query)) {
                        FragmentMenuHelper.hideAllItems(menu);
                        showItemIfEnabled(menu, R.id.dG);
                        setItemVisible(menu, R.id.er, true);
                        setItemVisible(menu, R.id.du, true);
                    }
                } else if (multipleSelection) {
                    updateMenuForQuery(menu, query, selected);
                }
            }
            // Any selection then runs dF through showMenuItem. This overrides what the query
            // branches set for dF: it hides dF when cloud share is off and, when it is on and dF
            // exists, also sets gg and kZ.
            if (!noSelection) {
                showMenuItem(menu, R.id.dF);
            }
            if (selected == null || selected.isEmpty()) {
                return;
            }

            // The overlay below applies only to DescriptionItem lists. The type is tested on the
            // first element only, and the unchecked cast assumes the rest match.
            if (selected.get(0) instanceof DescriptionItem) {
                List<DescriptionItem> castList = (List<DescriptionItem>) selected;
                boolean isFavoriteExist = false;

                // One item failing isItemAllowed hides dF for the whole selection. This runs after
                // showMenuItem, so it wins over it.
                for (DescriptionItem element : castList) {
                    if (!isItemAllowed(element)) {
                        setItemVisible(menu, R.id.dF, false);
                        break;
                    }
                }

                updateOfflineAccessItems(menu, castList);

                // Net effect of the favorite steps: isFavoriteExist ends true exactly when at
                // least one selected item is not a favorite. For [fav, fav], oneFavSelection stays
                // true and the loop finds nothing, so false. For [fav, not fav], differentState
                // forces the loop, which sets true. For [not fav, not fav], oneFavSelection is
                // false, so it is set true directly.
                boolean oneFavSelection = castList.get(0).isFavorite();
                if (castList.size() != 1) {
                    boolean differentState = false;
                    for (DescriptionItem descriptionItem : castList) {
                        if (descriptionItem.isFavorite() != castList.get(0).isFavorite()) {
                            differentState = true;
                            break;
                        }
                    }
                    if (differentState) {
                        oneFavSelection = true;
                    }

                    if (!oneFavSelection) {
                        isFavoriteExist = !oneFavSelection;
                    } else {
                        for (DescriptionItem item : castList) {
                            if (!item.isFavorite()) {
                                isFavoriteExist = true;
                            }
                        }
                    }
                } else {
                    for (DescriptionItem item : castList) {
                        if (!item.isFavorite()) {
                            isFavoriteExist = true;
                        }
                    }
                }

                // If some item is not a favorite, dt is shown and dI hidden, but only without
                // folders, so folder selections keep what the query branch set. If all are
                // favorites, dI is shown and dt hidden, folders or not.
                if (isFavoriteExist) {
                    if (!containsFolder(selected)) {
                        setItemVisible(menu, R.id.dI, false);
                        setItemVisible(menu, R.id.dt, true);
                    }
                } else {

                    setItemVisible(menu, R.id.dI, true);
                    setItemVisible(menu, R.id.dt, false);
                }
            }
        } else {
            if (selected == null || selected.isEmpty()) {
                return;
            }

            // Same first-element type check as above; only the offline-access pair is adjusted on
            // this path.
            if (selected.get(0) instanceof DescriptionItem) {
                List<DescriptionItem> castList = (List<DescriptionItem>) selected;

                updateOfflineAccessItems(menu, castList);
            }

        }
    }

    /**
     * Toggles the dv/dw pair for the selection. With offline access on, dw is shown if any item is
     * neither DOWNLOADED nor PENDING, otherwise dv. For example, [DOWNLOADED, PENDING] shows dv,
     * while [DOWNLOADED, any other state] shows dw. An empty list shows dv. A folder in the
     * selection hides both, and so does offline access being off.
     */
    public final <T extends DescriptionItem> void updateOfflineAccessItems(Menu menu,
            List<T> selected) {
        if (offlineAccessManager.isOfflineAccessEnabled()) {
            boolean notAllItemsDownloaded = false;
            for (DescriptionItem selectedItem : selected) {
                if (selectedItem.getOfflineAccessState()
                        != DescriptionItem.OfflineAccessItemState.DOWNLOADED
                        && selectedItem.getOfflineAccessState()
                        != DescriptionItem.OfflineAccessItemState.PENDING) {
                    notAllItemsDownloaded = true;
                    break;
                }
            }
            if (notAllItemsDownloaded) {
                setItemVisible(menu, R.id.dv, false);
                setItemVisible(menu, R.id.dw, true);
            } else {
                setItemVisible(menu, R.id.dv, true);
                setItemVisible(menu, R.id.dw, false);
            }

            if (containsFolder(selected)) {
                setItemVisible(menu, R.id.dw, false);
                setItemVisible(menu, R.id.dv, false);
            }
        } else {
            setItemVisible(menu, R.id.dw, false);
            setItemVisible(menu, R.id.dv, false);
        }
    }

    /**
     * When cloud share is off, the item's visibility is left as it was, so callers hide everything
     * first to make the item stay hidden.
     */
    private void showItemIfEnabled(Menu menu, int itemId) {
        if (apiConfigManager.isCloudShareEnabled()) {
            setItemVisible(menu, itemId, true);
        }
    }

    /**
     * Unlike showItemIfEnabled, this hides the item when cloud share is off. When it is on, it
     * also sets gg and kZ from the boolean resources F and aI, each only if present. If itemId
     * itself is absent, nothing is changed.
     */
    public final void showMenuItem(Menu menu, int itemId) {
        MenuItem item = menu.findItem(itemId);
        if (item == null) {
            return;
        }
        if (apiConfigManager.isCloudShareEnabled()) {
            item.setVisible(true);

            Resources r = context.getResources();

            boolean showAddToAlbum = r.getBoolean(R.bool.F);
            item = menu.findItem(R.id.gg);
            if (item != null) {
                item.setVisible(showAddToAlbum);
            }

            boolean showAddToPlaylist = r.getBoolean(R.bool.aI);
            item = menu.findItem(R.id.kZ);
            if (item != null) {
                item.setVisible(showAddToPlaylist);
            }
        } else {
            item.setVisible(false);
        }
    }

    /** Greys out the item, when the menu has it. */
    public final void disableMenuItem(Menu menu, int itemId) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setEnabled(false);
        }
    }

    /**
     * Counterpart of disableMenuItem; ids missing from the menu are ignored.
     */
    public final void enableMenuItem(Menu menu, int itemId) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setEnabled(true);
        }
    }

    /**
     * Narrows the menu for a multi-item selection. Every branch first hides all items and then
     * shows a fixed list, so only the listed ids end up visible. Predicates are tried in order, so
     * a query that several of them accept takes the first branch. Ids shown through
     * showItemIfEnabled appear only when cloud share is on.
     */
    private <T extends AbstractDescriptionItem> void updateMenuForQuery(Menu menu, String query,
            List<T> selected) {
        if (QueryLogicHelper.isSongGroupQuery(query)) {
            FragmentMenuHelper.hideAllItems(menu);
            showItemIfEnabled(menu, R.id.dF);
            setItemVisible(menu, R.id.og, true);
            setItemVisible(menu, R.id.dq, true);
            setItemVisible(menu, R.id.ds, true);
        } else if (QueryLogicHelper.isPictureQuery(query)) {
            FragmentMenuHelper.hideAllItems(menu);
            showItemIfEnabled(menu, R.id.dF);
            setItemVisible(menu, R.id.dz, true);
            setItemVisible(menu, R.id.dy, true);
            setItemVisible(menu, R.id.dr, true);
            setItemVisible(menu, R.id.dq, true);
            setItemVisible(menu, R.id.dt, true);
            setItemVisible(menu, R.id.dI, true);
            setItemVisible(menu, R.id.ds, true);
        } else if (QueryLogicHelper.isDocumentQuery(query)) {
            FragmentMenuHelper.hideAllItems(menu);
            showItemIfEnabled(menu, R.id.dF);
            setItemVisible(menu, R.id.dy, true);
            setItemVisible(menu, R.id.dr, true);
            setItemVisible(menu, R.id.kG, true);
            setItemVisible(menu, R.id.dq, true);
            setItemVisible(menu, R.id.ds, true);
            // The condition reduces to "not a folder query, or no folder in the selection", so dt
            // stays hidden only for folder queries whose selection includes a folder.
            if (!QueryLogicHelper.isFolderQuery(query)
                    || (QueryLogicHelper.isFolderQuery(query) && !containsFolder(selected))) {
                setItemVisible(menu, R.id.dt, true);
            }
        } else if (QueryLogicHelper.isVideoQuery(query)) {
            // Unlike the picture, document and song-group branches, this one does not show dF.
            FragmentMenuHelper.hideAllItems(menu);

            setItemVisible(menu, R.id.dy, true);
            setItemVisible(menu, R.id.dr, true);
            setItemVisible(menu, R.id.dC, true);
            setItemVisible(menu, R.id.kG, true);
            setItemVisible(menu, R.id.dq, true);
            setItemVisible(menu, R.id.dt, true);
            setItemVisible(menu, R.id.ds, true);
        } else if ("FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME".equals(query)) {
            FragmentMenuHelper.hideAllItems(menu);
            setItemVisible(menu, R.id.dG, true);
        } else if ("FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(query)) {
            FragmentMenuHelper.hideAllItems(menu);
            showItemIfEnabled(menu, R.id.dG);
            setItemVisible(menu, R.id.er, true);
            setItemVisible(menu, R.id.du, true);
        } else if (QueryLogicHelper.isAlbumShareQuery(query)) {
            FragmentMenuHelper.hideAllItems(menu);
            showItemIfEnabled(menu, R.id.dG);
            setItemVisible(menu, R.id.er, true);
            if ("PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME".equals(query)) {
                setItemVisible(menu, R.id.du, true);
            }
        } else if (QueryLogicHelper.isContactsShareQuery(query)) {
            FragmentMenuHelper.hideAllItems(menu);
            showItemIfEnabled(menu, R.id.dH);
        } else {
            // Fallback for every other query: it shows the widest set, and holds back dt, dI and
            // ds for folder queries whose selection contains a folder.
            FragmentMenuHelper.hideAllItems(menu);
            setItemVisible(menu, R.id.dr, true);
            if (!QueryLogicHelper.isFolderQuery(query)
                    || (QueryLogicHelper.isFolderQuery(query) && !containsFolder(selected))) {
                setItemVisible(menu, R.id.dt, true);
            }
            if (!QueryLogicHelper.isFolderQuery(query)
                    || (QueryLogicHelper.isFolderQuery(query) && !containsFolder(selected))) {
                setItemVisible(menu, R.id.dI, true);
            }
            if (containsFolder(selected)) {
                setItemVisible(menu, R.id.dv, false);
                setItemVisible(menu, R.id.dw, false);
            }
            setItemVisible(menu, R.id.dC, true);
            setItemVisible(menu, R.id.kG, true);
            setItemVisible(menu, R.id.dq, true);
            setItemVisible(menu, R.id.kH, true);
            if (!QueryLogicHelper.isFolderQuery(query)
                    || (QueryLogicHelper.isFolderQuery(query) && !containsFolder(selected))) {
                setItemVisible(menu, R.id.ds, true);
            }
            showItemIfEnabled(menu, R.id.dF);
            showItemIfEnabled(menu, R.id.dH);
        }
    }

    /**
     * Stops at the first FolderDescriptionItem; an empty list gives false.
     */
    private static <T extends AbstractDescriptionItem> boolean containsFolder(List<T> selected) {
        boolean containsFolder = false;
        for (T descrItem : selected) {
            if (descrItem instanceof FolderDescriptionItem) {
                containsFolder = true;
                break;
            }
        }
        return containsFolder;
    }

    /**
     * Decides whether an item lets dF stay visible. The result starts as allowed, and two
     * independent checks can only deny. First, with isFlagW2() true, a non-null item that is not a
     * RepositoryDescriptionItem is denied when the controller answers NOT_PERMITTED for the action
     * mapped from dF with count 1. Second, with music share off, song and song-group items are
     * denied. A null item passes both checks.
     */
    public final boolean isItemAllowed(DescriptionItem descriptionItem) {

        boolean retVal = true;

        if (apiConfigManager.isFlagW2()) {
            if (descriptionItem != null && !(descriptionItem instanceof RepositoryDescriptionItem)) {
                if (permissionController != null
                        &&
                        permissionController.checkPermission(PermissionHelper.toPermissionAction(
                                R.id.dF
                        ), descriptionItem, 1)
                                ==
                                PermissionController.PermissionType.NOT_PERMITTED) {
                    retVal = false;
                }
            }
        }

        if (!apiConfigManager.isMusicShareEnabled()
                &&
                (descriptionItem instanceof SongDescriptionItem || descriptionItem
                        instanceof SongGroupsDescriptionItem)) {
            retVal = false;
        }

        return retVal;
    }

    /**
     * Walks the top-level items by index and hides each one, skipping null entries.
     */
    public static void hideAllItems(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != null) {
                item.setVisible(false);
            }
        }
    }

    /**
     * Only hides items and never shows the listed ones. Example: ids {5, 2} are sorted to {2, 5};
     * an item with id 3 is hidden, while one with id 5 keeps its current visibility. With no ids,
     * everything is hidden.
     */
    public final void hideItemsExcept(Menu menu, int... itemIds) {
        if (itemIds.length == 0) {
            hideAllItems(menu);
        } else {
            // Cloned so that sorting does not reorder the caller's array; binarySearch needs
            // sorted input.
            int[] sortedIds = itemIds.clone();
            Arrays.sort(sortedIds);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item != null) {
                    if (Arrays.binarySearch(sortedIds, item.getItemId()) < 0) {
                        item.setVisible(false);
                    }
                }
            }
        }
    }

    public final void showItem(Menu menu, int itemId) {
        setItemVisible(menu, itemId, true);
    }

    public final void hideItem(Menu menu, int itemId) {
        setItemVisible(menu, itemId, false);
    }

    /**
     * Shared setter for most visibility changes; an id absent from the current menu is ignored,
     * which lets fixed id lists run against any menu resource.
     */
    private static void setItemVisible(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * Touches only items that are both listed in menuItemIds and currently visible. Passing true
     * hides them; passing false sets visible on items that are already visible, so it never
     * reveals a hidden item. Items with other ids are left alone.
     */
    public static void setKnownItemsHidden(Menu menu, boolean hidden) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item == null) {
                continue;
            }

            int itemId = item.getItemId();

            for (int j = 0; j < menuItemIds.length; j++) {
                if (itemId == menuItemIds[j]) {
                    if (item.isVisible()) {
                        item.setVisible(!hidden);
                    }
                    break;
                }
            }
        }
    }
}
