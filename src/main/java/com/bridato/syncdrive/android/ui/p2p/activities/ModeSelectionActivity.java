/*
 * Lets the user choose the transfer direction: one button opens the sending welcome screen and the
 * other the receiving one. On creation it shows a battery level warning unless checkFirstRun
 * returns true. Each resume records a visit to "TransferDirectionView".
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;

public class ModeSelectionActivity extends MctAbstractStartupActivity {
    @Override
    protected final Object getLogger(){
        return "MCT_ToOrFrom";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_mode_selection);

        setActionBarTitle(R.string.mct_mode_selection_title);

        findViewById(R.id.source_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intro screen is started on top of this one, which stays in the back stack.
                startActivity(new Intent(ModeSelectionActivity.this,
                        MctSourceIntroActivity.class));
            }
        });
        findViewById(R.id.target_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ModeSelectionActivity.this,
                        MctTargetIntroActivity.class));
            }
        });
        // checkFirstRun is called on every creation, and the battery warning appears only when it
        // returns false.
        if(!checkFirstRun())
            showBatteryLevelWarning();
    }

    @Override
    protected void onResume(){
        super.onResume();
        visitScreen("TransferDirectionView");
    }
}
