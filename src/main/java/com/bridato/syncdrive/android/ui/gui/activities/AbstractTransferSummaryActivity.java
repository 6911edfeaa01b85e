package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.storage.factory.FileFactory;

import javax.inject.Inject;

/**
 * Summary screen at the end of a content transfer on the receiving side. The subclass names the
 * layout (initServiceConnection) and handles its action button; the free-space rows stay hidden
 * unless a subclass shows them.
 */
public abstract class AbstractTransferSummaryActivity extends ContentTransferBaseActivity implements View.OnClickListener {

    @Inject
    protected FileFactory mFileFactory;

    protected TextView titleView;

    protected View containerLayout;

    protected Button actionButton;

    /** The layout of this summary screen. */
    protected abstract int initServiceConnection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initServiceConnection());
        initViews();
    }

    protected void initViews() {
        titleView = (TextView) findViewById(R.id.transfer_summary_title);
        containerLayout = findViewById(R.id.transfer_summary_container);
        actionButton = (Button) findViewById(R.id.transfer_summary_action_button);
        actionButton.setOnClickListener(this);
        hide(R.id.total_content_size_label);
        hide(R.id.total_content_size_value);
    }

    private void hide(int viewId) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /** Back acts as the action button: the transfer is over, there is no screen to go back to. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClick(actionButton);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
