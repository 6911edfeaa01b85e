/*
 * Base activity for a content-transfer screen: it lists the categories of data a user can pick,
 * checks the picked size against a transfer limit, and starts the transfer through subclass hooks.
 * onCreate reads two resource flags, binds the views and builds the list in setupContentList. That
 * method merges SMS, MMS and attachment entries into one messages.sync entry. It then either sorts
 * categories into personal, media and other groups (grouped mode) or lists them flat in a
 * ContentSelectionAdapter. In grouped mode, tapping a group opens a sub-selection dialog whose OK
 * result replaces that group's selections and runs updateSelections, which relabels group totals
 * and calls the subclass refreshSelectionState. updateActionState turns a selected size and a
 * transfer size into an enabled or disabled confirm action, and confirming may first pass through
 * a one-time warning activity when non-transferable contacts are listed.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.NewContentSelectAdapter;
import com.bridato.syncdrive.android.ui.adapters.NewContentSubSelectionAdapter;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;
import com.minonia.mct.sdk.messaging.DefaultMessagingAppUtils;
import com.minonia.mct.ui.adapters.ContentSelectionAdapter;
import com.minonia.mct.ui.adapters.ContentSelectionAdapter$OnItemListener;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.mct.ui.adapters.MctSelection.SelectionType;
import com.minonia.mct.ui.controls.TransferContentSpinner;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.p2p.utilities.BandWidthCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public abstract class AbstractSelectContentActivity extends
        ContentTransferBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code checked in onActivityResult; a RESULT_OK for it goes straight to
     * onTransferRequested, while any other result in grouped mode refreshes the groups and may
     * show a toast that messages need a permission.
     */
    private static final int ACTIVITY_REQUEST_CODE = 49199;

    /**
     * Request code of the WarningResultActivity launched by onConfirmSelection; a RESULT_OK comes
     * back into onConfirmSelection, which then skips the warning because warningShown is already
     * set.
     */
    private static final int WARNING_REQUEST_CODE = 53271;

    /**
     * Passed as the syncType to getCategories whenever the list is built or rebuilt.
     */
    private static final int NONE = -1;
    /**
     * Group types 1 to 3 tag each ContentSelectData and pick the sub-selection dialog title; any
     * other value leaves that title empty.
     */
    private static final int PERSONAL_DATA_TYPE = 1;
    private static final int MEDIA_DATA_TYPE = 2;
    private static final int OTHER_DATA_TYPE = 3;

    @Inject
    protected ToastFactory mToastFactory;

    /**
     * Read from a boolean resource in onCreate before bindViews, which relies on it to choose
     * between the on-screen confirm button and the options menu.
     */
    private boolean optionsMenuEnabled;

    /**
     * Whether confirming is allowed; onPrepareOptionsMenu reads it, and updateActionState
     * invalidates the menu only when this value actually changes.
     */
    private boolean confirmEnabled = true;
    
    /**
     * Set once a non-transferable contacts entry is added to the list; together with warningShown
     * and allowContactsWarning it decides whether confirming shows the warning first.
     */
    private boolean nonTransferableSelected = false;

    @Inject
    protected DialogFactory mDialogFactory;

    protected View emptyView;

    /**
     * Set before the warning activity starts, so the warning appears at most once per activity
     * instance, even if the user backs out of it.
     */
    private boolean warningShown = false;

    /**
     * Holds megabytes only briefly inside initServiceConnection and bytes afterwards; zero or a
     * negative value means updateActionState enforces no limit.
     */
    protected long transferLimit=0;

    /**
     * Category ids in display order from a string-array resource; the sort comparator ranks
     * selections by their index in this list.
     */
    protected List<String> categoryOrder;
    @Inject
    protected DefaultMessagingAppUtils mDefaultMessagingAppUtils;

    protected TextView sizeText;
    protected TextView selectedText;
    protected TextView statusText;
    protected TextView countText;
    protected TextView totalText;
    protected TextView detailText;
    protected TextView transferSizeText;
    protected TextView summaryText;

    protected Button confirmButton;

    @Inject
    protected DebugProperties mDebugProperties;

    protected NewContentSelectAdapter contentAdapter;

    protected TransferContentSpinner transferSpinner;

    protected ListView listView;

    protected ContentSelectionAdapter selectionAdapter;

    protected ContentSelectionAdapter$OnItemListener itemListener;

    /**
     * Optional estimator for formatTransferTime; while it is null every estimate is zero
     * milliseconds.
     */
    protected BandWidthCalculator bandWidthCalculator;
    
    /**
     * Set true when a messages.sync entry is built, and cleared by updateSelections whenever a
     * group lists messages.sync.
     */
    private boolean messagesSelected = false;
    /**
     * Starts true and is cleared by updateSelections once any group lists contacts.sync, which
     * suppresses the non-transferable warning from then on.
     */
    private boolean allowContactsWarning = true;
    
    /**
     * Set in onCreate and setupContentList; the spinner listener and onConfirmSelection do nothing
     * while it is false.
     */
    boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   

        // Set here, before the views are bound, so the branch below builds the list right away.
        initialized = true;
        setContentView(R.layout.mct_select_content);
        // Both resources must be read before bindViews, which uses optionsMenuEnabled, and before
        // any sorting, which uses categoryOrder.
        optionsMenuEnabled = getResources().getBoolean(R.bool.mct_confirm_in_options_menu);
        categoryOrder = Arrays.asList(getResources().getStringArray(R.array.mct_category_order));

        mPermissionHelper.checkPermissions();

        // bindViews must run before setupContentList, because the list setup writes into listView,
        // transferSpinner and the text views found there.
        bindViews();

        if (initialized) {
            setupContentList();
        }
        else {
            confirmButton.setEnabled(false);
            confirmEnabled = false;
            invalidateOptionsMenu();
            emptyView.setVisibility(View.GONE);
            
        }
    }


    /**
     * Asks the calculator for milliseconds and hands them to the inherited formatter; with no
     * calculator, a zero estimate is formatted.
     */
    protected final String formatTransferTime(long sizeInBytes) {
        long estimationMillis = 0;
        if (bandWidthCalculator != null) {
            estimationMillis = bandWidthCalculator.calculateMilliseconds(sizeInBytes);
        }

        return mMobileContentTransferUtils.formatDuration(estimationMillis);
    }

    /**
     * Builds the category list in one of two modes chosen by the mct_grouped_selection resource.
     * Both modes read getSelectableItems and getCategories(NONE) into a HashMap keyed by category
     * id, so a category from getCategories replaces a selectable item with the same id.
     */
    protected void setupContentList() {
        initialized = true;
        // Runs first, so transferLimit is already in bytes before the selection refresh at the end
        // of either branch.
        initServiceConnection();
        if (getResources().getBoolean(R.bool.mct_grouped_selection)) {
            Map<String, MctSelection> items = new HashMap<String, MctSelection>();
            int messagesCount = 0;
            // Sums the sizes of the SMS, MMS and MMS attachment entries, which together become the
            // size of the single messages.sync entry.
            long mms_attachmentsCount = 0;
            for (Map.Entry<String, Item> category : getSelectableItems()
                    .entrySet()) {
                Item item = category.getValue();
                // SMS and MMS both add their count and size to the combined messages entry rather
                // than appearing on their own.
                if (category.getKey().equals("sms.sync")|| category.getKey().equals("mms.sync")) {
                    messagesCount += item.getCount();
                    mms_attachmentsCount += item.getSize();
                }
               else if (category.getKey().equals("mms.sync.attachments")) {
                    mms_attachmentsCount += item.getSize();

               }
                else if (category.getKey().equals(
                        "contacts.sync.nonTransferrable")) {
                    // The non-transferable contacts entry is built without size or count and is
                    // left out entirely when the subclass disallows it.
                    if (this.isNonTransferableAllowed()) {
                        SelectionType type = SelectionType.NON_TRANSFERABLE;
                        MctSelection selection = new MctSelection(category.getKey(),
                                getCategoryName(category.getKey(), false), getCategoryIcon(category.getKey()), type);
                        items.put(category.getKey(), selection);
                        nonTransferableSelected = true;
                    }

                } else if (category.getKey().equals("sim.contacts")) {
                    // skipped
                } else if (category.getKey().equals("wallpapers")) {
                    // skipped
                } else {
                    // Every remaining id gets an entry whose summary comes from formatSummary of
                    // its byte size.
                    String name = category.getKey();
                    MctSelection categorySelection = new MctSelection(name, getCategoryName(name, true),
                            getCategoryIcon(name), formatSummary(item.getSize()), item.getCount(), item.getSize());
                    items.put(category.getKey(), categorySelection);
                }
            }

            // Example: sms.sync with count 10 and size 2000, mms.sync with count 3 and size 5000,
            // and attachments of size 100000 give one messages.sync entry with count 13 and size
            // 107000, labelled by formatBytes.
            if (messagesCount > 0) {
                messagesSelected = true;
                MctSelection categorySelection = new MctSelection("messages.sync",
                        getCategoryName("messages.sync", true), getCategoryIcon("messages.sync"),
                        formatBytes(mms_attachmentsCount), messagesCount, mms_attachmentsCount);
                items.put("messages.sync", categorySelection);
            }

            // Categories reported by getCategories(NONE) are added last and overwrite any entry
            // already stored under the same id.
            for (TransferableCategory category : getCategories(NONE)) {
                String id = category.getName();
                MctSelection categorySelection;
                categorySelection = new MctSelection(id, getCategoryName(id, true), getCategoryIcon(id),
                        formatBytes(category.getSizeInBytes()), category.getCount(), category.getSizeInBytes());
                items.put(id, categorySelection);
            }

            Collection<MctSelection> categoryList =items.values();
            //Put the category list into the adapter
            List<NewContentSelectAdapter.ContentSelectData> dataList = new ArrayList<NewContentSelectAdapter.ContentSelectData>();
            NewContentSelectAdapter.ContentSelectData personalDataType = new NewContentSelectAdapter.ContentSelectData(
                    PERSONAL_DATA_TYPE), mediaDataType = new NewContentSelectAdapter.ContentSelectData(
                    MEDIA_DATA_TYPE), otherDataType = new NewContentSelectAdapter.ContentSelectData(
                    OTHER_DATA_TYPE);
            // Sorts each entry into one of three fixed groups by id; an id that matches none of
            // them is left out of the grouped list.
            for (MctSelection item : categoryList) {
                if ("videos.sync".equals(item.getId())
                        || "photos.sync".equals(item.getId())
                        || "document.sync".equals(item.getId())
                        || "music.sync".equals(item.getId())) {
                    mediaDataType.addSelection(item);

                } else if ("contacts.sync".equals(item.getId())
                        || "messages.sync".equals(item.getId())
                        || "calllogs.sync".equals(item.getId())) {
                    personalDataType.addSelection(item);

                } else if ("contacts.sync.nonTransferrable".equals(item.getId())) {
                    if (this.isNonTransferableAllowed()) {
                        SelectionType type = SelectionType.NON_TRANSFERABLE;
                        personalDataType.addSelection(item);
                    }
                } else if ("bookmarks".equals(item.getId())
                        || "ringtones".equals(item.getId())
                        || "wallpapers".equals(item.getId())
                        || "userdictionary".equals(item.getId())
                        || "wifis".equals(item.getId())
                        || "applications".equals(item.getId())) {
                    otherDataType.addSelection(item);
                } else {
                    new StringBuilder("category type is ").append(item.getId());
                }
            }

            // Each group is ordered by the position of its ids in categoryOrder.
            Collections.sort(mediaDataType.getSelections(),
                    new MCTSelectionSortComparator());
            Collections.sort(personalDataType.getSelections(),
                    new MCTSelectionSortComparator());
            Collections.sort(otherDataType.getSelections(),
                    new MCTSelectionSortComparator());

            // Group names show the formatted byte total of the group, which updateSelections
            // recomputes after every change.
            mediaDataType.setName(formatBytes(mediaDataType.getSelectionTotal()));
            personalDataType.setName(formatBytes(personalDataType.getSelectionTotal()));
            otherDataType.setName(formatBytes(otherDataType.getSelectionTotal()));

            // The list always shows the three groups in this order, personal first, even when a
            // group holds no selections; tapping an empty group only shows a toast.
            dataList.add(personalDataType);
            dataList.add(mediaDataType);
            dataList.add(otherDataType);

            contentAdapter = new NewContentSelectAdapter(this, dataList);

            listView.setAdapter(contentAdapter);

            // Hide the selection spinner
            transferSpinner.setVisibility(View.INVISIBLE);
            // Labels the groups, applies the contacts and messages flags and refreshes state; the
            // spinner above is set INVISIBLE, so it keeps its space in the layout.
            updateSelections(contentAdapter.getContentSelectDataList());
        } else {
            itemListener = new ContentSelectionAdapter$OnItemListener() {
            };

            // Flat mode: every entry built below goes into this adapter as a separate row.
            selectionAdapter = new ContentSelectionAdapter(this, 0);

            Map<String, MctSelection> items = new HashMap<String, MctSelection>();
            int messagesCount = 0;
            long mms_attachmentsCount = 0;
            // Same rules as grouped mode, plus two more: bookmarks are skipped when bookmark
            // transfer is disabled, and contacts.sync without the contacts permission goes to
            // mPermissionHelper as a denied entry instead of being listed.
            for (Map.Entry<String, Item> category : getSelectableItems()
                    .entrySet()) {
                Item item = category.getValue();
                if (category.getKey().equals(
                      "sms.sync")|| category.getKey().equals("mms.sync"))
                {
                    messagesCount += item.getCount();
                    mms_attachmentsCount += item.getSize();
                }
               else if (category.getKey().equals("mms.sync.attachments")) {
                    mms_attachmentsCount += item.getSize();
               }
                else if (category.getKey().equals(
                        "contacts.sync.nonTransferrable")) {
                    if (this.isNonTransferableAllowed()) {
                        SelectionType type = SelectionType.NON_TRANSFERABLE;
                        MctSelection selection = new MctSelection(category.getKey(),
                                getCategoryName(category.getKey(), false), getCategoryIcon(category.getKey()), type);
                        items.put(category.getKey(), selection);
                        nonTransferableSelected = true;
                    }

                } else if (category.getKey().equals("sim.contacts")) {
                    // skipped
                } else if (category.getKey().equals("wallpapers")) {
                    // skipped
                } else if (mApiConfigManager.isBookmarksTransferDisabled() && category.getKey().equals(
                        "bookmarks")) {
                    // skipped
                } else if (!mPermissionManager.hasContactsPermission()
                        && category.getKey().equals("contacts.sync")) {
                    // A denied entry carries the PERMISSION_DENY type and no size, and is stored
                    // only with the permission helper, not in items.
                    String name = category.getKey();
                    SelectionType type = SelectionType.PERMISSION_DENY;
                    MctSelection categorySelection = null;
                    categorySelection = new MctSelection(name, getCategoryName(name, false), getCategoryIcon(name), type);
                    mPermissionHelper.addDeniedSelection(category.getKey(),
                            categorySelection);
                } else {
                    String name = category.getKey();
                    MctSelection categorySelection = null;
                    categorySelection = new MctSelection(name, getCategoryName(name, true), getCategoryIcon(name),
                            formatSummary(item.getSize()), item.getCount(), item.getSize());
                    items.put(category.getKey(), categorySelection);
                }
            }

            if (messagesCount > 0) {
                // Without the messages permission, the merged messages entry also goes to the
                // permission helper, and messagesSelected is left unchanged.
                if (!mPermissionManager.hasMessagesPermission()) {
                    SelectionType type = SelectionType.PERMISSION_DENY;
                    MctSelection categorySelection = null;
                    categorySelection = new MctSelection("messages.sync", getCategoryName("messages.sync", true),
                            getCategoryIcon("messages.sync"), type);
                    mPermissionHelper.addDeniedSelection("messages.sync",
                            categorySelection);
                } else {
                    messagesSelected = true;
                    MctSelection categorySelection = null;
                    categorySelection = new MctSelection("messages.sync", getCategoryName("messages.sync", true),
                            getCategoryIcon("messages.sync"), formatBytes(mms_attachmentsCount), messagesCount,
                            mms_attachmentsCount);
                    items.put("messages.sync", categorySelection);
                }
            }

            for (TransferableCategory category : getCategories(NONE)) {
                String id = category.getName();
                MctSelection categorySelection = null;
                categorySelection = new MctSelection(id, getCategoryName(id, true), getCategoryIcon(id),
                        formatBytes(category.getSizeInBytes()), category.getCount(), category.getSizeInBytes());

                items.put(id, categorySelection);
            }

            // Every collected entry is added to the adapter, including those of size zero.
            for (MctSelection item : items.values()) {
                if (item.getSize() == 0L && !item.getId().equals("contacts.sync")
                        && !item.getId().equals("messages.sync")) {
                    item.getId().equals("calllogs.sync");
                }
                selectionAdapter.add(item);
            }
            // Sorting after all adds keeps the flat list in categoryOrder regardless of HashMap
            // iteration order.
            selectionAdapter.sort(new MCTSelectionSortComparator());
            listView.setAdapter(selectionAdapter);
            // Hands control to the subclass once the flat list is bound.
            refreshSelectionState();
        }

    }

    /**
     * Example: a limit of 100 MB becomes 100 × 1024 × 1024 = 104857600 bytes; because the field is
     * a long, the product is computed in long arithmetic.
     */
    protected void initServiceConnection() {
        transferLimit=getTransferLimitMb();
        new StringBuilder("Transfer limit is ").append(String.valueOf(transferLimit)).append(" MB");
        transferLimit=transferLimit*1024*1024;     
    }

    protected void bindViews() {

        countText = (TextView) findViewById(R.id.count_text);
        totalText = (TextView) findViewById(R.id.total_text);
        statusText = (TextView) findViewById(R.id.status_text);
        selectedText = (TextView) findViewById(R.id.selected_text);
        transferSizeText = (TextView) findViewById(R.id.transfer_size_text);
        detailText = (TextView) findViewById(R.id.detail_text);
        sizeText = (TextView) findViewById(R.id.size_text);
        summaryText = (TextView) findViewById(R.id.summary_text);

        confirmButton = (Button) findViewById(R.id.confirm_button);


        // With the options menu in use, the button stays in the layout but is hidden, shrunk to
        // one pixel high and given no click listener.
        if (optionsMenuEnabled) {
            // The options menu takes the place of the button
            confirmButton.setVisibility(View.INVISIBLE);
            confirmButton.setHeight(1);
        } else {
            // Otherwise the button is the confirm path, sharing onConfirmSelection with the menu.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onConfirmSelection();
                }
            });
        }

        transferSpinner = (TransferContentSpinner) findViewById(R.id.transfer_spinner);
        transferSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            final View view, int position, long id) {
                        // Spinner selections made while initialized is false are ignored.
                        if (initialized) {
                            // Shows the loading dialog only when progressDialog is null, and
                            // remembers that, so only a dialog opened here gets dismissed.
                            final boolean showProgress = progressDialog == null;
                            if (showProgress) {
                                showProgressDialog(R.string.mct_loading_categories);
                            }
                            // The worker thread does no work of its own and posts straight back to
                            // the UI thread, where the view changes must happen.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (showProgress) {
                                                dismissProgressDialog();
                                            }
                                            // Only flat mode rebinds its adapter and refreshes; in
                                            // grouped mode this callback only handles the progress
                                            // dialog.
                                            if (!getResources().getBoolean(R.bool.mct_grouped_selection)) {
                                                for (TransferableCategory category : getCategories(NONE)) {
                                                    category.getName();
                                                }
                                                listView.setAdapter(selectionAdapter);
                                                refreshSelectionState();
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        listView = (ListView) findViewById(R.id.content_list);
        // The activity itself handles row taps; onItemClick ignores rows that are not group
        // entries.
        listView.setOnItemClickListener((android.widget.AdapterView.OnItemClickListener) this);

        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        boolean result = false;
        // Returning false while the flag is off keeps the options menu from being shown.
        if (optionsMenuEnabled) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.mct_select_content, menu1);
            result = super.onCreateOptionsMenu(menu1);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu1) {
        // When the menu has no done item it is shown as is; otherwise it is shown only while
        // confirming is allowed, with the item enabled to match.
        boolean result = true;
        MenuItem doneBtn = menu1.findItem(R.id.menu_done);
        if (doneBtn != null) {
            doneBtn.setEnabled(confirmEnabled);
            result = confirmEnabled;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The item is not checked by id; any menu selection confirms while the menu is enabled.
        if (optionsMenuEnabled) {
            result = true;
            onConfirmSelection();
        }
        return result;
    }

    /**
     * Fixed tag string returned as the logger object.
     */
    @Override
    protected final Object getLogger() {
        return "MCT_SelectContent";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case WARNING_REQUEST_CODE:
                // Accepting the warning confirms again; warningShown is already true, so this time
                // onTransferRequested runs. Any other result leaves the selection as it is, and
                // the warning will not show again.
                if (resultCode == Activity.RESULT_OK) {
                    onConfirmSelection();
                }
                break;
            case ACTIVITY_REQUEST_CODE:
                // On RESULT_OK the transfer starts; other results in grouped mode refresh the
                // groups instead.
                if (resultCode == Activity.RESULT_OK) {
                  onTransferRequested();
                } else if (getResources().getBoolean(R.bool.mct_grouped_selection)) {
                    if (contentAdapter != null) {
                        // When messages are among the groups, the list is redrawn and a long toast
                        // says the messages permission is needed.
                        if (contentAdapter.findSelection("messages.sync") != null) {
                            contentAdapter.notifyDataSetChanged();
                            mToastFactory.makeToast(
                                    getString(
                                            R.string.mct_permission_needed_toast,
                                            getString(R.string.messages_label)),
                                    Toast.LENGTH_LONG).show();
                        }
                        // Relabels the groups and refreshes state whether or not messages were
                        // present.
                        updateSelections(contentAdapter
                                .getContentSelectDataList());
                    }
                }
                // The base class sees this request code only after the local handling, while
                // WARNING_REQUEST_CODE never reaches it.
                super.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing before initialization. The warning goes first only when a non-transferable
     * entry was listed, the warning has not been shown yet and no group lists contacts.sync.
     */
    private void onConfirmSelection() {
        if (initialized) {
            if (nonTransferableSelected && !warningShown && allowContactsWarning) {
                
                String title =getString(R.string.non_transferable_warning_title);
                String body =getString(R.string.non_transferable_warning_body);
                warningShown = true;
                // Title and body travel as TITLE_FULL and BODY_FULL extras; the answer returns
                // through onActivityResult under WARNING_REQUEST_CODE.
                Intent warningIntent = new Intent(getApplicationContext(),WarningResultActivity.class);
                warningIntent.putExtra("TITLE_FULL", title);
                warningIntent.putExtra("BODY_FULL", body);
                startActivityForResult(warningIntent, WARNING_REQUEST_CODE);
            } else {
                onTransferRequested();
            }
        }
    }

    /**
     * Decides whether confirming is allowed from the selected size and the size to transfer, then
     * syncs the empty view, size label, button and options menu with that decision.
     */
    @SuppressLint("NewApi")
    protected final void updateActionState(long selectedSize, long transferSize) {
        boolean result = false;
        if(getResources().getBoolean(R.bool.mct_grouped_selection)) {
            // Only the grouped branch can set result to true: it needs at least one selection and
            // a positive selected size.
            result = (contentAdapter.countAllSelections() > 0) && (selectedSize > 0 );
        }
       // Example: with a limit of 104857600 bytes, a transferSize of 120000000 turns result back
       // to false, while 90000000 keeps it true.
       if(result && transferLimit > 0 ) {
            if(transferSize > transferLimit) {
                result = false;
            }
          
        }
        
        // In grouped mode the empty view shows only when something is selected but confirming is
        // still blocked, such as a zero size or an over-limit transfer; with nothing selected it
        // stays hidden.
        if(getResources().getBoolean(R.bool.mct_grouped_selection)) {
            emptyView.setVisibility(result || contentAdapter.countAllSelections() == 0 ? View.GONE : View.VISIBLE);
        }
        else{
            // In flat mode it shows whenever confirming is not allowed.
            emptyView.setVisibility(result ? View.GONE : View.VISIBLE);
        }
        // Math.abs keeps a negative size from being formatted with a sign.
        transferSizeText.setText(formatSize(Math.abs(selectedSize)));
        confirmButton.setEnabled(result);
       
        // Invalidating only on change avoids rebuilding the menu on every size update;
        // onPrepareOptionsMenu then reads the new value.
        if (confirmEnabled != result) {  
          confirmEnabled = result;           
            invalidateOptionsMenu();
        }
    }

    /**
     * Raw Comparator that casts both arguments to MctSelection, so it only works on lists of that
     * type.
     */
    private class MCTSelectionSortComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            MctSelection holderLeft = (MctSelection) lhs;
            MctSelection holderRight = (MctSelection) rhs;
            // Ids missing from categoryOrder get index -1 and sort ahead of every listed id.
            // Example: with order contacts.sync, messages.sync, comparing contacts.sync to
            // messages.sync gives 0 - 1 = -1, so contacts comes first.
            return (categoryOrder.indexOf(holderLeft.getId()) - categoryOrder
                    .indexOf(holderRight.getId()));
        }
    }

    /**
     * Called after the grouped list is built, after a sub-selection OK and after a returned
     * activity result; names and flags are updated before the refresh, so the refresh sees the
     * current selections.
     */
    public final void updateSelections(List<NewContentSelectAdapter.ContentSelectData> data) {
        // Label each data group with its selection total
        for (NewContentSelectAdapter.ContentSelectData d1 : data) {
            d1.setName(formatBytes(d1.getSelectionTotal()));
        }

        for (NewContentSelectAdapter.ContentSelectData dat : data) {
            for (MctSelection selection : dat.getSelections()) {
                // Any group listing messages.sync clears messagesSelected, and contacts.sync
                // clears allowContactsWarning; nothing in this class sets either flag back
                // afterwards.
                if ("messages.sync".equals(selection.getId()))
                    messagesSelected = false;
                if (selection.getId().equals("contacts.sync"))
                    allowContactsWarning = false;
            }

        }

        refreshSelectionState();
    }
    
    /**
     * Supplies categories for the list; called with NONE (-1) from setupContentList and from the
     * spinner listener.
     */
    protected abstract List<TransferableCategory> getCategories(int syncType);

    /**
     * Formats the selected size shown in transferSizeText.
     */
    protected abstract String formatSize(long value);

    /**
     * Formats group totals and the sizes of the messages.sync and getCategories entries.
     */
    protected abstract String formatBytes(long value);

    /**
     * Formats the summary of each entry built from getSelectableItems.
     */
    protected abstract String formatSummary(long value);

    /**
     * Starts the transfer; reached after confirming, after accepting the warning, or on RESULT_OK
     * for ACTIVITY_REQUEST_CODE.
     */
    protected abstract void onTransferRequested();

    /**
     * Limit in megabytes; initServiceConnection converts it to bytes, and zero or less disables
     * the limit check.
     */
    protected abstract int getTransferLimitMb();

    /**
     * Called whenever the list is built or its selections change.
     */
    protected abstract void refreshSelectionState();

    /**
     * Items keyed by category id, such as sms.sync or contacts.sync; the keys drive all merging,
     * skipping and grouping in setupContentList.
     */
    protected abstract Map<String, Item> getSelectableItems();
    
    /**
     * Decides whether the contacts.sync.nonTransferrable entry appears at all.
     */
    protected abstract boolean isNonTransferableAllowed();

    /**
     * Reports the OK result of the sub-selection dialog: the list position of the group and the
     * selections the dialog ended with.
     */
    protected interface SubContentSelectionCallBack {
        public void onSelectionChanged(int pos,
                List<MctSelection> selectedList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Only the grouped adapter's items, which are ContentSelectData, open the dialog.
        Object clicked = parent.getAdapter().getItem(position);
        if (!(clicked instanceof NewContentSelectAdapter.ContentSelectData)) {
            return;
        }
        NewContentSelectAdapter.ContentSelectData cd = (NewContentSelectAdapter.ContentSelectData)clicked;
        // Builds a new MctSelection from each of the group's selections, so the dialog gets its
        // own list; the group changes only when OK replaces its selections.
        final List<MctSelection> selections = new ArrayList<MctSelection>();
        for (int i = 0; i < cd.getSelections().size(); i++ ) {
            selections.add(new MctSelection(cd.getSelections().get(i)));
        }
        showSubSelectionDialog(this, cd.getType(), position, selections, new SubContentSelectionCallBack() {

            @Override
            public final void onSelectionChanged(int pos, List<MctSelection> selectedList) {
                // pos is the tapped row's position and is used directly as the group index, so
                // list rows must map one to one onto contentAdapter's groups.
                NewContentSelectAdapter.ContentSelectData sData = contentAdapter
                        .getContentSelectData(pos);
                sData.setSelections(selectedList);
                // Relabels the totals first, then redraws the list so the new names show.
                updateSelections(contentAdapter.getContentSelectDataList());
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
            }

        });
    }

    /**
     * Shows a non-cancelable dialog of one group's selections and calls back only when OK is
     * pressed.
     */
    private static void showSubSelectionDialog(
            final Activity activity ,
            final int type,
            final int position,
            final List<MctSelection> selectedList ,
            final SubContentSelectionCallBack callBack) {
            String title = "";

            // A type other than 1 to 3 leaves the title empty.
            if (type == PERSONAL_DATA_TYPE) {
                title = activity.getString(R.string.personal_data_title);
            } else if (type == MEDIA_DATA_TYPE) {
                title = activity.getString(R.string.media_data_title);
            } else if (type == OTHER_DATA_TYPE) {
                title = activity.getString(R.string.other_data_title);
            }

        final AlertDialog dialog;
        // An empty group shows a short toast naming the group instead of a dialog, and the
        // callback never runs.
        if(selectedList.isEmpty()) {
            Toast.makeText(activity, "No sub data classes for " + title, Toast.LENGTH_SHORT).show();
        } else {
            LayoutInflater factory = LayoutInflater.from(activity);
            View view = null;

            view = factory.inflate(R.layout.sub_selection_dialog, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            ListView dialogListView = (ListView) view.findViewById(R.id.sub_selection_list);
            DialogButtons dialogButtons = (DialogButtons) view.findViewById(R.id.dialog_buttons);
            DialogTitle dialogTitle = (DialogTitle) view.findViewById(R.id.dialog_title);

            dialogTitle.setTitle(title);

            // Both buttons get null listeners here; the real listeners are set below, once the
            // dialog exists for them to dismiss.
            dialogButtons.setPositiveButton(activity.getString(R.string.dialog_ok), null);
            dialogButtons.setNegativeButton(activity.getString(R.string.dialog_cancel), null);

            final NewContentSubSelectionAdapter adapter = new NewContentSubSelectionAdapter(activity);
            List<MctSelection> listData = new ArrayList<MctSelection>();
            for (MctSelection d : selectedList) {
                listData.add(d);
            }
            dialogListView.setAdapter(adapter);

            // Fills the adapter with the group's selections.
            adapter.updateSelections(selectedList);

            builder.setView(view);
            dialog = builder.create();
            // Back presses and outside taps do nothing, so only OK or Cancel close the dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialogButtons.setOnPositiveClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    dialog.dismiss();
                    if (null != callBack) {
                        // Dismisses first, then reports the adapter's current selections for the
                        // group at position.
                        callBack.onSelectionChanged(position, adapter.getSelections());
                    }

                }
            });

            dialogButtons.setOnNegativeClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    // Cancel closes without a callback, leaving the group as it was.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Sums the selection totals of every group in grouped mode; in flat mode it returns -1 without
     * reading any adapter.
     */
    protected final long getSelectedSize() {
        long result = -1;
        if(getResources().getBoolean(R.bool.mct_grouped_selection)) {
            result = 0;
            for(NewContentSelectAdapter.ContentSelectData d : contentAdapter.getContentSelectDataList() ) {
                result += d.getSelectionTotal();
            }

        }
        return result;

    }

   
}
