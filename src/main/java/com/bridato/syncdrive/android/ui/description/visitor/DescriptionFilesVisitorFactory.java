package com.bridato.syncdrive.android.ui.description.visitor;

import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.containers.AbstractDescriptionItem;

/**
 * Builds the visitor that opens, shares and plays the items of one screen.
 */
public interface DescriptionFilesVisitorFactory {

    DescriptionFilesVisitor create(PagingActivity pagingActivity, int layoutType, int defaultLayoutType,
            PagingAdapter<? extends AbstractDescriptionItem> pagingAdapter, InstrumentationManager instrumentationManager);
}
