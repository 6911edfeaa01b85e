package com.bridato.syncdrive.android.ui.util;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.PathListQueryDto;
import com.minonia.containers.FolderDescriptionItem;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the header rows of the list screens: the folder entry that leads one level up from a
 * path, and the title row of a list.
 */
@Singleton
public class FragmentUIHelper {

    @Inject
    public FragmentUIHelper() {
    }

    /**
     * A folder in mode 2, which opening moves one level up from the query's path (the root when
     * the query has none).
     */
    public final FolderDescriptionItem createHeaderFolder(ListQueryDto queryDto, String displayedRepoName) {
        FolderDescriptionItem folder = new FolderDescriptionItem(2);
        String path = queryDto instanceof PathListQueryDto ? ((PathListQueryDto) queryDto).getPath() : null;
        folder.setParentPath(TextUtils.isEmpty(path) ? File.separator : path);
        folder.setTitle(displayedRepoName);
        folder.setRepoDisplayedName(displayedRepoName);
        return folder;
    }

    /** Fills the fixed header of a grid screen with the repository name. */
    public final void bindHeader(ListQueryDto queryDto, LinearLayout headerLayout, String displayedRepoName) {
        headerLayout.removeAllViews();
        headerLayout.addView(createRow(LayoutInflater.from(headerLayout.getContext()), displayedRepoName));
    }

    /** The list header row of the folder entry. */
    public final View createHeaderView(LayoutInflater inflater, FolderDescriptionItem headerFolderItem) {
        return createRow(inflater, headerFolderItem.getTitle());
    }

    /**
     * Puts the list's collection name above the list (not into it, so tap positions stay as
     * they are); only when asked for and when the query names a collection.
     */
    public final void addHeaderView(ListQueryDto queryDto, View view, LayoutInflater inflater, boolean hasHeader) {
        String title = queryDto != null ? queryDto.getCollectionName() : null;
        if (hasHeader && view instanceof ViewGroup && !TextUtils.isEmpty(title)) {
            ((ViewGroup) view).addView(createRow(inflater, title), 0);
        }
    }

    private static View createRow(LayoutInflater inflater, String text) {
        View row = inflater.inflate(android.R.layout.simple_list_item_1, null);
        ((TextView) row.findViewById(android.R.id.text1)).setText(text);
        return row;
    }
}
