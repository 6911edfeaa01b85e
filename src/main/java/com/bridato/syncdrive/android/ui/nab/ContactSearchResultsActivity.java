package com.bridato.syncdrive.android.ui.nab;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torsavio.android.sync.provider.ContactsCloud;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the backed-up contacts matching the search text (SearchManager.QUERY) by name, phone or
 * e-mail; a result opens its contact card.
 */
public class ContactSearchResultsActivity extends NabBaseActivity implements AdapterView.OnItemClickListener {

    private ListView mList;
    private final List<String> mGuids = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mList = new ListView(this);
        setContentView(mList);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initView();
    }

    @Override
    public void initView() {
        String query = getIntent().getStringExtra(SearchManager.QUERY);
        setActionBarTitle(query != null ? query : "");
        List<String> names = new ArrayList<String>();
        mGuids.clear();
        if (query != null && query.trim().length() > 0) {
            Cursor cursor = getContentResolver().query(Uri.withAppendedPath(ContactsCloud.Contacts.CONTENT_FILTER_URI,
                    Uri.encode(query.trim())), new String[] {"guid", "display_name"}, "deleted=0", null, "display_name COLLATE LOCALIZED asc");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        mGuids.add(cursor.getString(0));
                        names.add(cursor.getString(1));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        mList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, ContactCardActivity.class).putExtra(ContactCardActivity.EXTRA_GUID, mGuids.get(position)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
