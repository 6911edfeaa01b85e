/*
 * Shows a dialog-style screen with a list of icon items, taken from a serializable list in the
 * launching intent. The title comes from the "name" extra. Any click on the dialog buttons closes
 * the screen.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.filedetails;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.gui.description.dto.IconItem;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.FileDetailsListAdapter;
import com.bridato.syncdrive.android.ui.adapters.FileDetailsListAdapterFactory;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractActivity;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class DetailsActivity extends AbstractActivity implements View.OnClickListener {

    protected int mode;

    protected FileDetailsListAdapter adapter;
    
    @Inject
    FileDetailsListAdapterFactory mFileDetailsListAdapterFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras; mode is read from "MODE" and kept for
        // subclasses, since this class does not use it.
        mode = getIntent().getExtras().getInt("MODE");

        this.setContentView(R.layout.bd);
        String dialogTitle = getIntent().getStringExtra("name");
        DialogTitle title = (DialogTitle) findViewById(R.id.oh);
        title.setTitle(dialogTitle);

        ListView listView = (ListView) findViewById(R.id.fl);

        List<IconItem> iconItems = loadIconItems();
        // The injected factory must be set before onCreate reaches this line.
        adapter = mFileDetailsListAdapterFactory.create(iconItems);

        listView.setAdapter(adapter);
        DialogButtons buttons = (DialogButtons) findViewById(R.id.bW);
        buttons.setOnButtonClickListener(this);

    }

    /**
     * Loads the IconItems to be used by the FileDetailsListAdapter
     * 
     */
    private List<IconItem> loadIconItems() {
        List<IconItem> list = new ArrayList<IconItem>();
        try {
            // If the extra is not a List, the ClassCastException is caught and an empty list is
            // returned. Copying into a new list means the caller always gets a list of its own.
            List<IconItem> objList = (List<IconItem>) getIntent().getSerializableExtra("serializable_list_of_icon_items");
            list.addAll(objList);
        } catch (ClassCastException exception) {
            // invalid list
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        // Every button on the dialog closes the screen; the clicked view is not checked.
        this.finish();
    }
}
