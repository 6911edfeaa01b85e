/*
 * Drives sharing of media items from the UI: it puts items into the shared selection and hands
 * picture albums and video collections to a background task that expands them first. Otherwise it
 * either runs a public-share request or opens the share screen, depending on an injected flag.
 * Each share request runs as a ShareRequestTask held in one field, and starting a new one cancels
 * the one before. A single progress dialog field is shared by all requests and the expansion task,
 * and its back-key handler cancels the current request. A separate list of objects and a share uid
 * are also held for callers through plain getters and setters.
 */
package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.cloudshare.ShareRequestTask;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.util.SelectionHandler;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.DynamicListsPagingMechanismFactory;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.AddCollectionToSelectionState;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.AddCollectionToSelectionTask;
import com.bridato.syncdrive.android.ui.gui.activities.RootActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment.FragmentRefreshRequest;
import com.bridato.syncdrive.android.ui.gui.views.ShareErrorDisplayer;
import com.bridato.syncdrive.android.ui.tvbeaming.chromecast.CastActivity;
import com.minonia.cloudshare.ShareManager;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudshare.ShareRequest;
import com.minonia.cloudshare.ShareRequestParams;
import com.minonia.cloudshare.ShareRequestResult;
import com.minonia.cloudshare.ShareResultHandler;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ContactsDescriptionItem;
import com.minonia.cloudshare.containers.GroupsDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GalleryAlbumsDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.containers.TimeLineDescriptionItem.TimelineType;
import com.minonia.containers.VideoCollectionsDescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * A singleton, so the selection, the current task, the progress dialog and the held items are
 * shared by every screen that uses it. It passes itself as the listener to the expansion task, and
 * the two dialog callbacks near the end either continue a share or drop it.
 */
@Singleton
public class ShareOptionsHelper implements Constants,
        AddCollectionToSelectionTask.OnFinishedListener,
        CustomShareIntentDialog.ShareIntentDialogListener {

    private final SelectionHandler selectionHandler;
    private final ShareManager shareManager;
    private final Log log;
    private final DynamicListsPagingMechanismFactory pagingMechanismFactory;
    private final AddCollectionToSelectionState addCollectionState;
    private final QueryLogicHelper queryLogicHelper;
	/**
	 * Latest share request. createShareTask cancels the previous one before a new one is stored,
	 * and the progress dialog's back key also cancels it.
	 */
	private ShareRequestTask shareRequestTask = null;
    /**
     * Running collection-expansion task, if any; shareItems cancels it before starting another, so
     * only one runs at a time.
     */
    private AddCollectionToSelectionTask addCollectionTask = null;
    final DialogFactory dialogFactory;
    final ToastFactory toastFactory;
    /**
     * Progress dialog for the running task. showProgressDialog dismisses any older one before
     * replacing it, so at most one is tracked here.
     */
    Dialog progressDialog;
    /**
     * When true, sharing skips the share screen and goes straight to a public share link for the
     * current selection.
     */
    private final boolean privateSharingDisabled;
    /**
     * Created lazily by getItems. clearItems empties it in place instead of dropping it, so
     * callers that hold this list see it emptied.
     */
    private List<Object> items;
    /**
     * Stored and returned as is through setShareUid and getShareUid.
     */
    private String shareUid;



    /**
     * The last argument comes from a named binding, and for the singleton's whole lifetime it
     * fixes which path shareItems and onShareIntentConfirmed take.
     */
    @Inject
    public  ShareOptionsHelper(Log pLog, SelectionHandler pSelectionHandler, ShareManager pShareManager, DialogFactory pDialogFactory, ToastFactory pToastFactory,
                               DynamicListsPagingMechanismFactory pagingMechanismFactory, AddCollectionToSelectionState addCollectionState,
                               QueryLogicHelper queryLogicHelper, @Named("isDisabledCloudSharePrivateSharing")
                                   boolean privateSharingDisabled) {
        super();
        log = pLog;
        selectionHandler = pSelectionHandler;
        shareManager = pShareManager;
        dialogFactory = pDialogFactory;
        toastFactory = pToastFactory;
        this.pagingMechanismFactory = pagingMechanismFactory;
        this.addCollectionState = addCollectionState;
        this.queryLogicHelper = queryLogicHelper;
        this.privateSharingDisabled = privateSharingDisabled;
    }

    /**
	 * Puts the given items into the selection, expanding collections first,
	 * and then starts sharing them.
	 * 
	 * @param items - items to share
	 */
	public final void shareItems(Activity activity, List<DescriptionItem> items) {
        // Both the selection and the held list start empty, so items from an earlier share are not
        // sent along.
        selectionHandler.close();
        clearItems();
        // With null items nothing is saved, but the flow still goes on below: either the public
        // share uses whatever the selection then holds, or the share screen opens with the null
        // label that buildShareLabel returns for a null list.
        if (items != null) {
            boolean hasPictureAlbums = AddCollectionToSelectionTask.hasPictureAlbums(items);
            boolean hasVideoCollections = AddCollectionToSelectionTask.hasVideoCollections(items);
            // Albums and collections must be expanded into their members, which goes through the
            // paging machinery. That path runs as a task and returns early, leaving the rest of
            // the share to the task and its listener, this helper.
            if (hasPictureAlbums || hasVideoCollections) {
                // The label also serves as the paging key. onShareIntentConfirmed reads the paging
                // key of the PagingActivity it receives and passes it to the share screen as the
                // name extra.
                final String key = buildShareLabel(activity, items);
                // Minimal adapter so the expansion task can use the paging machinery. It reports
                // no further pages and builds no query of its own; it only exposes the key, the
                // activity and its extras.
                PagingActivity p = new PagingActivity() {
                    @Override
                    public String getPagingKey() {
                        return key;
                    }

                    @Override
                    public void setLoading(boolean isLoading) {
                    }

                    @Override
                    public boolean hasMore() {
                        return false;
                    }

                    @Override
                    public QueryDto createQuery(String historyId) {
                        return null;
                    }

                    @Override
                    public String getQueryKey() {
                        return null;
                    }

                    @Override
                    public Activity getActivity() {
                        return activity;
                    }

                    @Override
                    public void refresh2() {
                    }

                    // A reset closes the host activity rather than reloading anything.
                    @Override
                    public void reset() {
                        activity.finish();
                    }

                    @Override
                    public Bundle getExtras() {
                        // Extras come only from a RootActivity; any other host gives null.
                        return activity instanceof RootActivity ? ((RootActivity)activity).getExtras() : null;
                    }
                };
                // Any pending expansion is cancelled and dropped first, so its results cannot mix
                // with the new items.
                if (addCollectionTask != null) {
                    addCollectionTask.cancel();
                    addCollectionTask = null;
                }
                // Shown before the task starts, so progress stays visible for the whole expansion.
                showProgressDialog(activity);
                addCollectionTask = new AddCollectionToSelectionTask(log, selectionHandler,
                        pagingMechanismFactory,
                        queryLogicHelper, p, items, addCollectionState, this,
                        hasPictureAlbums, hasVideoCollections);
                addCollectionTask.start();
                return;
            } else {
                // Plain items go straight into the selection without a task.
                selectionHandler.saveItems(items);
            }
        }
        // Example: with the flag set, sharing one picture creates a public link at once. With it
        // cleared, the share screen opens with the label formatted for the picture branch of
        // buildShareLabel.
        if (privateSharingDisabled) {
            shareSelection(activity, false);
        } else {
            String shareUid = buildShareLabel(activity, items);
            startShareActivity(activity, shareUid);
        }
    }

    /**
     * The string, which callers build as a label or take from a paging key, is passed to the share
     * screen as the name extra.
     */
    private static void startShareActivity(Activity activity, String shareUid) {
        Intent intent = new Intent(activity.getBaseContext(), ShareActivity.class);
        intent.putExtra("name", shareUid);
        activity.startActivity(intent);
    }

    /**
     * Creates a public share for everything in the selection. On success it sends the first link
     * whose rel is public to the system chooser as plain text. If finishIfSuccessful is set, the
     * activity is also closed once the chooser has been launched.
     */
    public  final void shareSelection(Activity activity, boolean finishIfSuccessful) {
		// createShareTask cancels any request still running, so a second call replaces the first.
		shareRequestTask = createShareTask(new ShareResultHandler() {
			
			@Override
			public void onSuccess(ShareRequestResult result) {
				// The dialog is dismissed before any result check, so it closes on every success,
				// including a result of another type or one with no links.
				dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
				if (result.getRequestType() == ShareRequestParams.RequestType.CREATE_PUBLIC_SHARE) {
		            ShareDescriptionItem data = result.shareItem;
		            if (data != null) {
		                List<Link> links = data.getLinks();
		                if (links != null) {
		                    for (Link link: links) {
		                        // Only the first public link is sent because of the break. If no
		                        // link matches, nothing is launched and the activity stays open.
		                        if ("public".equals(link.getRel())) {
		                            Intent shareIntent = new Intent();
		                            shareIntent.setAction(Intent.ACTION_SEND);
		                            shareIntent.putExtra(Intent.EXTRA_TEXT, link.getHref());
		                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ax));
		                            shareIntent.setType("text/plain");
		                            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.sO)));
		                            if (finishIfSuccessful) {
		                                activity.finish();
		                            }
		                            break;
		                        }
		                    }
		                }
		            }
		        }
			}
			
			@Override
			public void onPreExecute() {
				showProgressDialog(activity);
			}
			
			@Override
			public void onFail(final ShareModelException exception) {
				dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
                // The error needs both an exception, for its code, and an activity to show it on;
                // without either, only the dialog is dismissed.
                if (exception != null && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
                            showError(activity, exception.getCode());
                        }
                    });
                }
            }
		});
		
		// The item list is read from the selection at the moment the request starts.
		shareRequestTask.execute(ShareRequestParams.forPublicShare(selectionHandler.getItems()));
	}

	/**
	 * Clears the selection and held items, then opens the share screen for an existing share uid
	 * with one item to add when it starts. The new-task flag lets a non-activity context start it,
	 * which Android requires.
	 */
	public final <T extends AbstractCursorDescriptionItem> void openShareActivity(Context context, String shareUid, T itemToAddOnStart) {
		selectionHandler.close();
        clearItems();
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("share_uid", shareUid);
        intent.putExtra("share_item_dto", itemToAddOnStart);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
	
	/**
	 * Only the first item picks the label, so a mixed selection is named after its first element;
	 * each branch fills the same format string with a type word. The checks use instanceof in
	 * order and the plain DescriptionItem branch comes last, so more specific types must stay
	 * above it. A null or empty selection returns null.
	 */
	private static String buildShareLabel(Context context, List<DescriptionItem> selection) {
        String shareLabel = null;
        DescriptionItem item = null;
        if (selection != null && selection.size() > 0) {
            item = selection.get(0);
            if (item instanceof PictureDescriptionItem) {
                shareLabel = String.format(context.getString(R.string.dl), context.getString(R.string.dv));
            } else if (item instanceof PictureAlbumsDescriptionItem) {
                shareLabel = String.format(context.getString(R.string.dl), context.getString(R.string.du));
            } else if (item instanceof MovieDescriptionItem) {
                shareLabel = String.format(context.getString(R.string.dl), context.getString(R.string.dx));
            } else if (item instanceof VideoCollectionsDescriptionItem) {
                shareLabel = String.format(context.getString(R.string.dl), context.getString(R.string.dw));
            } else if (item instanceof SongDescriptionItem) {
                shareLabel = String.format(context.getString(R.string.dl), context.getString(R.string.ds));
            } else if (item instanceof SongGroupsDescriptionItem) {
                // Song groups of type PLAYLISTS get their own word; any other group type is
                // labelled the same as songs.
                String typeOfItem = ((SongGroupsDescriptionItem)item).getTypeOfItem();
                if ("PLAYLISTS".equals(typeOfItem)) {
                    shareLabel = String.format(context.getString(R.string.dl), context.getString(R.string.dt));
                } else {
                    shareLabel = String.format(context.getString(R.string.dl), context.getString(R.string.ds));
                }
            } else if (item instanceof DocumentDescriptionItem) {
                shareLabel = String.format(context.getString(R.string.dl), context.getString(R.string.dp));
            } else if (item instanceof FolderDescriptionItem) {
                    shareLabel = String.format(context.getString(R.string.dl), context.getString(R.string.dq));
            } else if (item instanceof ContactsDescriptionItem) {
                shareLabel = String.format(context.getString(R.string.dl), context.getString(R.string.do_));
            } else if (item instanceof GroupsDescriptionItem) {
                shareLabel = String.format(context.getString(R.string.dl), context.getString(R.string.dr));
            } else if (item instanceof com.minonia.containers.TimeLineDescriptionItem) {
                com.minonia.containers.TimeLineDescriptionItem timeline = (com.minonia.containers
                        .TimeLineDescriptionItem)item;
                // Photo and mixed timelines are labelled the same as pictures and video timelines
                // the same as movies. Any other timeline type leaves the label null.
                if (timeline.getType() == TimelineType.PHOTOS ||
                        timeline.getType() == TimelineType.MIX) {
                    shareLabel = String.format(context.getString(R.string.dl), context.getString(R.string.dv));
                } else if (timeline.getType() == TimelineType.VIDEOS) {
                    shareLabel = String.format(context.getString(R.string.dl), context.getString(R.string.dx));
                }
            } else if (item instanceof GalleryAlbumsDescriptionItem) {
                shareLabel = String.format(context.getString(R.string.dl), context.getString(R.string.dn));
            } else if (item instanceof DescriptionItem) {
                shareLabel = String.format(context.getString(R.string.dl), context.getString(R.string.dp));
            }
        }
        return shareLabel;
    }

    public final void clearSelection() {
        selectionHandler.close();
    }

    public final List<DescriptionItem> getSelectedItems() {
        return selectionHandler.getItems();
    }

    public final void setSelectedItems(List<DescriptionItem> items) {
        selectionHandler.saveItems(items);
    }

    /**
     * Counts how many of the given items the selection contains, so matching follows the items'
     * equals. A null list or null selection gives 0, and duplicates are counted each time: items
     * [a, b, a] against selection [a] gives 2.
     */
    public final int countSelected(List<DescriptionItem> items) {
        int count = 0;
        List<DescriptionItem> selected = selectionHandler.getItems();
        if (items != null && selected != null) {
            for (DescriptionItem item : items) {
                if (selected.contains(item)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Replaces any existing progress dialog with a new one. A null activity shows nothing and
     * leaves the old dialog in place.
     */
    private void showProgressDialog(Activity activity) {
        if (activity != null) {
            if (progressDialog != null) {
                dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
                progressDialog = null;
            }
            // Callback is needed in order to handle closing progress dialog on click of the related back button
            DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

                // Returning true consumes the back key so the activity underneath does not also
                // handle it; other keys pass through.
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode ==  android.view.KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        if (shareRequestTask != null) {
                            shareRequestTask.cancel(true);
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            };
            // Touches outside are turned off below, so the back-key handler is how the user closes
            // the dialog.
            progressDialog = dialogFactory.createProgressDialog(activity, false, null, null);
            progressDialog.setOnKeyListener(onKeyListener);
            progressDialog.setCanceledOnTouchOutside(false);
            dialogFactory.showDialogOnUiThread(activity, progressDialog);
        }
    }
    
    /**
     * A new displayer is built for each error and shows it for the given code through the dialog
     * factory.
     */
    public final void showError(Activity activity, String code) {
    	ShareErrorDisplayer errorDisplayer = new ShareErrorDisplayer(log, dialogFactory, activity);
    	errorDisplayer.displayError(code);
    }

    /**
     * Sends a share-resources request for the share named by the query's uid, so query must not be
     * null. On success the fragment reloads if required, a ShareActivity host opens its detail,
     * and a CastActivity host goes back; a removal also shows a toast. On failure the fragment
     * refreshes what it already shows and the error is displayed.
     */
    public final <T extends AbstractDescriptionItem> void shareResources(final Activity activity, final AbstractDataFragment<T> fragment, final ShareResourcesQueryDto query, final List<T> items) {
        shareRequestTask = createShareTask(new ShareResultHandler() {
            
            @Override
            public void onSuccess(ShareRequestResult result) {
                dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
                if (fragment != null) {
                    fragment.refresh(FragmentRefreshRequest.RELOAD_IF_REQUIRED);
                }
                if (activity instanceof ShareActivity) {
                    ShareActivity shareActivity = (ShareActivity) activity;
                    // A removal sets the flag before openDetailIfNeeded runs, so that method sees
                    // the share as cancelled.
                    if (shareActivity != null && result.getRequestType() == ShareRequestParams.RequestType.REMOVE_RESOURCES) {
                        shareActivity.shareCancelled = true;
                    }
                    shareActivity.openDetailIfNeeded();
                } else if (activity instanceof CastActivity) {
                    activity.onBackPressed();
                }
                if (result.getRequestType() == ShareRequestParams.RequestType.REMOVE_RESOURCES) {
                    toastFactory.makeToast(R.string.ta, 1).show();
                }
            }
            
            @Override
            public void onPreExecute() {
                showProgressDialog(activity);
            }
            
            @Override
            public void onFail(final ShareModelException exception) {
                dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
                if (fragment != null) {
                    fragment.refresh(FragmentRefreshRequest.REFRESH_EXISTING);
                }
                if (exception != null && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
                            showError(activity, exception.getCode());
                        }
                    });
                }
            }
        });

        shareRequestTask.execute(ShareRequestParams.forShareResources(query.getShareUid(), items));
    }

    /**
     * Shares a single item.
     *
     * @param item item to be shared
     */
    public final void share(Activity activity, DescriptionItem item) {
        // Wraps the item in a new one-element list so it follows the same path as a multi-item
        // share.
        List<DescriptionItem> items = new ArrayList<DescriptionItem>();
        items.add(item);
        shareItems(activity, items);
    }

    /**
     * Empties the list in place and keeps the same instance; before the list exists it does
     * nothing.
     */
    public final void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Never returns null: the first call, or the first call after setItems(null), creates an empty
     * list that later calls return.
     */
    public final List<Object> getItems() {
        if (items == null) {
            items = new ArrayList<Object>();
        }
        return items;
    }

    public final void setShareUid(String shareUid) {
        this.shareUid = shareUid;
    }

    public final String getShareUid() {
        return shareUid;
    }

    /**
     * Replaces the held list; passing null makes the next getItems create a new one.
     */
    public final void setItems(List<Object> items) {
        this.items = items;
    }

    /**
     * Continues after the share intent dialog is confirmed. It closes the progress dialog, then
     * either makes a direct public share of the selection or opens the share screen named by the
     * paging key, as shareItems does.
     */
    @Override
    public final void onShareIntentConfirmed(PagingActivity pagingActivity) {
        Activity activity = pagingActivity.getActivity();
        if (activity != null) {
            dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
            if (privateSharingDisabled) {
                shareSelection(activity, false);
            } else {
                startShareActivity(activity, pagingActivity.getPagingKey());
            }
        }
    }

    /**
     * On cancel only the progress dialog is closed; the selection is left as it is.
     */
    @Override
    public final void onShareIntentCancelled(PagingActivity pagingActivity) {
        Activity activity = pagingActivity.getActivity();
        if (activity != null) {
            dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
        }
    }

    /**
     * Cancels and forgets the current request, then builds a new one around the given handler.
     * Callers store the returned task, so only the newest request is tracked and can be cancelled.
     */
    private ShareRequestTask createShareTask(ShareResultHandler handler){
        ShareRequestTask shareRequestTask;
        if (this.shareRequestTask != null) {
            this.shareRequestTask.cancel(true);
            this.shareRequestTask = null;
        }
        shareRequestTask = new ShareRequestTask(log, new ShareRequest(shareManager, handler));
        return shareRequestTask;
    }

    /**
     * The same public-share flow as shareSelection, but for an explicit list instead of the
     * selection, and the activity is never finished.
     */
    public final void createPublicShare(final Activity activity, List<DescriptionItem> itemsToShare) {
        shareRequestTask = createShareTask(new ShareResultHandler() {

            @Override
            public void onSuccess(ShareRequestResult result) {
                dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
                if (result.getRequestType() == ShareRequestParams.RequestType.CREATE_PUBLIC_SHARE) {
                    ShareDescriptionItem data = result.shareItem;
                    if (data != null) {
                        List<Link> links = data.getLinks();
                        if (links != null) {
                            for (Link link: links) {
                                if ("public".equals(link.getRel())) {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, link.getHref());
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ax));
                                    shareIntent.setType("text/plain");
                                    activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.sO)));
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onPreExecute() {
                showProgressDialog(activity);
            }

            @Override
            public void onFail(final ShareModelException e) {
                dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
                if (e != null && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogFactory.dismissDialogOnUiThread(activity, progressDialog);
                            showError(activity, e.getCode());
                        }
                    });
                }
            }
        });

        // Parameters are set by hand. A null shareUid means no existing share is named, only a new
        // public one.
        ShareRequestParams params = new ShareRequestParams();
        params.requestType = ShareRequestParams.RequestType.CREATE_PUBLIC_SHARE;
        params.items = itemsToShare;
        params.shareUid = null;
        shareRequestTask.execute(params);
    }
}
