/*
 * Single-choice list dialog. Callers set the title, items, optional item ids and a selection
 * before the dialog is first shown. onCreate then builds a SelectableStringAdapter unless one was
 * supplied, checks the selected row and wires up clicks. A row click reports the choice to the
 * OnItemSelectionListener and dismisses the dialog; a dismissal without a click reports a cancel.
 * The itemSelected flag links the click handler to the dismiss listener.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.SelectableStringAdapter;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;
import com.minonia.util.Log;

import javax.inject.Inject;

public class SelectionDialog extends Dialog implements AdapterView.OnItemClickListener {
    DialogButtons buttons;
    @Inject
    ApiConfigManager mApiConfigManager;
    protected BaseAdapter adapter;
    protected SelectionDialog.OnItemSelectionListener itemSelectionListener;
    /**
     * When this is non-null, selectedIndex holds an item id rather than a row position.
     */
    protected int[] itemIds;
    protected String[] items;
    private final Log log;
    private boolean persistentSelection;
    protected int selectedIndex;
    boolean showButtons;
    protected String title;
    /**
     * Set by a click just before dismiss and cleared by the dismiss listener, so only dismissals
     * without a click count as cancels.
     */
    private boolean itemSelected;

    /**
     * Defaults: no title, no items, no selection, buttons hidden and no radio marks.
     */
    public SelectionDialog(Context context, Log log) {
        super(context, R.style.e);
        this.title = "";
        this.items = new String[0];
        this.itemIds = new int[0];
        this.selectedIndex = -1;
        this.itemSelectionListener = null;
        this.showButtons = false;
        this.persistentSelection = false;
        this.log = log;
    }

    public SelectionDialog(Context context, Log log, BaseAdapter adapter) {
        this(context, log);
        this.adapter = adapter;
    }

    /**
     * Runs once on first show, so setters called afterwards do not reach the list or the adapter.
     */
    protected void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        ((InjectedApplication) getContext().getApplicationContext()).inject(this);
        setContentView(R.layout.dc);
        ListView list = (ListView) findViewById(R.id.hK);
        if (this.adapter == null) {
            // setItems and the resource setter without ids pass null ids. The id branch therefore
            // applies only with explicit ids, or with the constructor's empty array when no setter
            // was called.
            if (this.itemIds != null) {
                this.adapter = new SelectableStringAdapter(getContext(), this.log, this.mApiConfigManager, this.items, this.itemIds, this.selectedIndex != -1);
                ((SelectableStringAdapter) this.adapter).setCheckedPosition(this.selectedIndex);
            } else {
                this.adapter = new SelectableStringAdapter(getContext(), this.log, this.mApiConfigManager, this.items, this.selectedIndex != -1);
            }
        }
        list.setAdapter(this.adapter);
        // 1 is ListView.CHOICE_MODE_SINGLE.
        list.setChoiceMode(1);
        if (this.selectedIndex != -1) {
            if (this.adapter == null || this.itemIds == null) {
                list.setItemChecked(this.selectedIndex, true);
            } else {
                // the selection holds an item id, so check the row carrying that id
                int[] ids = this.itemIds;
                // With ids {10, 20, 30} and selectedIndex 20, row 1 is checked; an id that is not
                // in the array checks nothing.
                int count = ids.length;
                int idIndex = 0;
                int i = 0;
                while (idIndex < count) {
                    if (ids[idIndex] == this.selectedIndex) {
                        list.setItemChecked(i, true);
                        break;
                    } else {
                        i++;
                        idIndex++;
                    }
                }
            }
        }
        list.setOnItemClickListener(this);
        // Closing the dialog without picking an item is a cancel.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!itemSelected && itemSelectionListener != null) {
                    itemSelectionListener.onSelectionCancelled();
                }
                // Reset so that a dialog shown again starts with no pending click.
                itemSelected = false;
            }
        });
        DialogTitle title = (DialogTitle) findViewById(R.id.oh);
        if (TextUtils.isEmpty(this.title)) {
            title.setVisibility(View.GONE);
        } else {
            title.setTitle(this.title);
        }
        this.buttons = (DialogButtons) findViewById(R.id.ce);
        // The buttons keep their layout visibility unless hideButtons(false) was called. Any
        // button only dismisses, which the dismiss listener reports as a cancel.
        if (this.showButtons) {
            this.buttons.setVisibility(View.VISIBLE);
        }
        this.buttons.setButtonsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Radio marks show only when persistent selection is on.
        if (this.adapter instanceof SelectableStringAdapter) {
            ((SelectableStringAdapter) this.adapter).setShowRadio(this.persistentSelection);
        }
    }

    /**
     * Null is ignored, keeping the earlier title.
     */
    public final void setTitleText(String text) {
        if (text != null) {
            this.title = text;
        }
    }

    public void setTitle(int titleId) {
        this.title = getContext().getString(titleId);
    }

    /**
     * selIndex is a row position when itemIds is null and an item id otherwise; -1 means no
     * selection.
     */
    public final void setItemsWithSelection(String[] items, int[] itemIds, int selIndex) {
        this.items = items;
        this.selectedIndex = selIndex;
        this.itemIds = itemIds;
    }

    /**
     * Throws for a position outside the items array.
     */
    public final String getItem(int position) {
        return this.items[position];
    }

    public final void setItems(String[] items) {
        setItemsWithSelection(items, null, -1);
    }

    public final void setItemsFromResource(int arrayResId, int selIndex) {
        setItemsWithSelection(getContext().getResources().getStringArray(arrayResId), null, selIndex);
    }

    public final void setItemsFromResourceWithSelection(int arrayResId, int[] itemIds, int selIndex) {
        setItemsWithSelection(getContext().getResources().getStringArray(arrayResId), itemIds, selIndex);
    }

    public final void setOnItemSelectionListener(SelectionDialog.OnItemSelectionListener listener) {
        this.itemSelectionListener = listener;
    }

    /**
     * The flag is set before dismiss so that the dismiss listener treats this as a selection. With
     * the string adapter, the clicked row is translated through mapPosition before it is reported.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        itemSelected = true;
        if (this.itemSelectionListener != null) {
            if (this.adapter == null || !(this.adapter instanceof SelectableStringAdapter)) {
                this.itemSelectionListener.onItemSelected(index);
            } else {
                this.itemSelectionListener.onItemSelected(((SelectableStringAdapter) this.adapter).mapPosition(index));
            }
        }
        if (this.persistentSelection && (this.adapter instanceof SelectableStringAdapter)) {
            ((SelectableStringAdapter) this.adapter).setCheckedPosition(index);
        }
        // The refresh is posted, so it runs after this click has been handled.
        view.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
        dismiss();
    }

    /**
     * Inverted: true hides the button row and false shows it the next time the dialog is created.
     */
    public final void hideButtons(boolean hidden) {
        this.showButtons = !hidden;
    }

    public final void enablePersistentSelection(boolean persistent) {
        this.persistentSelection = persistent;
    }

    public interface OnItemSelectionListener {
        void onItemSelected(int index);

        void onSelectionCancelled();
    }
}
