/*
 * Builds the about screen as a plain four-row list whose rows line up by position with the PAGES
 * array. Row 0 shows the app version text and opens nothing. Rows 1 to 3 start the activity class
 * stored at the same index. The up button in the action bar finishes the screen.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.nab.util.UpdateCheckUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;

/**
 * About content transfer: the app version, then the legal notice, privacy policy and terms of
 * service pages, each opened by its row.
 */
public class MctAboutActivity extends ContentTransferBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Indexed by list position, so its order and length must match the four strings given to the
     * adapter. The null at index 0 is the version row, which has no page.
     */
    static final Class<?>[] PAGES = {null, MctLegalNotice.class, MctPrivacy.class, MctTermsOfService.class};

    @Override
    protected final Object getLogger() {
        return MctAboutActivity.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setActionBarTitle(R.string.mct_about_title);
        ListView list = new ListView(this);
        // The version string is formatted into its resource, using the version that
        // UpdateCheckUtils reads with this activity's log.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {
                getString(R.string.mct_about_version, UpdateCheckUtils.getAppVersion(this, mLog)),
                getString(R.string.legal_notice_title), getString(R.string.mct_privacy_title),
                getString(R.string.mct_terms_title)}));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (PAGES[position] != null) {
            startActivity(new Intent(this, PAGES[position]));
        }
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
