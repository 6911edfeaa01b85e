/*
 * Lets the user edit a contact's detail rows as a scrolling list of label and field pairs, and
 * writes back only the ones that changed. onCreate builds the container and passes it to
 * setContentView, which runs initView through NabBaseActivity. initView fills one field per row,
 * and the Save item runs save before closing.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.bridato.syncdrive.android.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the phones, e-mails and other one-value details of a backed-up contact (extra
 * "shared_contact_guid"). Changed rows are written to the cloud contacts data marked dirty, so the
 * next contacts sync sends them; the result is RESULT_OK when something was saved.
 */
public class EditContactCardActivity extends NabBaseActivity {

    private LinearLayout mFields;
    private List<String[]> mRows = new ArrayList<String[]>();
    private final List<EditText> mEdits = new ArrayList<EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ScrollView scroll = new ScrollView(this);
        // Created before setContentView below, because that call runs initView, which adds the
        // fields to this layout.
        mFields = new LinearLayout(this);
        mFields.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mFields);
        setContentView(scroll);
    }

    @Override
    public void initView() {
        // Each row is read as [0] the data row _id used by save, [1] the kind shown as the label,
        // and [2] the current value.
        mRows = ContactCardActivity.loadRows(getContentResolver(), getIntent().getStringExtra(ContactCardActivity.EXTRA_GUID));
        for (String[] row : mRows) {
            // The name row is only shown as the title, so it gets no field and is never saved.
            if ("name".equals(row[1])) {
                setActionBarTitle(row[2]);
                continue;
            }
            TextView label = new TextView(this);
            label.setText(row[1]);
            EditText edit = new EditText(this);
            edit.setText(row[2]);
            // The tag carries the row, so save can compare the field against its loaded value and
            // update by its _id.
            edit.setTag(row);
            mFields.addView(label);
            mFields.addView(edit);
            mEdits.add(edit);
        }
    }

    /** Writes the changed values; returns how many rows changed. */
    int save() {
        // A field counts as changed when its trimmed text differs from the loaded value; for
        // example, "555 01" edited to " 555 01 " is not written.
        int changed = 0;
        for (EditText edit : mEdits) {
            String[] row = (String[]) edit.getTag();
            String value = edit.getText().toString().trim();
            if (!value.equals(row[2])) {
                ContentValues values = new ContentValues();
                values.put("data1", value);
                values.put("dirty", 1);
                // update returns the number of rows matched by _id, so changed counts rows
                // written, not fields touched.
                changed += getContentResolver().update(ContactsCloud.Data.CONTENT_URI, values, "_id=?", new String[] {row[0]});
            }
        }
        return changed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.contact_card_save, Menu.NONE, R.string.contact_card_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.contact_card_save) {
            // RESULT_OK only when save wrote at least one row; an unchanged form closes with
            // RESULT_CANCELED.
            setResult(save() > 0 ? RESULT_OK : RESULT_CANCELED);
            finish();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Up leaves without saving and sets no result.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
