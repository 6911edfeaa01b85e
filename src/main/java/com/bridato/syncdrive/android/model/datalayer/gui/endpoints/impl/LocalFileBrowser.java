/*
 * Lists files on the device through a file browser and turns them into description items for the
 * interface. loadFiles fills the shared files list, which sort reorders and getPage or
 * getDescriptionItems read, so loadFiles must run first. getDescriptionItems fails on a null list,
 * while sort and getPage leave a null list alone. Each item's MIME type comes from getMimeType,
 * which tries several lookups in turn. sortItems is a static counterpart that sorts already built
 * items by the same criteria.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.gui.description.TypeRecognized;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.minonia.containers.ContentType;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.storage.HandsetFileBrowser;
import com.minonia.storage.HandsetFileBrowser.CancelHandler;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LocalFileBrowser
{
    /** Set for a browser that takes documents too: the scan then leaves none out. */
    private final boolean recursive;

    private final HandsetFileBrowser browser;

    private final TypeRecognized typeRecognizer;

    /**
     * Null until loadFiles succeeds. If both tries in loadFiles run out of memory, it keeps
     * whatever an earlier load left in it.
     */
    private ArrayList<File> files = null;

    private final Context context;

    private final Log log;

    public LocalFileBrowser(Context context, Log log, boolean recursive, HandsetFileBrowser browser,
            TypeRecognized typeRecognizer)
    {
        this.context = context;
        this.log = log;
        this.recursive = recursive;
        this.browser = browser;
        this.typeRecognizer = typeRecognizer;
    }

    /**
     * Passes the negated recursive flag just as loadFiles does, so the check and the load use the
     * same filter.
     */
    public final boolean scan(final CancelHandler cancelHandler)
    {
        return browser.hasMatchingFiles(!recursive, cancelHandler);
    }

    public final ArrayList<File> loadFiles(final CancelHandler cancelHandler)
    {
        // On running out of memory, free memory and try once more
        int numTries = 0;
        // At most two passes. A second OutOfMemoryError ends the loop without assigning files, so
        // the returned list may be null or from an earlier load.
        while (numTries < 2)
        {
            try
            {
                files = browser.findFiles(!recursive, cancelHandler);
            } catch (OutOfMemoryError e)
            {
                System.gc();
                numTries++;
                continue;
            }
            break;
        }

        return files;
    }

    private String getMimeType(File file)
    {
        String extension, mime = null;
        String fileName = file.getName();
        // Extension is the text after the last dot. With no dot, lastIndexOf gives -1 and the
        // whole name is used, e.g. "notes.tar.gz" yields "gz" and "README" yields "README".
        extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        // The lookups run only for extensions the browser knows. Any other extension goes straight
        // to the name-ending fallback below.
        if (browser.hasExtension(extension))
        {
            Uri uri = Uri.fromFile(file);
            FileStyle fileStyle = new FileStyle(context);
            // Lookup order is FileStyle by file URI, then Android's MimeTypeMap by extension, then
            // the type recognizer. Each later step runs only while mime is still null.
            mime = fileStyle.getType(uri);
            if (mime == null)
            {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mime == null)
                {
                    mime = typeRecognizer.getMimeTypeForExtension(extension);
                }
                Object[] logArg =
                { mime, file.getName() };
            }
        }
        if (mime == null)
        {
            // Last-resort guesses by case-insensitive name ending, e.g. "INDEX.HTM" gives
            // text/html. Any other name leaves the MIME type null.
            String fileNameLowercase = file.getName().toLowerCase();
            if (fileNameLowercase.endsWith(".txt"))
            {
                mime = "text/plain";
            } else if (fileNameLowercase.endsWith(".html") || fileNameLowercase.endsWith(".htm"))
            {
                mime = "text/html";
            }
        }
        return mime;
    }

    /**
     * Picks a comparator from the query's sort field and direction, matched case-insensitively.
     * "creationDate" and "versionCreated" both sort by date. Any other field or direction leaves
     * compare null and the files in their loaded order. Field and order must be non-null, or the
     * comparisons throw NullPointerException.
     */
    public final void sort(ListQueryDto inputSearchCriteria) throws ModelException
    {
        Comparator<File> compare;
        String field = inputSearchCriteria.getSorting().getField();
        String order = inputSearchCriteria.getSorting().getSortType();
        compare = null;

        if (field.equalsIgnoreCase("name") && order.equalsIgnoreCase("asc"))
        {
            compare = new ComparatorNameAscOnFile();
        } else if (field.equalsIgnoreCase("name") && order.equalsIgnoreCase("desc"))
        {
            compare = new ComparatorNameDescOnFile();
        } else if ((field.equalsIgnoreCase("creationDate") || field
                .equalsIgnoreCase("versionCreated")) && order.equalsIgnoreCase("asc"))
        {
            compare = new ComparatorDateAscOnFile();
        } else if ((field.equalsIgnoreCase("creationDate") || field
                .equalsIgnoreCase("versionCreated")) && order.equalsIgnoreCase("desc"))
        {
            compare = new ComparatorDateDescOnFile();
        }

        // Errors from sorting are rethrown as ModelException with a key for each exception type.
        // Before loadFiles has set files, nothing is sorted.
        try
        {
            if (compare != null && files != null)
            {
                Collections.sort(files, compare);
            }
        } catch (ClassCastException e)
        {
            throw new ModelException("err_classcast", e.getMessage(), e);
        } catch (IllegalArgumentException e)
        {
            throw new ModelException("err_illegalargument", e.getMessage(), e);
        } catch (IndexOutOfBoundsException e)
        {
            throw new ModelException("err_outofbounds", e.getMessage(), e);
        }
    }

    /**
     * Same field and direction rules as sort, applied to description items with their own
     * comparators. A null list, or an unknown field or direction, leaves the input untouched.
     */
    public static void sortItems(List<DescriptionItem> itemsToSort, ListQueryDto inputSearchCriteria)
            throws ModelException
    {
        Comparator<DescriptionItem> compare;
        String field = inputSearchCriteria.getSorting().getField();
        String order = inputSearchCriteria.getSorting().getSortType();
        compare = null;

        if (field.equalsIgnoreCase("name") && order.equalsIgnoreCase("asc"))
        {
            compare = new ComparatorNameAsc();
        } else if (field.equalsIgnoreCase("name") && order.equalsIgnoreCase("desc"))
        {
            compare = new ComparatorNameDesc();
        } else if ((field.equalsIgnoreCase("creationDate") || field
                .equalsIgnoreCase("versionCreated")) && order.equalsIgnoreCase("asc"))
        {
            compare = new ComparatorDateAsc();
        } else if ((field.equalsIgnoreCase("creationDate") || field
                .equalsIgnoreCase("versionCreated")) && order.equalsIgnoreCase("desc"))
        {
            compare = new ComparatorDateDesc();
        }

        try
        {
            if (compare != null && itemsToSort != null)
            {
                Collections.sort(itemsToSort, compare);
            }
        } catch (ClassCastException e)
        {
            throw new ModelException("err_classcast", e.getMessage(), e);

        } catch (IllegalArgumentException e)
        {
            throw new ModelException("err_illegalargument", e.getMessage(), e);

        } catch (IndexOutOfBoundsException e)
        {
            throw new ModelException("err_outofbounds", e.getMessage(), e);
        }
    }

    /**
     * The query's start item is 1-based. An empty or null file list, or a null query, yields an
     * empty container with no result list set.
     */
    public final DescriptionContainer<DescriptionItem> getPage(ListQueryDto onePageCriteria) throws ModelException
    {
        DescriptionContainer<DescriptionItem> descriptionContainer = new DescriptionContainer<DescriptionItem>();

        try
        {
            String searchQuery = "";
            if (onePageCriteria != null && files != null)
            {
                if (!files.isEmpty())
                {
                    int endItem;
                    endItem = onePageCriteria.getEndItem();

                    // Clamps the end to the list size, e.g. items 21 to 40 of 25 files give
                    // subList(20, 25), five files. A start past the end throws
                    // IndexOutOfBoundsException, reported as err_outofbounds.
                    if (endItem > files.size())
                    {
                        endItem = files.size();
                    }

                    // Minus one turns the 1-based start into an index. subList's end is exclusive,
                    // so endItem is itself the last item included.
                    List<File> fromSubList = files.subList(onePageCriteria.getStartItem() - 1, endItem);
                    int matches = 0;
                    if (onePageCriteria instanceof SearchQueryDto)
                    {
                        SearchQueryDto searchCriteria = (SearchQueryDto) onePageCriteria;
                        searchQuery = searchCriteria.getQueryName();
                    }

                    // A search scans all remaining files, not just the requested page
                    Iterator<File> iterator = null;
                    if (searchQuery != null && searchQuery.length() > 0)
                    {
                        List<File> fromSubListNonLimited = files.subList(onePageCriteria.getStartItem() - 1,
                                files.size());
                        iterator = fromSubListNonLimited.iterator();
                    } else
                    {
                        iterator = fromSubList.iterator();
                    }

                    List<DescriptionItem> resultList = new ArrayList<DescriptionItem>();

                    while (iterator.hasNext())
                    {
                        File file = iterator.next();
                        // Case-insensitive substring match on the file name. Files that do not
                        // match are skipped and not counted, so matches ends up equal to the
                        // number of items built.
                        if (searchQuery != null && searchQuery.length() > 0)
                        {
                            if (file.getName().toLowerCase().contains(searchQuery.toLowerCase()))
                            {
                                matches++;
                            } else
                            {
                                continue;
                            }
                        }
                        // Both the id and the local path are set to the absolute path.
                        DescriptionItem item = new DocumentDescriptionItem();
                        String filePath = file.getAbsolutePath();
                        item.setIdPathFile(filePath);
                        item.setLocalFilePath(filePath);

                        item.setTitle(file.getName());
                        item.setExtension(Path.retrieveExtension(file.getName()));
                        // Content type and size both take file.length(), which is 0 for a file
                        // that no longer exists.
                        item.setContentType(new ContentType(getMimeType(file), file.length()));
                        item.setSize(file.length());
                        item.setCreationDate(new Date(file.lastModified()));
                        resultList.add(item);
                    }
                    descriptionContainer.setResultList(resultList);
                    // In a search, the end item and total follow the matches: start 11 with 4 hits
                    // gives items 11 to 14 and a total of 4. Otherwise the requested end is echoed
                    // unclamped and the total is the full file count.
                    if (searchQuery != null && searchQuery.length() > 0)
                    {
                        descriptionContainer.setStartItem(onePageCriteria.getStartItem());
                        descriptionContainer.setEndItem(onePageCriteria.getStartItem() + matches - 1);
                        descriptionContainer.setTotalCount(resultList.size());
                    } else
                    {
                        descriptionContainer.setStartItem(onePageCriteria.getStartItem());
                        descriptionContainer.setEndItem(onePageCriteria.getEndItem());
                        descriptionContainer.setTotalCount(files.size());
                    }
                }
            }
        } catch (ClassCastException e)
        {
            throw new ModelException("err_classcast", e.getMessage(), e);
        } catch (IllegalArgumentException e)
        {
            throw new ModelException("err_illegalargument", e.getMessage(), e);
        } catch (IndexOutOfBoundsException e)
        {
            throw new ModelException("err_outofbounds", e.getMessage(), e);
        }

        return descriptionContainer;
    }

    /**
     * Builds an item for every loaded file, with no paging or search. Unlike getPage, it also sets
     * the file name. Throws NullPointerException if loadFiles has not produced a list.
     */
    public final List<DescriptionItem> getDescriptionItems()
    {
        Iterator<File> iterator = files.iterator();
        List<DescriptionItem> resultList = new ArrayList<DescriptionItem>();
        while (iterator.hasNext())
        {
            File file = iterator.next();
            DocumentDescriptionItem item = new DocumentDescriptionItem();
            String filePath = file.getAbsolutePath();
            item.setIdPathFile(filePath);
            item.setLocalFilePath(filePath);

            item.setTitle(file.getName());
            item.setFileName(file.getName());
            item.setExtension(Path.retrieveExtension(file.getName()));
            item.setContentType(new ContentType(getMimeType(file), file.length()));
            item.setSize(file.length());
            item.setCreationDate(new Date(file.lastModified()));
            resultList.add(item);
        }

        return resultList;
    }
}
