/*
 * Loads pages of local media descriptions on background tasks and hands each page to a GUI
 * callback. Each public load method builds an anonymous GeneralDescriptionTask, or a
 * LocalListThreadTask for item detail and cursor items. Its loadContainer asks the description
 * factory for a cursor, turns the rows between the query's start and end item into
 * DescriptionItems, and wraps them with a total count through buildContainer. The task runs
 * loadContainer in doInBackground, then gives the container to the callback and reports to the
 * shared request-done listener with this handler's modelRequest. Start and end items are 1-based
 * and inclusive, and some loaders write back into the query object they are given.
 */
package com.bridato.syncdrive.android.model.gui.description.local;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.LocalDataEndPointImpl;
import android.content.Context;
import android.database.Cursor;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.LocalDataEndPointImpl.LocalModelRequestParam;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.LocalFileBrowser;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.LocalFileBrowserFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.permission.IPermissionNotification;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.PlayNowHandler;
import com.minonia.android.transport.requestqueue.OnRequestDoneListener;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.TimeLineDescriptionItem;
import com.minonia.containers.detail.DetailDescriptionItem;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The handler keeps no per-request state of its own. Each load call builds a fresh task whose
 * items list and copied start and end items belong to that call alone, so several loads can be in
 * flight at once.
 */
public class BackgroundLocalTaskHandler
{
    final FileFactory fileFactory;

    final LocalDescriptionHelper descriptionHelper;

    final Provider<PlayNowHandler> playNowHandlerProvider;

    final LocalDescriptionFactory descriptionFactory;

    final LocalFileBrowserFactory fileBrowserFactory;

    final IPermissionNotification permissionNotification;

    private final Log log;

    /**
     * This stays null when the injected constructor is used. Tasks then get a null listener, and
     * onPostExecute and onCancelled skip the notification.
     */
    OnRequestDoneListener<DescriptionContainer<DescriptionItem>,LocalDataEndPointImpl.LocalModelRequestParam<QueryDto>> requestDoneListener;

    /**
     * This is passed to the listener as the request being finished or cancelled, so every task
     * built by one handler reports the same request object.
     */
    RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>,
                                LocalDataEndPointImpl.LocalModelRequestParam<QueryDto>> modelRequest;

    final LocalDetailDescriptionFactory detailDescriptionFactory;

    /**
     * This constructor leaves requestDoneListener and modelRequest unset, so tasks from a handler
     * built here notify only their GUI callback.
     */
    @Inject
    public BackgroundLocalTaskHandler(LocalDescriptionHelper descriptionHelper,
                                      Log log,
                                      LocalFileBrowserFactory fileBrowserFactory,
                                      LocalDescriptionFactory descriptionFactory,
                                      LocalDetailDescriptionFactory detailDescriptionFactory,
                                      Provider<PlayNowHandler> playNowHandlerProvider,
                                      FileFactory fileFactory,
                                      IPermissionNotification permissionNotification)
    {
        this.descriptionHelper = descriptionHelper;
        this.log = log;
        this.fileBrowserFactory = fileBrowserFactory;
        this.descriptionFactory = descriptionFactory;
        this.detailDescriptionFactory = detailDescriptionFactory;
        this.playNowHandlerProvider = playNowHandlerProvider;
        this.fileFactory = fileFactory;
        this.permissionNotification = permissionNotification;
    }

    /**
     * This constructor supplies the listener that loadDescriptions, loadCollections,
     * loadCollectionsWithDetails, loadItems, loadPlayNowItems, loadOtherFiles and loadTimeline
     * register. loadSongs and loadAlbums never register it.
     */
    public BackgroundLocalTaskHandler(LocalDescriptionHelper descriptionHelper,
                               Log log,
                               LocalFileBrowserFactory fileBrowserFactory,
                               LocalDescriptionFactory descriptionFactory,
                               LocalDetailDescriptionFactory detailDescriptionFactory,
                               Provider<PlayNowHandler> playNowHandlerProvider,
                               OnRequestDoneListener<DescriptionContainer<DescriptionItem>,
                                        LocalDataEndPointImpl.LocalModelRequestParam<QueryDto>>
                                        requestDoneListener,
                               RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>,
                                       LocalDataEndPointImpl.LocalModelRequestParam<QueryDto>>
                                        modelRequest,
                               FileFactory fileFactory,
                               IPermissionNotification permissionNotification)
    {
        this.requestDoneListener = requestDoneListener;
        this.modelRequest = modelRequest;
        this.descriptionHelper = descriptionHelper;
        this.log = log;
        this.fileBrowserFactory = fileBrowserFactory;
        this.descriptionFactory = descriptionFactory;
        this.detailDescriptionFactory = detailDescriptionFactory;
        this.playNowHandlerProvider = playNowHandlerProvider;
        this.fileFactory = fileFactory;
        this.permissionNotification = permissionNotification;
    }

    /**
     * The total reported is the cursor's full row count, not the size of the page. A query
     * matching 250 rows with start 1 and end 50 returns 50 items and total 250.
     */
    public final void loadDescriptions( final ListQueryDto queryDto, ListGuiCallback<DescriptionContainer<DescriptionItem>> guiCallback)
    {
        BackgroundLocalTaskHandler.GeneralDescriptionTask r = new BackgroundLocalTaskHandler.GeneralDescriptionTask(this, log, queryDto, guiCallback)
        {

            // This runs on the background thread. Rows the factory turns into null are skipped,
            // but they still use up a slot of the start-to-end window.
            @Override
            protected final DescriptionContainer<DescriptionItem> loadContainer()
            {
                Cursor cursor = null;
                try
                {
                    // When the permission check fails, no query is made and the cursor stays null,
                    // which gives an empty page with total 0 below.
                    if(permissionNotification.canNotify(this.context))
                    {
                        cursor = BackgroundLocalTaskHandler.this.descriptionFactory.queryCursor(this.context, this.queryDto);
                    }
                    else
                    {
                        cursor = null;
                    }
                }
                catch (ModelException modelexception)
                {
                    Object[] args = new Object[] {
                        modelexception.getMessage(), modelexception
                    };
                }
                // A null cursor comes from a failed permission check or a ModelException. Both
                // give an empty container and never reach closeCursor.
                if(cursor == null){
                    return buildContainer(items, 0, queryDto);
                }

                try
                {
                    // i counts the 1-based row number being read, so the loop stops once it passes
                    // endItem, whatever the number of items actually kept.
                    int i = this.startItem;
                    if(cursor.getCount() > 0){
                        // startItem is 1-based while cursor positions are 0-based. Start 1 goes to
                        // position 0, and start 21 goes to position 20.
                        cursor.moveToPosition(this.startItem - 1);
                        do
                        {
                            // The window ends at the last row or at endItem. With 25 rows and a
                            // window of 21 to 40, rows 21 to 25 are read and isAfterLast ends the
                            // loop.
                            if(cursor.isAfterLast() || i > this.endItem)
                            {
                                break;
                            }
                            DescriptionItem descriptionitem = BackgroundLocalTaskHandler.this.descriptionFactory.createDescriptionItem(cursor,this.queryDto,this.context,false);
                            if(descriptionitem != null)
                            {
                                items.add(descriptionitem);
                            }
                            i++;
                            cursor.moveToNext();
                        } while(true);
                    }

                    // The container is built before the finally block closes the cursor, so
                    // getCount is read while the cursor is still open.
                    return buildContainer(items, cursor.getCount(), queryDto);
                }
                catch(Exception exception){
                    // a failure while reading the cursor yields an empty page
                }
                finally
                {
                    BackgroundLocalTaskHandler.this.descriptionHelper.closeCursor(cursor);
                }
                // This is reached only after a read failure, and the task then gets an empty page
                // with total 0.
                return emptyResult(queryDto);
            }
        };
        r.setOnRequestDoneListener(requestDoneListener);
        r.execute( new Void[0]);
    }

    /**
     * This task gets no request-done listener, so only the GUI callback hears of its result.
     */
    public final void loadSongs(ListQueryDto querydto, ListGuiCallback<DescriptionContainer<DescriptionItem>> listguicallback)
    {
        (new BackgroundLocalTaskHandler.GeneralDescriptionTask(this, log, querydto, listguicallback)
        {

            // Two passes fill the same items list. The first uses the query as given, the second
            // forces the item type to SONG. Both read the same start-to-end window.
            @Override
            protected final DescriptionContainer<DescriptionItem> loadContainer()
            {
                int firstPassCount = 0;
                Cursor cursor = null;
                try
                {
                    // There is no permission check here, unlike loadDescriptions. A ModelException
                    // leaves the cursor null and the first pass is skipped.
                    cursor = BackgroundLocalTaskHandler.this.descriptionFactory.queryCursor(this.context, this.queryDto);
                }
                catch (ModelException modelexception)
                {
                    Object[] args = new Object[] {
                        modelexception.getMessage()
                    };
                }
                if(cursor != null){
                    try
                    {
                        int i1 = this.startItem;
                        if(cursor.getCount() > 0){
                            // This uses the same 1-based paging as loadDescriptions. Items from
                            // this pass go in without any duplicate check.
                            cursor.moveToPosition(this.startItem - 1);
                            do
                            {
                                if(cursor.isAfterLast() || i1 > this.endItem)
                                {
                                    break;
                                }
                                DescriptionItem descriptionitem = BackgroundLocalTaskHandler.this.descriptionFactory.createDescriptionItem(cursor,this.queryDto,this.context,false);
                                if(descriptionitem != null)
                                {
                                    this.items.add(descriptionitem);
                                }
                                i1++;
                                cursor.moveToNext();
                            } while(true);
                        }

                        // firstPassCount only decides whether the SONG pass may return early. It is
                        // not the total that gets reported.
                        firstPassCount = cursor.getCount();
                    }
                    finally
                    {
                        BackgroundLocalTaskHandler.this.descriptionHelper.closeCursor(cursor);
                    }

                }

                Cursor cursor1 = null;
                // This changes the caller's query object, so after this task runs the query's item
                // type stays SONG.
                this.queryDto.setTypeOfItem("SONG");
                try
                {
                    cursor1 = BackgroundLocalTaskHandler.this.descriptionFactory.queryCursor(this.context, this.queryDto);
                }
                catch (ModelException modelexception1)
                {
                    Object[] args = new Object[] {
                        modelexception1.getMessage()
                    };
                }
                // An empty page with total 0 is returned only when the SONG query gave no cursor
                // and the first cursor had no rows or was never obtained. Otherwise the SONG pass
                // runs, and it allows a null cursor1.
                if(cursor1 == null && firstPassCount == 0){
                    return buildContainer(items, 0, queryDto);
                }
 else {
                    try
                    {
                        int k = this.startItem;
                        if(cursor1 != null && cursor1.getCount() > 0){
                            cursor1.moveToPosition(this.startItem - 1);
                            do
                            {
                                if(cursor1.isAfterLast() || k > this.endItem)
                                {
                                    break;
                                }
                                DescriptionItem descriptionitem2 = BackgroundLocalTaskHandler.this.descriptionFactory.createDescriptionItem(cursor1,this.queryDto,this.context,false);
                                // Second-pass items already in the list, as judged by contains and
                                // so by DescriptionItem's equals, are left out. That way a song
                                // found by both queries appears once.
                                if(descriptionitem2 != null && !this.items.contains(descriptionitem2))
                                {
                                    this.items.add(descriptionitem2);
                                }
                                k++;
                                cursor1.moveToNext();
                            } while(true);
                        }
                        // The total is the merged page size, not a row count. A first pass of 20
                        // items plus 5 new SONG items reports a total of 25, so callers cannot
                        // page past this window from it.
                        int pageCount = items.size();
                        return buildContainer(items, pageCount, queryDto);
                    }
                    finally
                    {
                        BackgroundLocalTaskHandler.this.descriptionHelper.closeCursor(cursor1);
                    }
                }
            }

        }).execute(new Void[0]);
    }

    /**
     * This gathers items from the query's own collection and from every collection id the helper
     * knows, then sorts them all by collection name and title. It returns one page of that
     * combined list, with its full size as the total.
     */
    public final void loadCollections( final ListQueryDto querydto,
            ListGuiCallback<DescriptionContainer<DescriptionItem>> listguicallback)
    {
        BackgroundLocalTaskHandler.GeneralDescriptionTask r = new BackgroundLocalTaskHandler.GeneralDescriptionTask(this, log, querydto, listguicallback)
        {

            // This reads every row from first to last, with no paging, and builds each item with
            // the last factory argument true, unlike the paged loaders. Paging happens later over
            // the merged list.
            private void addItems(Context context,
                                  ArrayList<DescriptionItem> arraylist,
                                  Cursor cursor)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    DescriptionItem descriptionitem = descriptionFactory.createDescriptionItem(cursor,this.queryDto,context,true);
                    if(descriptionitem != null)
                    {
                        arraylist.add(descriptionitem);
                    }
                    cursor.moveToNext();
                }
            }

            @Override
            protected final DescriptionContainer<DescriptionItem> loadContainer()
            {
                // -2 is the value that skips the first query below. The same value is checked as
                // -2L in loadCollectionsWithDetails.
                byte byte0 = -2;
                ArrayList<DescriptionItem> arraylist = new ArrayList();
                Long allong[] = descriptionHelper.getCollectionIds(this.context);

                Cursor cursor = null;
                try
                {
                    // The collection name must parse as a long. A name of "-2" skips the query on
                    // the query's own collection, and only the loop over collection ids fills the
                    // list.
                    if(Long.parseLong(this.queryDto.getCollectionName()) != byte0)
                    {
                        try
                        {
                            cursor = descriptionFactory.queryCursor(this.context, this.queryDto);
                            addItems(this.context, arraylist, cursor);
                        }
                        catch (ModelException modelexception)
                        {
                            Object[] args = new Object[] {
                                    modelexception.getMessage()
                            };
                        }
                    }
                }
                finally
                {
                    descriptionHelper.closeCursor(cursor);
                }
                // Each collection id is queried in turn by writing it into the query's collection
                // name. The caller's query therefore ends up holding the last id as its collection
                // name.
                Long al[] = allong;
                int i = al.length;
                for(int j = 0; j < i; j++)
                {
                    Long long1 = al[j];
                    try
                    {
                        // The id becomes its decimal string, so an id of 12 is queried as "12". A
                        // ModelException for one id skips only that id.
                        this.queryDto.setCollectionName("" + long1);
                        cursor = descriptionFactory.queryCursor(this.context, this.queryDto);
                        addItems(this.context, arraylist, cursor);
                    }
                    catch (ModelException modelexception1)
                    {

                        Object[] args = new Object[] {
                            modelexception1.getMessage()
                        };
                    }
                    finally
                    {
                        descriptionHelper.closeCursor(cursor);
                    }
                }
                // These come from the query and not from the task fields. The query's start and
                // end are not changed by this method, so they match startItem and endItem.
                int k = queryDto.getStartItem();
                int lastItem = queryDto.getEndItem();
                // The sort must come before paging, because the window is taken by position in the
                // sorted list.
                Collections.sort(arraylist, secondaryComparator);
                do
                {
                    // k is 1-based over the merged list. With 7 merged items and a window of 1 to
                    // 20, items 1 to 7 are added and the loop stops at k = 8.
                    if(k > arraylist.size() || k > lastItem)
                    {
                        break;
                    }
                    items.add(arraylist.get(k - 1));
                    k++;
                } while(true);
                // The total is the merged list size before paging. Duplicate items from several
                // collections are not removed, so each one is counted.
                return buildContainer(items, arraylist.size(), queryDto);
            }

        };

        r.setOnRequestDoneListener(requestDoneListener);
        r.execute( new Void[0]);
    }

    /**
     * This builds one item per collection row that has elements, plus an optional "other genre"
     * item. It sorts them by collection name alone and returns the requested page, with the full
     * filtered count as the total.
     */
    public final void loadCollectionsWithDetails(final ListQueryDto querydto,
            ListGuiCallback<DescriptionContainer<DescriptionItem>> listguicallback)
    {
        BackgroundLocalTaskHandler.GeneralDescriptionTask r = new BackgroundLocalTaskHandler.GeneralDescriptionTask(this,
                log, querydto, listguicallback)
        {

            @Override
            protected final DescriptionContainer<DescriptionItem> loadContainer()
            {
                ArrayList<DescriptionItem> arraylist = new ArrayList();
                Context context = this.context;
                // The extra "other genre" item is offered only when the current collection id is
                // -2. It is added only if it holds at least one element, and it is then sorted
                // along with the rest.
                if(descriptionHelper.getCurrentCollectionId(context) == -2L){
                    DescriptionItem descriptionitem = descriptionFactory.createOtherGenreItem(context);
                if(descriptionitem.getNumberOfElements() > 0)
                {
                    arraylist.add(descriptionitem);
                }
                }

                Cursor cursor = null;
                    try
                    {
                        cursor = descriptionFactory.queryCursor(context, queryDto);
                    }
                    catch (ModelException modelexception)
                    {
                        Object[] args = new Object[] {
                                modelexception.getMessage()
                        };
                    }
                    try
                    {
                        // A null or empty cursor skips the row loop, but sorting and paging still
                        // run, so the "other genre" item alone can fill the page.
                        if(cursor != null && cursor.getCount() > 0){
                            cursor.moveToFirst();
                        while (!cursor.isAfterLast())
                        {
                            DescriptionItem descriptionitem1 = descriptionFactory.createDescriptionItem(cursor,queryDto,context,true);
                            // A row is kept only if the factory returns an item, that item has at
                            // least one element, and its collection name is not on the helper's
                            // exclusion list.
                            if(descriptionitem1 != null && descriptionitem1.getNumberOfElements() > 0 && !LocalDescriptionHelper.isExcludedCollection(descriptionitem1.getCollectionName()))
                            {
                                arraylist.add(descriptionitem1);
                            }
                            cursor.moveToNext();
                        }
                        }

                        // primaryComparator compares names without case. Items with equal names
                        // keep their insertion order, because Collections.sort is stable.
                        Collections.sort(arraylist, primaryComparator);
                        int j = startItem;
                        do
                        {
                            if(j > arraylist.size() || j > endItem)
                            {
                                break;
                            }
                            items.add(arraylist.get(j - 1));
                            j++;
                        } while(true);
                        // The total is the filtered list size before paging, so excluded and empty
                        // collections do not count.
                        return buildContainer(items, arraylist.size(), queryDto);
                    }
                    finally
                    {
                        descriptionHelper.closeCursor(cursor);
                    }
            }

        };

        r.setOnRequestDoneListener(requestDoneListener);
        r.execute(new Void[0]);
    }


    /**
     * This orders items only by collection name, ignoring case, so "jazz" and "Jazz" compare
     * equal.
     */
    Comparator<DescriptionItem> primaryComparator = new Comparator<DescriptionItem>()
    {
        public int compare(DescriptionItem descriptionitem, DescriptionItem descriptionitem1)
        {
            return descriptionitem.getCollectionName().compareToIgnoreCase(descriptionitem1.getCollectionName());
        }
    };

    /**
     * This orders items by collection name ignoring case, then breaks ties on the title.
     * loadCollections uses it to keep items of the same collection in a fixed order.
     */
    Comparator<DescriptionItem> secondaryComparator = new Comparator<DescriptionItem>()
    {


        public int compare(DescriptionItem descriptionitem, DescriptionItem descriptionitem1)
        {
            int i = descriptionitem.getCollectionName().compareToIgnoreCase(descriptionitem1.getCollectionName());
            if(i == 0)
            {
                // Ties on collection name are broken by title, compared case-sensitively.
                return String.valueOf(descriptionitem.getTitle()).compareTo(String.valueOf(descriptionitem1.getTitle()));
            } else
            {
                return i;
            }
        }
    };

    /**
     * This reads one page of album rows, keeping only the first row of each collection name in the
     * page. The total is the number of distinct album values in the whole cursor. It registers no
     * request-done listener.
     */
    public final void loadAlbums(ListQueryDto querydto, ListGuiCallback<DescriptionContainer<DescriptionItem>> listguicallback)
    {
        (new BackgroundLocalTaskHandler.GeneralDescriptionTask(this, log, querydto, listguicallback)
        {

            // This walks the whole cursor from its first row and counts distinct values of the
            // named column. A null or empty cursor gives 0, and null values count as one entry.
            private int countDistinct(Cursor cursor, String s)
            {
                HashSet hashset = new HashSet();
                if(cursor != null && cursor.getCount() > 0){
                    for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()){
                        hashset.add(cursor.getString(cursor.getColumnIndex(s)));
                    }

                }
                return hashset.size();
            }

            // Paging uses 1-based start and end items over cursor rows. Rows dropped as duplicates
            // still use up a slot in the window, so a page can hold fewer items than end minus
            // start plus one.
            @Override
            protected final DescriptionContainer<DescriptionItem> loadContainer()
            {
                Cursor cursor = null;
                try
                {
                    cursor = descriptionFactory.queryCursor(this.context, queryDto);
                }
                catch (ModelException modelexception)
                {
                    Object[] args = new Object[]{
                            modelexception.getMessage()
                    };
                }
                int i = this.startItem;
                int distinctAlbums;
                try{
                    if(cursor != null && cursor.getCount() > 0){
                        HashSet<String> hashset = new HashSet<String>();
                        int i1 = this.startItem;
                        // i1 is equal to startItem, so this has the same 1-based to 0-based shift
                        // as the other loaders.
                        cursor.moveToPosition(i1 - 1);
                        do
                        {
                            if(cursor.isAfterLast() || i > this.endItem)
                            {
                                break;
                            }
                            DescriptionItem descriptionitem = BackgroundLocalTaskHandler.this.descriptionFactory.createDescriptionItem(cursor,queryDto,context,true);
                            // The names in hashset are only the ones seen in this page. An album
                            // that also appears on another page is kept again there.
                            if(descriptionitem != null && !hashset.contains(descriptionitem.getCollectionName()))
                            {
                                items.add(descriptionitem);
                                hashset.add(descriptionitem.getCollectionName());
                            }
                            i++;
                            cursor.moveToNext();
                        } while(true);
                    }
                    // countDistinct moves the cursor back to its first row, so it must run after
                    // the page loop has finished with the cursor. It reads the "album" column of
                    // every row.
                    distinctAlbums = countDistinct(cursor, "album");
                } finally{
                    BackgroundLocalTaskHandler.this.descriptionHelper.closeCursor(cursor);
                }


                // With 120 rows from 30 albums, the total is 30, while the page holds only the
                // first row of each album name in its window.
                return buildContainer(items, distinctAlbums, queryDto);
            }

        }).execute(new Void[0]);
    }

    /**
     * This wraps the given list as the result list, and the given count becomes the total. The
     * start and end in the container are copied from the query, not worked out from the list. A
     * window of 21 to 40 is reported as 21 and 40 even if only 5 items came back.
     */
    static DescriptionContainer<DescriptionItem> buildContainer(ArrayList<DescriptionItem> arraylist, int i, ListQueryDto querydto)
    {
        DescriptionContainer<DescriptionItem> descriptioncontainer = new DescriptionContainer<>();
        descriptioncontainer.setResultList(arraylist);
        descriptioncontainer.setTotalCount(i);
        descriptioncontainer.setStartItem(querydto.getStartItem());
        descriptioncontainer.setEndItem(querydto.getEndItem());
        return descriptioncontainer;
    }

    /**
     * This gives a fresh empty list with total 0 and the query's start and end. Callers get a
     * container, never null.
     */
    public final DescriptionContainer<DescriptionItem> emptyResult(ListQueryDto querydto)
    {
        return buildContainer(new ArrayList<DescriptionItem>(), 0, querydto);
    }

    /**
     * This behaves like loadDescriptions without the permission check. A failure while reading
     * rows is not caught here, so it leaves loadContainer after the cursor is closed.
     */
    public final void loadItems(final ListQueryDto querydto, ListGuiCallback<DescriptionContainer<DescriptionItem>> listguicallback)
    {

        BackgroundLocalTaskHandler.GeneralDescriptionTask generaldescriptiontask = new BackgroundLocalTaskHandler.GeneralDescriptionTask(this, log, querydto, listguicallback)
        {

            @Override
            protected final DescriptionContainer<DescriptionItem> loadContainer()
            {
                Cursor cursor = null;
                try
                {
                    cursor = descriptionFactory.queryCursor(this.context, this.queryDto);
                }
                catch (ModelException modelexception)
                {
                    // the cursor stays null and an empty result is returned
                }
                // A ModelException while querying leaves the cursor null, which gives an empty
                // page with total 0.
                if(cursor == null){
                    return buildContainer(items, 0, queryDto);
                }
                try
                {
                    int i = this.startItem;
                    if(cursor.getCount() > 0){
                        cursor.moveToPosition(this.startItem - 1);
                        // The loop stops at the last row or once i passes endItem. Window 1 to 10
                        // on 4 rows reads positions 0 to 3.
                        while(!cursor.isAfterLast() && i <= this.endItem)
                        {
                            DescriptionItem descriptionitem = descriptionFactory.createDescriptionItem(cursor,this.queryDto,this.context,false);
                            if(descriptionitem != null)
                            {
                                items.add(descriptionitem);
                            }
                            i++;
                            cursor.moveToNext();
                        }
                    }
                    // The total is all rows in the cursor, read before the finally block closes
                    // it.
                    return buildContainer(items, cursor.getCount(), queryDto);
                }
                finally
                {
                    descriptionHelper.closeCursor(cursor);
                }
            }

        };
        generaldescriptiontask.setOnRequestDoneListener(requestDoneListener);
        generaldescriptiontask.execute(new Void[0]);
    }

    /**
     * The play-now queue's rows from the query's start item to its end item, read from the
     * PlayNowHandler (start and end are the queue's 1-based order numbers).
     */
    public final void loadPlayNowItems(ListQueryDto querydto, ListGuiCallback<DescriptionContainer<DescriptionItem>> listguicallback)
    {
        // The result is whatever container the PlayNowHandler builds. buildContainer is not used
        // here, so the total and window come from that handler.
        BackgroundLocalTaskHandler.GeneralDescriptionTask r = new BackgroundLocalTaskHandler.GeneralDescriptionTask(this, log, querydto, listguicallback)
        {
            @Override
            protected final DescriptionContainer<DescriptionItem> loadContainer()
            {
                // A fresh PlayNowHandler is obtained from the provider on each load. The second
                // argument is the page length, worked out as end minus start plus one, so start 21
                // and end 40 asks for 20 items from item 21.
                return playNowHandlerProvider.get().getItemsPage(startItem, endItem - startItem + 1);
            }
        };
        r.setOnRequestDoneListener(requestDoneListener);
        r.execute(new Void[0]);
    }

    /**
     * The documents on the handset's storage, found by a file browser, sorted and paged as the
     * query asks. A sort or page that fails gives an empty page.
     */
    public final void loadOtherFiles(ListQueryDto querydto, ListGuiCallback<DescriptionContainer<DescriptionItem>> listguicallback)
    {
        BackgroundLocalTaskHandler.GeneralDescriptionTask r = new BackgroundLocalTaskHandler.GeneralDescriptionTask(this, log, querydto, listguicallback)
        {
            @Override
            protected final DescriptionContainer<DescriptionItem> loadContainer()
            {
                // A new browser is made and loaded for each request. No file list is cached
                // between loads.
                LocalFileBrowser browser = fileBrowserFactory.create(true);
                browser.loadFiles(null);
                try
                {
                    // Sorting comes before paging, so the page is cut from the sorted list. A
                    // ModelException from either step gives an empty page with total 0.
                    browser.sort(queryDto);
                    return browser.getPage(queryDto);
                }
                catch (ModelException modelexception)
                {
                    return emptyResult(queryDto);
                }
            }
        };
        r.setOnRequestDoneListener(requestDoneListener);
        r.execute(new Void[0]);
    }

    /**
     * This fetches one item's detail on a background task. It uses the helper's context and the
     * item query, and the detail factory's result is passed on as given.
     */
    public final void loadItemDetail(ItemQueryDto itemquerydto, GuiCallback<DetailDescriptionItem> guicallback)
    {
        (
            new LocalListThreadTask.DetailThreadTask(log, guicallback, itemquerydto) {

                   @Override
                   public final DetailDescriptionItem loadDetail() {
                       DetailDescriptionItem detaildescriptionitem = null;
                       // An item the media store does not hold gives null, and null is what gets
                       // delivered.
                       detaildescriptionitem = detailDescriptionFactory.getDetailDescription(descriptionHelper.getContext(), itemquerydto);
                       return detaildescriptionitem;
                   }
        }
        ).execute(new Void[0]);
    }

    /**
     * Timeline rows are turned into photo, gallery or video items. A row that an existing item in
     * the page absorbs is merged into it instead of being added, and each merge lowers the
     * reported total by one.
     */
    public final void loadTimeline(ListQueryDto querydto, ListGuiCallback<DescriptionContainer<DescriptionItem>> listguicallback)
    {
        BackgroundLocalTaskHandler.GeneralDescriptionTask r = new BackgroundLocalTaskHandler.GeneralDescriptionTask(this, log, querydto, listguicallback) {

            @Override
            protected final DescriptionContainer<DescriptionItem> loadContainer()
            {
                Cursor cursor = null;
                try
                {
                    cursor = descriptionFactory.queryCursor(context, queryDto);
                }
                catch (ModelException modelexception)
                {
                    Object[] args = new Object[] {
                            modelexception.getMessage()
                    };
                }
                try{

                    // The item type is read once before the loop, so every row in this page uses
                    // the same factory.
                    String typeOfItem = queryDto.getTypeOfItem();
                    int i = startItem;

                    // k counts the rows merged into an earlier item. Such rows take no place of
                    // their own in the list.
                    int k = 0;
                    if(cursor != null && cursor.getCount() > 0){
                        cursor.moveToPosition(startItem - 1);
                        do
                        {
                            TimeLineDescriptionItem timelinedescriptionitem;
                            if(cursor.isAfterLast() || i > endItem)
                            {
                                break;
                            }
                            // The factory is chosen by typeOfItem. Any type other than the two
                            // month values uses createVideoTimelineItem.
                            if("MONTH_TIMELINE_IMAGES".equals(typeOfItem))
                            {
                                timelinedescriptionitem = BackgroundLocalTaskHandler.this.descriptionFactory.createPhotoTimelineItem(cursor,this.queryDto,this.context);
                            } else
                            {
                                if("MONTH_TIMELINE_GALLERY".equals(typeOfItem))
                                {
                                    timelinedescriptionitem = BackgroundLocalTaskHandler.this.descriptionFactory.createGalleryTimelineItem(cursor);
                                } else
                                {
                                    timelinedescriptionitem = BackgroundLocalTaskHandler.this.descriptionFactory.createVideoTimelineItem(cursor);
                                }
                            }
                            // possibleCombination is set again for each existing item, and the
                            // loop stops at the first item that absorbs the new one. It ends true
                            // only if some item took it in.
                            boolean possibleCombination = false;
                            for(Iterator iterator = items.iterator(); iterator.hasNext();){
                                DescriptionItem descriptionitem = (DescriptionItem)iterator.next();
                                boolean combined = descriptionitem instanceof TimeLineDescriptionItem;
                                // Only TimeLineDescriptionItems are offered the new item. The
                                // short-circuit keeps absorb from being called on, or cast to, any
                                // other kind of item.
                                possibleCombination = combined && ((TimeLineDescriptionItem)descriptionitem).absorb(timelinedescriptionitem);
                                if(possibleCombination){
                                    k++;
                                    break;
                                }
                            }

                            // An item with no elements is neither added nor counted toward the
                            // window, so empty rows do not shorten the page. k and the total still
                            // count it if an earlier item absorbed it.
                            if(timelinedescriptionitem.getNumberOfElements() != 0)
                            {
                                if(!possibleCombination)
                                {
                                    items.add(timelinedescriptionitem);
                                }
                                // i goes up for merged rows as well as added ones, so a page of
                                // window size 10 can end with fewer than 10 items when rows merge.
                                i++;
                            }
                            cursor.moveToNext();
                        } while(true);
                    }
                    // The total is the row count minus the merges seen in this page. With 50 rows
                    // and 3 merges it reports 47, and a null cursor gives 0.
                    int total = cursor != null ? cursor.getCount() - k : 0;
                    return buildContainer(items, total, queryDto);
                } finally{
                    BackgroundLocalTaskHandler.this.descriptionHelper.closeCursor(cursor);
                }
            }
        };
        r.setOnRequestDoneListener(requestDoneListener);
        r.execute(new Void[0]);
    }

    /**
     * This always returns an empty container with total 0 for the given query. The query goes in
     * through execute rather than the constructor, as LocalListThreadTask expects.
     */
    public final void loadCursorItems(ListQueryDto querydto, ListGuiCallback<DescriptionContainer<DescriptionItem>> listguicallback)
    {
        (new LocalListThreadTask(log, listguicallback) {

            @Override
            protected final DescriptionContainer<DescriptionItem> loadContainer(ListQueryDto querydto1) {
                return emptyResult(querydto1);
            }
        }).execute(new ListQueryDto[] {
                querydto
        });
    }

    /**
     * One list query on a background task: loadContainer pages the rows between startItem and
     * endItem into items and builds the container, which then goes to the callback (unless it was
     * cancelled) and the request-done listener.
     */
    abstract static class GeneralDescriptionTask extends AsyncTask<Void, Void, DescriptionContainer<DescriptionItem>>
    {
        /**
         * The task reads the owning handler's modelRequest only when it reports to the listener,
         * after loading has finished.
         */
        private final BackgroundLocalTaskHandler handler;
        private final ListGuiCallback<DescriptionContainer<DescriptionItem>> callback;
        private OnRequestDoneListener<DescriptionContainer<DescriptionItem>, LocalDataEndPointImpl.LocalModelRequestParam<QueryDto>> listener;
        final Context context;
        final ListQueryDto queryDto;
        /**
         * Each subclass fills this list in loadContainer and passes it to buildContainer. That
         * list object becomes the result, so it belongs to one task only.
         */
        final ArrayList<DescriptionItem> items = new ArrayList<DescriptionItem>();
        final int startItem;
        final int endItem;

        GeneralDescriptionTask(BackgroundLocalTaskHandler handler, Log log, ListQueryDto queryDto,
                ListGuiCallback<DescriptionContainer<DescriptionItem>> callback)
        {
            super(log);
            this.handler = handler;
            this.callback = callback;
            // The context is taken when the task is built, on the calling thread, before any
            // background work starts.
            this.context = handler.descriptionHelper.getContext();
            this.queryDto = queryDto;
            this.startItem = queryDto.getStartItem();
            this.endItem = queryDto.getEndItem();
            // The callback is given this task so it can be tied to the work it waits for. A null
            // callback is allowed, and the result is then only reported to the listener.
            if (callback != null) {
                callback.setTask(this);
            }
        }

        protected abstract DescriptionContainer<DescriptionItem> loadContainer();

        final void setOnRequestDoneListener(
                OnRequestDoneListener<DescriptionContainer<DescriptionItem>, LocalDataEndPointImpl.LocalModelRequestParam<QueryDto>> listener)
        {
            this.listener = listener;
        }

        @Override
        protected DescriptionContainer<DescriptionItem> doInBackground(Void... params)
        {
            // All loading runs here, off the main thread, and each subclass's loadContainer does
            // its own cursor opening and closing.
            return loadContainer();
        }

        @Override
        protected void onPostExecute(DescriptionContainer<DescriptionItem> result)
        {
            // A cancelled callback gets no result, but the listener below is still told the
            // request is done.
            if (callback != null && !callback.isCancelled()) {
                callback.onSuccess(result);
            }
            // Only tasks given a listener through setOnRequestDoneListener report here. loadSongs
            // and loadAlbums never set one.
            if (listener != null) {
                listener.onRequestDone(handler.modelRequest);
            }
        }

        @Override
        protected void onCancelled()
        {
            // On cancellation the callback is not called. Only the listener hears of it, through
            // onRequestCancelled with the same modelRequest.
            if (listener != null) {
                listener.onRequestCancelled(handler.modelRequest);
            }
        }
    }
}
