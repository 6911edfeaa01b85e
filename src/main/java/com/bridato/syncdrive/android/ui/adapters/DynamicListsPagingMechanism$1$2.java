package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback.ProgressAction;
import com.bridato.syncdrive.android.model.gui.description.dto.query.PathListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.minonia.containers.DescriptionContainer;
import com.minonia.storage.HandsetStorageDetectionReason;

/**
 * Applies a result on the UI thread. It does nothing once release has cleared the adapter or the
 * activity.
 */
class DynamicListsPagingMechanism$1$2 implements Runnable {
    final DescriptionContainer container;
    final DynamicListsPagingMechanism$1 callback;

    DynamicListsPagingMechanism$1$2(DynamicListsPagingMechanism$1 pThis, DescriptionContainer pDescriptionContainer) {
        this.callback = pThis;
        this.container = pDescriptionContainer;
    }

    @Override
    public void run() {
        if (this.callback.owner.pagingAdapter != null && this.callback.owner.getPagingActivity() != null) {
            // Read first, so the auto-reload below sees the cancel state the result arrived with.
            boolean wasCancelled = this.callback.owner.guiCallback.isCancelled();
            this.callback.owner.clearMenuFlag();
            // Only path queries have a path. All others compare as "" and so never match "/".
            String str = "";
            if (this.callback.owner.queryDto instanceof PathListQueryDto) {
                str = ((PathListQueryDto) this.callback.owner.queryDto).getPath();
            }
            this.callback.owner.getPagingActivity().setLoading(false);
            // A null container only dismisses the dialog, and only in offline mode; nothing else
            // happens for it.
            if (this.callback.owner.autoRefresh && (this.container != null ||
                    (this.container == null && this.callback.owner.offlineModeManager.isOfflineMode()))) {
                this.callback.owner.dialogFactory.dismissDialogOnUiThread(this.callback.owner.getActivity(),
                        this.callback.owner.progressDialog);
            }
            if (this.container != null) {
                this.callback.owner.resultReceived = true;
                // With an active search, an empty result is reported as no results and is still
                // applied.
                if (this.container.getTotalCount() <= 0 && this.callback.owner.searchState.isActive()) {
                    this.callback.owner.pagingAdapter.onProgressAction(
                            ProgressAction.NO_SEARCH_RESULTS, null, this.callback.owner.queryDto);
                    boolean isCurrentlyInRange = this.callback.owner.applyReceivedContainer(this.container);
                    this.callback.owner.pagingAdapter.onPageLoaded(false, 0, this.container, isCurrentlyInRange);
                } else {
                    boolean isCurrentlyInRange = this.callback.owner.applyReceivedContainer(this.container);
                    if (this.container.getTotalCount() > 0) {
                        this.callback.owner.pagingAdapter.onPageLoaded(false, 0, this.container, isCurrentlyInRange);
                    } else if (this.callback.owner.queryDto instanceof SearchQueryDto) {
                        // A SearchQueryDto with no results returns here and skips the auto-reload
                        // below.
                        this.callback.owner.pagingAdapter.onProgressAction(
                                ProgressAction.NO_SEARCH_RESULTS, null, this.callback.owner.queryDto);
                        return;
                    } else {
                        this.callback.owner.pagingAdapter.onLoadError(
                                new ModelException("err_need_clear_thumbnails"), this.container.isFinalContainer());
                    }
                    if (this.callback.owner.autoReloadEnabled) {
                        // Zero results outside a search trigger a refresh in local mode, except
                        // for ALL lists away from the root path "/".
                        if (this.container.getTotalCount() == 0 && !this.callback.owner.searchState.isActive()
                                && (!this.callback.owner.queryDto.getTypeOfItem().equals("ALL") || str.equals("/"))) {
                            if (!wasCancelled) {
                                if (2 == this.callback.owner.queryDto.getMode()) {
                                    this.callback.owner.requestRefresh();
                                } else if (1 == this.callback.owner.queryDto.getMode()
                                        && this.callback.owner.totalCount == 0) {
                                    (new Object[1])[0] = this.callback.owner.queryDto;
                                }
                            }
                        } else if (2 == this.callback.owner.queryDto.getMode()
                                && !this.callback.owner.dataStorage.isMountedForRead("DynamicListsPagingMechanism",
                                        HandsetStorageDetectionReason.READ_ONLY_ACCESS)
                                && this.callback.owner.totalCount == 0) {
                            // A local list with nothing loaded is also refreshed, with paging
                            // reset, when storage cannot be read.
                            this.callback.owner.requestRefresh();
                            if (this.callback.owner.pagingActivity != null) {
                                this.callback.owner.pagingActivity.reset();
                            }
                        }
                    }
                }
            }
        }
    }
}
