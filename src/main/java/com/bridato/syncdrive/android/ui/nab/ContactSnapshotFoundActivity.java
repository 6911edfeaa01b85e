package com.bridato.syncdrive.android.ui.nab;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.nab.adapters.SnapshotAdapter;
import com.bridato.syncdrive.android.ui.nab.util.DetailedHistoryItemObject;

import java.util.ArrayList;

/**
 * Shows a contacts snapshot that was found: one line per counted item, from the parallel extras
 * "snapshot_names" and "snapshot_values". OK answers RESULT_OK (use this snapshot), back or
 * cancel RESULT_CANCELED.
 */
public class ContactSnapshotFoundActivity extends NabBaseActivity implements View.OnClickListener {

    public static final String EXTRA_TITLE = "snapshot_title";
    public static final String EXTRA_NAMES = "snapshot_names";
    public static final String EXTRA_VALUES = "snapshot_values";

    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mList = new ListView(this);
        root.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(newButton(android.R.id.button2, android.R.string.cancel));
        buttons.addView(newButton(android.R.id.button1, android.R.string.ok));
        root.addView(buttons);
        setResult(RESULT_CANCELED);
        setContentView(root);
    }

    private Button newButton(int id, int text) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(this);
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    @Override
    public void initView() {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setActionBarTitle(title);
        }
        ArrayList<String> names = getIntent().getStringArrayListExtra(EXTRA_NAMES);
        ArrayList<String> values = getIntent().getStringArrayListExtra(EXTRA_VALUES);
        ArrayList<DetailedHistoryItemObject> items = new ArrayList<DetailedHistoryItemObject>();
        for (int i = 0; names != null && values != null && i < Math.min(names.size(), values.size()); i++) {
            items.add(new DetailedHistoryItemObject(names.get(i), values.get(i)));
        }
        mList.setAdapter(new SnapshotAdapter(this, items));
    }

    @Override
    public void onClick(View v) {
        setResult(v.getId() == android.R.id.button1 ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
