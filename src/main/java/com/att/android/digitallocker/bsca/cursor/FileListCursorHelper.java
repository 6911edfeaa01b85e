/*
 * Fills three FileCursor instances with one set of files, each sorted differently (by name, by
 * creation date, by file type), then notifies the requery listener. retrieveData picks a source
 * from inherited state: all files when neither a folder id nor a search query is set, a server
 * search when a query is set, and otherwise one folder's contents. Each source finishes
 * asynchronously by calling loadFiles, which filters through isInSearchResults, sorts, swaps the
 * lists into the cursors and requeries them. loadFiles writes to the cursors created in
 * initCursors, so those must exist before any data arrives.
 */
package com.att.android.digitallocker.bsca.cursor;

import android.content.Context;
import android.database.Cursor;

import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.search.SearchFiles;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;

import java.util.ArrayList;
import java.util.List;

public class FileListCursorHelper extends BscaCursorHelper {

    /**
     * Three cursors over the same rows; each holds its own sorted copy, so switching sort order
     * needs no new load.
     */
    private FileCursor mNameSortCursor;
    private FileCursor mDateSortCursor;
    private FileCursor mFileTypeSortCursor;

    public FileListCursorHelper(Context context, String folderId, OnCursorRequery onReq, String searchQuery, DigitalLockerApplication applicationHandle) {
        super(context, folderId, onReq, searchQuery, applicationHandle);
    }

    @Override
    protected void initCursors() {
        mNameSortCursor = new FileCursor();
        mDateSortCursor = new FileCursor();
        mFileTypeSortCursor = new FileCursor();
    }

    /**
     * Left empty: the search path builds its own BSCAAdapter for each request inside retrieveData.
     */
    @Override
    protected void initBscaAdapter() {
    }

    /**
     * Keeps only search hits whose collections include the current folder id (mItemId), compared
     * ignoring case. A file is added once per matching collection, so a file that lists the same
     * folder twice appears twice. Files with null collections are dropped.
     */
    private List<BscaObject> filterFolderResults(List<BscaObject> searchResults) {
        List<BscaObject> resultList = new ArrayList<BscaObject>();
        for (BscaObject bscaObject : searchResults) {
            File searchFile = (File) bscaObject;
            // check to see if search found in this file is in the folder we were searching in
            List<BscaGroup> folders = searchFile.getCollections();
            if (folders != null) {
                for (BscaGroup folder : folders) {
                    if (folder.getId().equalsIgnoreCase(mItemId)) {
                        resultList.add(searchFile);
                    }
                }
            }
        }
        return resultList;
    }

    @Override
    public void retrieveData(int nextPage) {
        // A new loader per call, bound to the inherited customer; the listeners below read results
        // back from the customer's cache instead of receiving them as arguments.
        CachingModelLoader helper = new CachingModelLoader(mCustomer);
        if (mItemId == null && mSearchQuery == null) {
            // All files (home)
            CachingModelLoader.LoadSuccessfulListener onLoadComplete = new CachingModelLoader.LoadSuccessfulListener() {

                @Override
                public void onLoadComplete() {
                    // Reads the cached all-files list from the customer once the loader calls
                    // back.
                    List<File> allItems = mCustomer.getCachedAllFiles();
                    loadFiles(allItems);
                }

            };
            // nextPage is boxed and passed through together with the fixed strings "creationdate"
            // and "dsc".
            helper.loadAllFiles(mContext, Integer.valueOf(nextPage), "creationdate", "dsc",
                                onLoadComplete, null, false);
        } else {
            if (mSearchQuery != null) {
            	BSCAAdapter bscaAdapter;
                // search
                bscaAdapter = new BSCAAdapter(mContext, (searchedItems.size() == 0));
                bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {

                    @Override
                    public void onActionComplete(Action action) {
                        // Failed actions and other action types are ignored, leaving the cursors
                        // as they were.
                        if (action.isSuccessful() && (action instanceof SearchFiles)) {
                            SearchFiles searchFilesAction = (SearchFiles) action;
                            // Results accumulate in searchedItems across calls, so each response
                            // appends its page to the earlier ones; searchTotal records the total
                            // the server reports.
                            searchedItems.addAll(searchFilesAction.getResponse().getFiles());
                            searchTotal = searchFilesAction.getResponse().getTotal();
                            if (mItemId == null) {
                                loadFiles(searchedItems);
                            } else {
                                // With a folder set, the whole accumulated list is filtered to
                                // that folder again on every response.
                                loadFiles(filterFolderResults(searchedItems));
                            }
                        }
                    }
                });
                SearchFiles.Request searchFilesRequest = new SearchFiles.Request();
                searchFilesRequest.setQuery(mSearchQuery);
                // Search pages by the count already held rather than by nextPage: with 40 results
                // gathered, the next request uses marker 40.
                searchFilesRequest.setMarker(searchedItems.size());
                bscaAdapter.searchFiles(searchFilesRequest);
            } else {
                // folder
                CachingModelLoader.LoadSuccessfulListener onLoadComplete = new CachingModelLoader.LoadSuccessfulListener() {

                    @Override
                    public void onLoadComplete() {
                        // Folder contents are read from the customer's cache by the same folder id
                        // that was requested.
                        List<File> folderItems = mCustomer.getCachedFolderContents(mItemId);
                        loadFiles(folderItems);
                    }

                };
                helper.loadFolderContents(mContext, mItemId, Integer.valueOf(nextPage),
                                          "creationdate", "dsc", onLoadComplete, null, false);
            }
        }
    }

    public void loadFiles(List<? extends BscaObject> files) {
        ArrayList<BscaObject> nameList, dateList, fileTypeList;
        nameList = new ArrayList<BscaObject>();
        dateList = new ArrayList<BscaObject>();
        fileTypeList = new ArrayList<BscaObject>();
        // Each file that passes isInSearchResults goes into all three lists, so the cursors always
        // hold the same rows in different orders.
        for (BscaObject file : files) {
            if (isInSearchResults(file)) {
                nameList.add(file);
                dateList.add(file);
                fileTypeList.add(file);
            }
        }
        // Each list is sorted before setList, and all three lists are set before any requery.
        sortByName(nameList);
        mNameSortCursor.setList(nameList);
        sortByCreationDate(dateList, false);
        mDateSortCursor.setList(dateList);
        sortByFileType(fileTypeList);
        mFileTypeSortCursor.setList(fileTypeList);
        mNameSortCursor.requery();
        mDateSortCursor.requery();
        mFileTypeSortCursor.requery();
        // The listener fires only after all three cursors have been requeried with the new lists.
        notifyOnCursorRequeryListener();
    }

    public Cursor getNameSortCursor() {
        return mNameSortCursor;
    }

    public Cursor getDateSortCursor() {
        return mDateSortCursor;
    }

    public Cursor getFileTypeSortCursor() {
        return mFileTypeSortCursor;
    }

}
