/*
 * Converts cloud SDK file and folder items into FileNode and FolderNode models, and gathers every
 * item of a paginated listing into one list. toFileNode copies the repository name, content token,
 * checksum, size, name, parent path, alternate-content links and recognised system attributes.
 * toFolderNode copies only the repository name and size. collectItems reads and closes the current
 * page, then, while pages remain, requests the next one. It blocks until that page's callback has
 * recursively collected the rest, so the returned list keeps page order.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdstorage.media.EPDSystemAttributesKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlternateContent;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Maps {@link IPDItem}s to file and folder nodes.
 */
public class PDItemToNodeMapper {

    /**
     * Method to map PDFileItem to FileNode
     */
    public static FileNode toFileNode(IPDFileItem pdItem) {
        FileNode fileNode = new FileNode();
        fileNode.setRepository(pdItem.getRepositoryKey().getName());
        fileNode.setContentToken(pdItem.getContentToken());
        fileNode.setChecksum(pdItem.getChecksum());
        fileNode.setSize(pdItem.getSize());
        // The node name is the part of the key path after the last '/'. For example,
        // "Music/song.mp3" gives "song.mp3", and a path with no '/' is used whole.
        String key = pdItem.getKey().getPath();
        if (key.contains("/")) {
            key = key.substring(key.lastIndexOf('/') + 1);
        }
        fileNode.setName(key);
        fileNode.setParentPath(new Path(pdItem.getParentPath()));

        // Each non-null alternate content becomes a Link. Its URL is passed as both of the first
        // two arguments, and its width and height as strings. Null entries are skipped, so the
        // list may hold fewer links than its initial capacity.
        if (pdItem.getAlternateContents() != null) {
            List<? extends IPDAlternateContent> alterBeans = pdItem.getAlternateContents();
            List<Link> listLinks = new ArrayList<Link>(alterBeans.size());
            for (IPDAlternateContent alternateContent : alterBeans) {
                if (alternateContent != null) {
                    Link link = new Link(alternateContent.getUrl(), alternateContent.getUrl(),
                            alternateContent.getMimeType(), String.valueOf(alternateContent
                            .getWidth()), String.valueOf(alternateContent.getHeight()));
                    listLinks.add(link);
                }
            }
            fileNode.setLinks(listLinks);
        }
        if (pdItem.getClientAttributes() != null) {
            Map<String, String> clientAttributes = pdItem.getClientAttributes();
            for (Map.Entry<String, String> entry : clientAttributes.entrySet()) {
                switch (entry.getKey()) {
                    case "":
                        break;
                }
            }
        }
        if (pdItem.getSystemAttributes() != null) {
            Map<EPDSystemAttributesKey, Object> systemAttributes = pdItem.getSystemAttributes();
            for (Map.Entry<EPDSystemAttributesKey, Object> entry : systemAttributes.entrySet()) {
                // Each value is converted to a string once and reused by the text setters. A null
                // value becomes the text "null".
                String value = String.valueOf(entry.getValue());
                switch (entry.getKey()) {
                    case ALBUM:
                        fileNode.setAlbum(value);
                        break;
                    case ARTIST:
                        fileNode.setArtist(value);
                        break;
                    case DURATION:
                        fileNode.setDuration(value);
                        break;
                    case CREATION_DATE:
                        // CREATION_DATE accepts either a Date object or a millisecond count given
                        // as text. Text that cannot be parsed sets the capture date to null
                        // instead of failing the whole mapping.
                        try {
                            if (entry.getValue() instanceof Date) {
                                fileNode.setCaptureDate((Date) entry.getValue());
                            } else {
                                fileNode.setCaptureDate(new Date(Long.parseLong(value)));
                            }
                        } catch (NumberFormatException e) {
                            fileNode.setCaptureDate(null);
                        }
                        break;
                    // TIMELINE_DATE accepts only a millisecond count given as text: "1000" gives a
                    // Date 1000 ms after the epoch. Non-numeric text sets it to null.
                    case TIMELINE_DATE:
                        try {
                            fileNode.setTimelineDate(new Date(Long.parseLong(value)));
                        } catch (NumberFormatException e) {
                            fileNode.setTimelineDate(null);
                        }
                        break;
                    case FAVORITE:
                        // Boolean.parseBoolean gives true only for "true", ignoring case. Any
                        // other text, including "null", gives false.
                        try {
                            fileNode.setFavorite(Boolean.parseBoolean(value));
                        } catch (Exception e) {
                            fileNode.setFavorite(false);
                        }
                        break;
                    case GENRE:
                        fileNode.setGenre(value);
                        break;
                    case TITLE:
                        fileNode.setTitle(value);
                        break;
                    case TRACK:
                        fileNode.setTrack(value);
                        break;
                    // Width and height are stored as text, as they arrive from the attribute map.
                    case WIDTH:
                        fileNode.setWidth(value);
                        break;
                    case HEIGHT:
                        fileNode.setHeight(value);
                        break;
                }
            }
        }
        return fileNode;
    }

    /**
     * Method to map PDFolderItem to FolderNode
     */
    protected static FolderNode toFolderNode(IPDFolderItem pdItem) {
        FolderNode folderNode = new FolderNode();
        folderNode.setRepository(pdItem.getRepositoryKey().getName());
        folderNode.setSize(pdItem.getSize());
        if (pdItem.getClientAttributes() != null) {
            Map<String, String> clientAttributes = pdItem.getClientAttributes();
            for (Map.Entry<String, String> entry : clientAttributes.entrySet()) {
                switch (entry.getKey()) {
                    case "":
                        break;
                }
            }
        }
        if (pdItem.getSystemAttributes() != null) {
            Map<EPDSystemAttributesKey, Object> systemAttributes = pdItem.getSystemAttributes();
            for (Map.Entry<EPDSystemAttributesKey, Object> entry : systemAttributes.entrySet()) {
                switch (entry.getKey()) {
                }
            }
        }
        return folderNode;
    }

    /**
     * Collects this page and all later pages. Page indexes are compared against the page count as
     * 1-based values. Example with 3 pages: page 1 requests page 2, page 2 requests page 3, and on
     * page 3 the test 3 < 3 fails, so the recursion stops.
     */
    protected final List<IPDItem> collectItems(IPaginatedList paginatedList) throws CloudSDKException {
        int pageCount = paginatedList.getNumberOfPages();
        IPage page = paginatedList.getCurrentPage();

        final List<IPDItem> items = new ArrayList<IPDItem>();
        if (page.getItems() != null) {
        	int itemsCount = page.getItems().getCount();
            for (int i = 0; i < itemsCount; i++) {
                items.add(page.getItems().getItem(i));
            }
        }
        // The page's item list is closed once all its items have been copied into the local list.
        closePage(paginatedList);

        // the remaining pages are fetched and appended before this method returns
        if (page.getIndex() < pageCount) {
            // Waits for nextPage to call back; the later pages are collected in the callback,
            // while the operation that fetched them is still known. An error is thrown to the
            // caller.
            final List<IPDItem> nextItems = new ArrayList<IPDItem>();
            // The one-element array lets the anonymous callback hand an exception back to the
            // waiting thread. Both callback paths count the latch down, so the wait ends on
            // success or on error.
            final CloudSDKException[] error = new CloudSDKException[1];
            final CountDownLatch done = new CountDownLatch(1);
            paginatedList.nextPage(new IPDPaginatedListCallback() {
                @Override
                public void onSuccess(IPaginatedList paginatedList) {
                    try {
                        // The recursive call keeps requesting the next page until the last
                        // (1-based) index, pageCount, is reached.
                        nextItems.addAll(collectItems(paginatedList));
                    } catch (CloudSDKException e) {
                        error[0] = e;
                    } finally {
                        done.countDown();
                    }
                }

                @Override
                public void onError(CloudSDKException e) {
                    error[0] = e;
                    done.countDown();
                }

                @Override
                public void onProgress(int progress, int count, IPage page) {
                }

                @Override
                public void onProgressItem(IPDItem item, int id, EPDStatus status) {
                }
            });
            // Blocks until the callback has run, even if this thread is interrupted while waiting.
            awaitUninterruptibly(done);
            // An error on any later page aborts the whole collection. The items gathered so far
            // are discarded.
            if (error[0] != null) {
                throw error[0];
            }
            // The later pages are appended after this page's items, which keeps the overall page
            // order.
            items.addAll(nextItems);
        }
        return items;
    }

    /**
     * Interrupts during the wait are recorded and the await is retried. The interrupt flag is set
     * again only after the latch opens, so callers can still see that an interrupt happened.
     */
    private static void awaitUninterruptibly(CountDownLatch latch) {
        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The null checks make this a no-op when there is no list, page or item list. Any exception
     * thrown by close is ignored.
     */
    public static void closePage(IPaginatedList paginatedList) {
        if (paginatedList != null && paginatedList.getCurrentPage() != null && paginatedList.getCurrentPage().getItems() != null) {
            try {
                paginatedList.getCurrentPage().getItems().close();
            } catch (Exception e) {
            }
        }
    }
}
