/*
 * Shows a prompt screen whose OK button opens MCTFactoryResetActivity, while the action bar's up
 * arrow closes this screen.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;

public class MCTSDCardPromptActivity extends ContentTransferBaseActivity {

    @Override
    protected final Object getLogger() {
        return "MCT_PromptSDcardSource";
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.aH);
        setActionBarTitle(R.string.mC);

        Button btOK = (Button) findViewById(R.id.lP);
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new factory reset screen on top, and this prompt stays on the
                // back stack.
                Intent i = new Intent(MCTSDCardPromptActivity.this, MCTFactoryResetActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home item is consumed here; every other item goes to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
