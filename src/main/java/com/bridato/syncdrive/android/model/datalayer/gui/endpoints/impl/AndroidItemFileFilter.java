/*
 * Turns the visible plain files of one folder on external storage into DocumentDescriptionItem
 * entries, sorts them through LocalFileBrowser when the query names a full sort, and hands one
 * page to the callback inside a DescriptionContainer. The disk is read on the calling thread.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import android.content.Context;
import android.os.Environment;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the plain files of one folder as items, sorted and paged as the query asks.
 */
public class AndroidItemFileFilter {

    /** The folder is taken relative to the external storage; the page goes to the callback. */
    public void createFileList(String folder, Context context, ListQueryDto query,
            ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
        // listFiles returns null when the path is missing, not a folder or unreadable; the loop
        // turns that into an empty list.
        File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
        List<DescriptionItem> items = new ArrayList<DescriptionItem>();
        for (File file : files == null ? new File[0] : files) {
            // Subfolders and hidden files are skipped, so totalCount counts only listed files.
            if (file.isFile() && !file.isHidden()) {
                DocumentDescriptionItem item = new DocumentDescriptionItem();
                item.setIdPathFile(file.getAbsolutePath());
                item.setLocalFilePath(file.getAbsolutePath());
                item.setTitle(file.getName());
                item.setFileName(file.getName());
                item.setExtension(Path.retrieveExtension(file.getName()));
                item.setSize(file.length());
                item.setCreationDate(new Date(file.lastModified()));
                items.add(item);
            }
        }
        try {
            // Sorting runs only when field and sort type are both set; otherwise items keep the
            // order listFiles gave, which File does not define.
            if (query.getSorting() != null && query.getSorting().getField() != null && query.getSorting().getSortType() != null) {
                LocalFileBrowser.sortItems(items, query);
            }
        } catch (ModelException e) {
            // A sort failure ends the call here, and onSuccess is not called.
            callback.onError(e);
            return;
        }
        // Start and end items are 1-based and inclusive.
        int start = Math.max(query.getStartItem() - 1, 0);
        // Example: start 11, end 20 with 15 files gives subList(10, 15), five items; a start past
        // the last file yields an empty page.
        int end = Math.min(query.getEndItem(), items.size());
        DescriptionContainer<DescriptionItem> container = new DescriptionContainer<DescriptionItem>();
        container.setResultList(start < end ? new ArrayList<DescriptionItem>(items.subList(start, end)) : new ArrayList<DescriptionItem>());
        container.setStartItem(query.getStartItem());
        container.setEndItem(query.getEndItem());
        container.setTotalCount(items.size());
        callback.onSuccess(container);
    }
}
