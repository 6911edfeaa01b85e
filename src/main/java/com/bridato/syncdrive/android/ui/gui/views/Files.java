/*
 * Opens, downloads and builds context menus for description items shown by a paging activity.
 * openItem and openWithVisitor ask the thumbnail cache manager for an item's content value, and
 * OpenFileLoadListener takes the result: it opens the local path through an ACTION_VIEW intent,
 * hands it to a ContentPicker, or falls back to an offline copy or a fresh download. download
 * packs item fields into a Bundle, shows a progress dialog and starts AdHocDownloader with a
 * FileDownloadCallback, which opens the file or reports the error when the transfer ends. The
 * state shared across these paths is currentItem, the static mimeType, the dialog field and the
 * cancelled flag. openFile reads mimeType, so openItem or openWithVisitor must have set it before
 * a load result arrives.
 */
package com.bridato.syncdrive.android.ui.gui.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.gui.description.TypeRecognized;
import com.bridato.syncdrive.android.model.transport.AdHocDownloader;
import com.bridato.syncdrive.android.model.transport.AdHocDownloader$AdHocDownloaderCallback;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.TypeRecognizationUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitor;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.fragments.ContentPicker;
import com.bridato.syncdrive.android.ui.offline.OfflineAccessManager;
import com.bridato.syncdrive.android.ui.util.MenuInflaterWrapper;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.NotSupportedDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.storage.factory.FileFactory;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;
import com.minonia.util.Log;

import java.util.List;
import android.graphics.drawable.Drawable;
import com.minonia.storage.file.Status;
import android.widget.Toast;

/**
 * Every collaborator comes in through the constructor. The nested listener and runnable classes
 * reach back into this instance through its package-private fields, so those fields are read from
 * the callbacks as well as from the public methods.
 */
public class Files implements Constants {

    private final Log log;

    final TypeRecognizationUtils typeRecognizationUtils;

    private final TypeRecognized typeRecognized;

    final AdHocDownloader adHocDownloader;

    private final DynamicContextMenu contextMenu;

    final DialogFactory dialogFactory;

    final ToastFactory toastFactory;

    final PagingActivity pagingActivity;

    private final Converter converter;

    /**
     * Holds the progress dialog made by the latest download call. Each new download replaces it,
     * and it is dismissed by dismissDialog and by the download callback on success or error.
     */
    Dialog dialog;

    /**
     * Copied into every download bundle under the "MODE" key.
     */
    int mode;

    /**
     * Reset to false at the start of each download and set to true by either cancel listener. In
     * picker mode onError passes this value to setMultiSelectEnabled.
     */
    boolean cancelled = false;

    /**
     * A single intent is reused for every openFile call. Data and type are overwritten each time,
     * while addFlags adds to the flags already set.
     */
    final Intent viewIntent = new Intent(Intent.ACTION_VIEW);

    final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;

    final FileFactory fileFactory;

    /**
     * Holds the last item passed to openItem or openWithVisitor.
     */
    DescriptionItem currentItem;

    final OfflineAccessManager offlineAccessManager;

    /**
     * Static, so every Files instance shares it. openFile uses whichever value any instance set
     * last.
     */
    static String mimeType;

    final WarningFactory warningFactory;

    public Files(Log log, ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
            TypeRecognized typeRecognized, TypeRecognizationUtils typeRecognizationUtils,
            AdHocDownloader adHocDownloader, DynamicContextMenu contextMenu,
            DialogFactory dialogFactory, ToastFactory toastFactory, PagingActivity pagingActivity,
            Converter converter, FileFactory fileFactory,
            OfflineAccessManager offlineAccessManager, WarningFactory warningFactory) {
        super();

        this.log = log;
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        this.typeRecognized = typeRecognized;
        this.typeRecognizationUtils = typeRecognizationUtils;
        this.adHocDownloader = adHocDownloader;
        this.contextMenu = contextMenu;
        this.dialogFactory = dialogFactory;
        this.toastFactory = toastFactory;
        this.pagingActivity = pagingActivity;
        this.converter = converter;
        this.fileFactory = fileFactory;
        this.offlineAccessManager = offlineAccessManager;
        this.warningFactory = warningFactory;
    }

    /**
     * Sets the mode that is passed on to downloads.
     */
    public final void setMode(int itemMode) {
        mode = itemMode;
    }

    /**
     * One listener serves every load request this class issues. Callbacks therefore find their
     * item through the request tag, not through listener state.
     */
    private ThumbnailCacheManager.OnLoadResponseListener loadResponseListener = new OpenFileLoadListener(this);

    /**
     * Returns true only when the activity extras carry "is_picker_for_get_content" set to true and
     * the paging activity is a ContentPicker. A null paging activity leaves the bundle null and
     * gives false. Callers cast pagingActivity to ContentPicker only after this check passes.
     */
    final boolean isPickerMode() {
        Bundle bundle = null;
        if (pagingActivity != null) {
            bundle = pagingActivity.getExtras();
        }
        boolean isPickerModeFlag = (bundle != null)
                && bundle.getBoolean("is_picker_for_get_content", false);
        boolean chk = pagingActivity instanceof ContentPicker;
        if (isPickerModeFlag && chk) {
            return true;
        }
        return false;
    }

    /**
     * Delegates to isViewable with type recognition turned off, so the chkTypeRecognized argument
     * given here does not change the result.
     */
    public static boolean hasViewerApp(Log log, String mime, Context context,
            TypeRecognized typeRecognized, boolean chkTypeRecognized) {
        return isViewable(log, mime, context, typeRecognized, false);
    }

    /**
     * Returns true when mime is non-null, passes the optional type-category check, and the package
     * manager lists at least one activity for ACTION_VIEW with that MIME type. For example, a type
     * with no installed viewer yields an empty list and false. A null mime returns false before
     * context or typeRecognized is touched.
     */
    public static boolean isViewable(final Log log, String mime, final Context context,
            final TypeRecognized typeRecognized, boolean chkTypeRecognized) {
        boolean isViewable = false;
        if (mime != null) {
            // The || short-circuits, so with chkTypeRecognized false getTypeCategory is never
            // called and typeRecognized may be null.
            boolean proceed = !chkTypeRecognized || (typeRecognized.getTypeCategory(mime, null) != null);
            if (proceed) {
                Intent uriIntent = new Intent(Intent.ACTION_VIEW);
                uriIntent.setType(mime);
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> lstAppsInfo = pm.queryIntentActivities(uriIntent, 0);
                if (lstAppsInfo.size() != 0) {
                    Object[] args = {mime};
                    int i = 0;
                    for (ResolveInfo tmpInfo : lstAppsInfo) {
                        Object[] param = {i, tmpInfo};
                        i++;
                    }
                    isViewable = true;
                }
            }
        }
        return isViewable;
    }

    /**
     * Records the item, refreshes the activity, then either hands the item straight to the visitor
     * or starts an asynchronous value load. The load's result reaches loadResponseListener, not
     * the visitor.
     */
    public final void openWithVisitor(DescriptionItem item, DescriptionFilesVisitor vis) {
        try {
            currentItem = item;
            if (currentItem != null) {
                pagingActivity.refresh2();
                mimeType = currentItem.getContentType().getType();
                // With no MIME type or no content token there is nothing to load, so the visitor
                // handles the item directly.
                if ((mimeType == null) || (TextUtils.isEmpty(item.getContentToken()))) {
                    currentItem.acceptVisitor(vis, null);
                    return;
                }
                Object[] args = {mimeType};
                // A generic binary type gives no hint of the content, so the extension decides
                // whether the item is treated as an openable document.
                if (mimeType.equals("application/octet-stream")) {
                    // Generic binary type: derive the MIME type from the extension
                    String ext = currentItem.getExtension();
                    // True only for an extension recognized as a document and not as an image,
                    // video or audio. An extension recognized as video, for example, gives false
                    // and goes to the visitor.
                    boolean chkResult = !(typeRecognized.isImageExtension(ext)
                            || typeRecognized.isVideoExtension(ext)
                            || typeRecognized.isAudioExtension(ext))
                            && typeRecognized.isDocumentExtension(ext);
                    if (!chkResult) {
                        currentItem.acceptVisitor(vis, null);
                        return;
                    }
                    // Overwrites the shared mimeType with the extension-based type, which openFile
                    // later passes to the viewer intent.
                    mimeType = typeRecognized.getMimeTypeForExtension(currentItem.getExtension());
                    // The derived type is checked again because a recognized document type can
                    // still have no installed viewer.
                    if (!(isViewable(log, mimeType, pagingActivity.getActivity(), typeRecognized,
                            false))) {
                        Object[] param = {mimeType, currentItem.getExtension()};
                        currentItem.acceptVisitor(vis, null);
                        return;
                    }
                    ThumbnailCacheManagerImpl.ValueLoadRequest loadR = new ThumbnailCacheManagerImpl.ValueLoadRequest(
                            item.getContentToken(),
                            typeRecognizationUtils.getValueType(currentItem.getExtension()),
                            ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode.GET, null,
                            loadResponseListener);
                    // The tag carries the item to the listener. onValueLoaded ignores results
                    // without a tag, and onLoadFailed needs it to fall back to offline or
                    // download.
                    loadR.setTag(item);
                    thumbnailCacheManagerProvider.getThumbnailCacheManager().load(loadR);
                } else if ((currentItem instanceof DocumentDescriptionItem)
                        || (currentItem instanceof NotSupportedDescriptionItem)) {
                    // Only documents and unsupported items reach this check. Songs, movies,
                    // pictures and other subtypes go to the visitor in the last branch.
                    if (!(isViewable(log, mimeType, pagingActivity.getActivity(), typeRecognized,
                            false))) {
                        currentItem.acceptVisitor(vis, null);
                        return;
                    }
                    ThumbnailCacheManagerImpl.ValueLoadRequest loadR = new ThumbnailCacheManagerImpl.ValueLoadRequest(
                            item.getContentToken(),
                            typeRecognizationUtils.getValueType(currentItem.getExtension()),
                            ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode.GET, null,
                            loadResponseListener);
                    loadR.setTag(item);
                    thumbnailCacheManagerProvider.getThumbnailCacheManager().load(loadR);
                } else {
                    currentItem.acceptVisitor(vis, null);
                    return;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Resolves a MIME type, then requests the item's content value. The open or download happens
     * later in OpenFileLoadListener. A null item does nothing.
     */
    public final void openItem(DescriptionItem item) throws ModelException {
        if (item != null) {
            currentItem = item;
            mimeType = currentItem.getContentType().getType();
            if (TextUtils.isEmpty(mimeType)) {
                String ext = item.getExtension();
                // MimeTypeMap returns null for an unknown extension. Such a type stays empty and
                // is rejected below unless the activity is picking.
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                if (mimeType != null) {
                    Object[] args = {mimeType};
                }
            }
            boolean pick = isPickerMode();
            // In picker mode the file is returned to the picker rather than shown in a viewer, so
            // a missing MIME type is allowed there.
            if (!pick && TextUtils.isEmpty(mimeType)) {
                throw new ModelException("err_illegalargument",
                        "Can not determine MIME type, can not open item");
            }
            ThumbnailCacheManagerImpl.ValueLoadRequest loadR = new ThumbnailCacheManagerImpl.ValueLoadRequest(
                    item.getContentToken(), typeRecognizationUtils.getValueType(currentItem.getExtension()),
                    ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode.GET, null,
                    loadResponseListener);
            loadR.setTag(item);
            // Only picker requests are marked LOCAL_PATH_ONLY. Other requests keep the default
            // check type.
            if (pick) {
                loadR.setCheckType(ThumbnailCacheManagerImpl.ValueLoadRequest.ImageValueCheckType.LOCAL_PATH_ONLY);
            }
            thumbnailCacheManagerProvider.getThumbnailCacheManager().load(loadR);
        }
    }

    /**
     * Does nothing when no download dialog has been created yet.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a file URI from the path through fileFactory and starts the viewer with request code
     * 2, using the static mimeType as the intent type. Nothing starts when the paging activity has
     * no activity.
     */
    void openFile(String path) {
        Uri uri = Uri.fromFile(fileFactory.create(path));
        viewIntent.setDataAndType(uri, mimeType);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Activity activity = pagingActivity.getActivity();
        if (activity != null) {
            try {
                activity.startActivityForResult(viewIntent, 2);
            } catch (Exception e) {

            }
        }
    }

    /**
     * In picker mode the picker is told of the selection only when no ad hoc download is running.
     * If one is running, multi-select is turned off and no second download starts. Otherwise the
     * method fills a Bundle from the item, swaps in a new progress dialog, starts the transfer and
     * shows the dialog.
     */
    void download(DescriptionItem item) {
        final boolean pickedMode = isPickerMode();
        if (pickedMode) {
            if (adHocDownloader.getTaskCount() == 0) {
                ((ContentPicker)pagingActivity).onItemSelected(item);
            } else {
                ((ContentPicker)pagingActivity).setMultiSelectEnabled(false);
                return;
            }
        }
        cancelled = false;
        Bundle bundle = new Bundle();
        bundle.putInt("MODE", mode);
        // The download URL is preferred; the id path is used only when the URL is null.
        String path = item.getDownloadUrl() != null ? item.getDownloadUrl() : item
                .getIdPathFile();
        bundle.putString("path", path);
        bundle.putString("item_type", "DOCUMENT");
        String contentToken = item.getContentToken();
        bundle.putString("content_token", contentToken);
        bundle.putString("title", item.getTitle());
        bundle.putString("name", item.getFileName());
        long size = item.getContentType().getSize();
        bundle.putLong("size", size);
        bundle.putBoolean("content_permission", item.getCopyrighted());
        bundle.putBoolean("permission_detail", item.getPending());
        String shareUid = item.getShareUid();
        if (!TextUtils.isEmpty(shareUid)) {
            bundle.putString("share_uid", shareUid);
        }
        String server = item.getServer();
        if (!TextUtils.isEmpty(server)) {
            bundle.putString("server", server);
        }
        if (pickedMode) {
            // Only picker downloads are marked pausable.
            bundle.putBoolean("is_pausable", true);
        }
        // The same callback instance goes to the downloader and to both cancel listeners, so
        // cancelDownload receives the bundle and callback pair that started the transfer.
        final AdHocDownloader$AdHocDownloaderCallback callback = new FileDownloadCallback(this, pickedMode);

        // The previous dialog is dismissed before the field is overwritten. Otherwise it would
        // stay on screen with nothing left to dismiss it.
        dialogFactory.dismissDialogOnUiThread(pagingActivity.getActivity(), dialog);

        String cancelText = null;
        String title = null;
        String itemName = null;
        if (pickedMode) {
            Activity activity = (pagingActivity == null) ? (null) : (pagingActivity.getActivity());
            if (activity != null) {
                title = activity.getString(R.string.oT);
                String name = bundle.getString("name");
                long fileSize = bundle.getLong("size", 0L);
                // Turns the byte count into a unit value for the message. A missing size reads as
                // 0.
                String size1 = Converter.toUnitValue(fileSize).toString();
                itemName = activity.getString(R.string.oS, name, size1);
                cancelText = activity.getString(R.string.cj);
            }
        }
        DialogInterface.OnCancelListener listener = new DownloadCancelListener(this, bundle, callback);
        dialog = dialogFactory.createProgressDialogCompat(pagingActivity.getActivity(),
                !pickedMode, itemName, listener, pickedMode);
        // The dialog is customized only in picker mode, only for a ProgressDialog, and only when
        // the item text was built. With no activity, itemName stays null and the dialog keeps its
        // defaults.
        if (pickedMode && (dialog instanceof ProgressDialog)) {
            ProgressDialog progressDialog = (ProgressDialog)dialog;
            if (!TextUtils.isEmpty(itemName)) {
                if (title != null) {
                    progressDialog.setTitle(title);
                }
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText,
                        new DownloadCancelClickListener(this, bundle, callback));
            }
        }
        // The transfer starts before the dialog is shown, so early callbacks may arrive while the
        // dialog is still being posted.
        adHocDownloader.download(bundle, callback);
        dialogFactory.showDialogOnUiThread(pagingActivity.getActivity(), dialog);
        if (!pickedMode) {
            // Only non-picker downloads get the started toast, posted to the UI thread.
            pagingActivity.getActivity().runOnUiThread(new DownloadStartedToastRunnable(this));
        }
    }

    /**
     * Picks menu entries by item subtype, checked in order: song, movie, picture, then the
     * not-viewable case, then documents and text files, then a fallback. Because of this order,
     * songs, movies and pictures never reach the viewer check. The song case also hides and
     * disables one menu entry when it is present.
     */
    public final void populateMenu(Context ctx, MenuInflater inflater, DescriptionItem item,
            Menu menu, boolean enabled) {
        String mime = item.getMimeType();
        String extension = item.getExtension();
        boolean hasExt = (extension != null) && (extension.length() > 0);
        if (item instanceof SongDescriptionItem) {
            DynamicContextMenu.addContextMenuItems(menu, R.string.tB, R.string.eb, R.string.tE);
            MenuItem propeItem = menu.findItem(R.id.dF);
            if (propeItem != null) {
                propeItem.setVisible(false);
                propeItem.setEnabled(false);
            }
        } else if (item instanceof MovieDescriptionItem) {
            DynamicContextMenu.addDefaultContextMenuItems(menu, R.string.vk, R.string.ec,
                    R.string.vn);
        } else if (item instanceof PictureDescriptionItem) {
            DynamicContextMenu.addDefaultContextMenuItems(menu, R.string.oW, R.string.ea,
                    R.string.oZ);
        } else if (((!isTextFile(item)) && (!hasExt) && !hasViewerApp(log, mime,
                pagingActivity.getActivity(), typeRecognized, false))
                || ((!isTextFile(item)) && hasExt && !isViewable(log, mime,
                        pagingActivity.getActivity(), typeRecognized, false))) {
            DynamicContextMenu.updateContextMenuItems(menu, enabled, R.string.gF, R.string.gE);
        } else if ((item instanceof DocumentDescriptionItem)
                || ((item instanceof NotSupportedDescriptionItem) && isTextFile(item))) {
            DynamicContextMenu.addDefaultContextMenuItems(menu, R.string.eP, R.string.eO,
                    R.string.eQ);
        } else {
            DynamicContextMenu.updateContextMenuItems(menu, enabled, R.string.gF, R.string.gE);
        }
        // Titles are tinted only when the inflater is the wrapper type.
        if (inflater instanceof MenuInflaterWrapper) {
            MenuInflaterWrapper.tintMenuTitles(ctx, menu);
        }
    }

    /**
     * True only for "application/octet-stream" items with a "txt" extension in any case. A null
     * MIME type gives false.
     */
    private static boolean isTextFile(DescriptionItem item) {
        String mime = item.getMimeType();
        String extension = item.getExtension();
        boolean hasExt = (extension != null) && (extension.length() > 0);
        return ("application/octet-stream".equals(mime) && hasExt && extension
                .equalsIgnoreCase("txt"));
    }

    /**
     * Runs on the UI thread after a value load reports a local path. If a file exists there,
     * picker mode gets the path through setTitle2 and other modes open it. If no file exists, the
     * tagged item is downloaded.
     */
    static class OpenLoadedFileRunnable implements Runnable {
        final OpenFileLoadListener outer;
        final String path;
        final ThumbnailCacheManager.LoadRequest request;

        OpenLoadedFileRunnable(OpenFileLoadListener outer, String path, ThumbnailCacheManager.LoadRequest request) {
            super();
            this.outer = outer;
            this.path = path;
            this.request = request;
        }

        @Override
        public void run() {
            if (outer.files.fileFactory.create(path).exists()) {
                Object[] args = { path };
                if (outer.files.isPickerMode()) {
                    ((ContentPicker) outer.files.pagingActivity).setTitle2(path);
                }
                else {
                    outer.files.openFile(path);
                }
            } else {
                outer.downloadItem((DescriptionItem) request.getTag(), path);
            }
        }
    }

    /**
     * Opens the path that the offline access manager reports for an item it still counts as
     * downloaded.
     */
    static class OpenOfflineCopyRunnable implements Runnable {
        final OpenFileLoadListener outer;
        final DescriptionItem item;

        OpenOfflineCopyRunnable(OpenFileLoadListener outer, DescriptionItem item) {
            super();
            this.outer = outer;
            this.item = item;
        }

        @Override
        public void run() {
            outer.files.openFile(outer.files.offlineAccessManager.getLocalPath(item));
        }
    }

    /**
     * Starts a download with no local path, used when a value load fails and no offline copy is
     * available.
     */
    static class DownloadItemRunnable implements Runnable {
        final OpenFileLoadListener outer;

        final DescriptionItem item;

        DownloadItemRunnable(OpenFileLoadListener outer, DescriptionItem item) {
            super();
            this.outer = outer;
            this.item = item;
        }

        @Override
        public void run() {
            outer.downloadItem(item, null);
        }
    }

    /**
     * Receives the value loads issued by Files and turns each result into an open, an offline open
     * or a download, posting the work to the UI thread.
     */
    static class OpenFileLoadListener implements ThumbnailCacheManager.OnLoadResponseListener {
        final Files files;

        OpenFileLoadListener(Files files) {
            super();
            this.files = files;
        }

        /**
         * Starts the real download, then issues an IGNORE-mode request with no tag. onValueLoaded
         * drops that request's result because the tag is null. If it fails, the untagged request
         * falls to the last branch of onLoadFailed, where IGNORE mode keeps multi-select
         * untouched.
         */
        void downloadItem(DescriptionItem item, String path) {
            files.download(item);
            ThumbnailCacheManagerImpl.ValueLoadRequest loadRequest = new ThumbnailCacheManagerImpl.ValueLoadRequest(
                    item.getContentToken(), files.typeRecognizationUtils.getValueType(item.getExtension()),
                    ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode.IGNORE, path, this);
            files.thumbnailCacheManagerProvider.getThumbnailCacheManager().load(loadRequest);
        }

        @Override
        public final Drawable processDrawable(Drawable drawable, ThumbnailCacheManager.LoadRequest request) {
            return drawable;
        }

        @Override
        public final void onValueLoaded(final ThumbnailCacheManager.LoadRequest request, final String path) {
            // A null path or a missing tag leaves nothing to open. This covers the untagged IGNORE
            // requests from downloadItem.
            if (path == null || (request.getTag() == null)) {
                Object[] args = { request.getKey(), path };
                return;
            }
            // The result is dropped when the activity is gone, because the open needs an activity
            // to post to and to start from.
            if ((files.pagingActivity != null) && (files.pagingActivity.getActivity() != null)) {
                files.pagingActivity.getActivity().runOnUiThread(new OpenLoadedFileRunnable(this, path, request));
            }
        }

        @Override
        public final void onLoadFailed(ThumbnailCacheManager.LoadRequest request, Throwable exception) {
            if ((request instanceof ThumbnailCacheManagerImpl.ValueLoadRequest)
                    && (request.getTag() != null)) {

                final DescriptionItem item = (DescriptionItem) request.getTag();

                // An item marked downloaded is refreshed and checked again before its offline copy
                // is opened. The local copy may have gone since the state was recorded, and in
                // that case the item is downloaded instead.
                if (item.getOfflineAccessState() == DescriptionItem.OfflineAccessItemState.DOWNLOADED) {
                    // Recheck the state after refreshing it
                    files.offlineAccessManager.refreshOfflineState(item);
                    if (item.getOfflineAccessState() == DescriptionItem.OfflineAccessItemState.DOWNLOADED) {
                        if ((files.pagingActivity != null)
                                && (files.pagingActivity.getActivity() != null)) {
                            files.pagingActivity.getActivity().runOnUiThread(
                                    new OpenOfflineCopyRunnable(this, item));
                        }
                        return;
                    }
                }
                if ((files.pagingActivity != null) && (files.pagingActivity.getActivity() != null)) {
                    files.pagingActivity.getActivity().runOnUiThread(new DownloadItemRunnable(this, item));
                }
            } else {
                // Reached for untagged or non-value requests. In picker mode multi-select is
                // turned off, except for the IGNORE requests that downloadItem issues.
                Object[] args = { request.getKey(), request.getTag() };
                if (files.isPickerMode() && (request instanceof ThumbnailCacheManagerImpl.ValueLoadRequest)) {
                    ThumbnailCacheManagerImpl.ValueLoadRequest tmp = (ThumbnailCacheManagerImpl.ValueLoadRequest) request;
                    if (tmp.getRequestMode() != ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode.IGNORE) {
                        ((ContentPicker) files.pagingActivity).setMultiSelectEnabled(false);
                    }
                }
            }
        }

        /**
         * Opening files needs only the value path, so loaded drawables are ignored.
         */
        @Override
        public final void onDrawableLoaded(ThumbnailCacheManager.LoadRequest request, Drawable drawable) {
        }
    }

    /**
     * Runs when the progress dialog is cancelled. It marks the download cancelled and stops it
     * with the same bundle and callback that started it.
     */
    static class DownloadCancelListener implements DialogInterface.OnCancelListener {
        final Files files;

        final Bundle bundle;

        final AdHocDownloader$AdHocDownloaderCallback callback;

        DownloadCancelListener(Files files, Bundle bundle, AdHocDownloader$AdHocDownloaderCallback callback) {
            super();
            this.files = files;
            this.bundle = bundle;
            this.callback = callback;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            files.cancelled = true;
            files.adHocDownloader.cancelDownload(bundle, callback);
        }
    }

    /**
     * Same effect as DownloadCancelListener, wired to the negative button that picker-mode dialogs
     * add.
     */
    static class DownloadCancelClickListener implements DialogInterface.OnClickListener {
        final Files files;

        final Bundle bundle;

        final AdHocDownloader$AdHocDownloaderCallback callback;

        DownloadCancelClickListener(Files files, Bundle bundle, AdHocDownloader$AdHocDownloaderCallback callback) {
            super();
            this.files = files;
            this.bundle = bundle;
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            files.cancelled = true;
            files.adHocDownloader.cancelDownload(bundle, callback);
        }
    }

    /**
     * Sets the progress dialog title from the downloader's state flag. It is posted to the UI
     * thread because state changes may arrive elsewhere.
     */
    static class ProgressTitleRunnable implements Runnable {
        final FileDownloadCallback outer;

        final int flag;

        final Activity activity;

        final ProgressDialog progressDialog;

        ProgressTitleRunnable(FileDownloadCallback outer, int flag, Activity activity, ProgressDialog progressDialog) {
            super();
            this.outer = outer;
            this.flag = flag;
            this.activity = activity;
            this.progressDialog = progressDialog;
        }

        @Override
        public void run() {
            // A nonzero flag selects one of two string resources, and zero selects the other.
            boolean rotated = (flag != 0);
            int resId = rotated ? R.string.oU : R.string.oT;
            String title = activity.getString(resId);
            progressDialog.setTitle(title);
        }
    }

    /**
     * Ends each download started by Files. Picker instances report to the ContentPicker and update
     * the progress dialog; other instances open the downloaded file.
     */
    static class FileDownloadCallback extends AdHocDownloader$AdHocDownloaderCallback {
        final Files files;

        final boolean isPicker;

        FileDownloadCallback(Files files, boolean picker) {
            super();
            this.files = files;
            this.isPicker = picker;
        }

        @Override
        public final void onSuccess(Object response, Bundle bundle) {
            // The downloader reports the saved file under "localPath". Non-picker mode opens it
            // with the shared mimeType.
            String localPath = bundle.getString("localPath");
            if(isPicker) {
                ((ContentPicker)files.pagingActivity).setTitle2(localPath);
            } else {
                files.openFile(localPath);
            }
            if (files.pagingActivity != null) {
                files.dialogFactory.dismissDialogOnUiThread(files.pagingActivity.getActivity(), files.dialog );
            }
        }

        @Override
        public final void onStatusChanged(Status status) {
            if (isPicker && (files.dialog instanceof ProgressDialog)) {
                final ProgressDialog progressDialog = (ProgressDialog) files.dialog;
                final Activity activity = (files.pagingActivity == null) ? (null) : (files.pagingActivity.getActivity());
                if (activity != null) {
                    // Progress stays 0 unless both counts are positive, which also avoids dividing
                    // by zero. For example, 512 of 2048 bytes gives 25.0.
                    final boolean valid = (status.getTotalBytes() > 0) && (status.getBytesTransferred() > 0);
                    double percentage = 0;
                    if (valid) {
                        percentage = (status.getBytesTransferred() * 100.0d) / status.getTotalBytes();
                    }
                    // Flooring keeps 100 for a complete transfer. For example, 999 of 1000 bytes
                    // gives 99.9, shown as 99.
                    final int value = (int) Math.floor(percentage);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setProgress(value);
                        }
                    });
                }
            }

        }

        @Override
        public final boolean onError(Exception e, Bundle bundle) {
            // Passes the cancelled flag, so the value given to the picker depends on whether a
            // cancel listener ran.
            if(isPicker){
                ((ContentPicker)files.pagingActivity).setMultiSelectEnabled(files.cancelled);
            }
            if (files.pagingActivity != null) {
                files.dialogFactory.dismissDialogOnUiThread(files.pagingActivity.getActivity(), files.dialog);
            }
            // The method returns false on every path.
            boolean retVal = false;
            if (e instanceof ModelException) {
                ModelException modelException = (ModelException) e;
                // Only the virus permission code leads to the warning screen, and only when an
                // activity exists and the factory returns an intent.
                if ("err_permissions_virus".equals(modelException.getCode())) {
                    Activity activity = (files.pagingActivity == null) ? (null) : (files.pagingActivity.getActivity());
                    if (activity != null) {
                        Intent warningIntent = files.warningFactory.getWarningIntent(
                                (Context) activity, "err_permissions_virus");
                        if (warningIntent != null) {
                            activity.startActivity(warningIntent);
                        }
                    }
                }
            }
            return retVal;
        }

        /**
         * Only picker downloads with a ProgressDialog react. The title change is posted to the UI
         * thread.
         */
        @Override
        public final void onStateChanged(final int flag, boolean recoverable) {
            if (isPicker && (files.dialog instanceof ProgressDialog)) {
                final ProgressDialog progressDialog = (ProgressDialog) files.dialog;
                final Activity activity = (files.pagingActivity == null) ? (null) : (files.pagingActivity.getActivity());
                if (activity != null) {
                    activity.runOnUiThread(new ProgressTitleRunnable(this, flag, activity, progressDialog));
                }
            }
        }
    }

    /**
     * Shows a short toast made by formatting one string resource with another as its argument. It
     * reads the activity without a null check.
     */
    static class DownloadStartedToastRunnable implements Runnable {
        final Files files;

        DownloadStartedToastRunnable(Files files) {
            super();
            this.files = files;
        }

        @Override
        public void run() {
            String name = files.pagingActivity.getActivity().getString(R.string.ax);
            String message = String.format(files.pagingActivity.getActivity().getString(R.string.po), name);
            files.toastFactory.makeText(message, Toast.LENGTH_SHORT).show();
        }
    }
}
