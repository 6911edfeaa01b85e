package com.bridato.syncdrive.android.ui.nab;

import android.view.View;

import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;

/**
 * Base of the contacts (NAB) screens: once the screen has its layout, initView binds the views.
 */
public abstract class NabBaseActivity extends BaseActivity {

    /** Finds and sets up the views of the layout just set. */
    public abstract void initView();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initView();
    }
}
