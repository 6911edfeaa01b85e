/*
 * Inflates the contact routing layout and, when the "show_history_view" argument is true, gives it
 * the default background. Without a container it returns no view.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.R;

public class ContactsFragment extends AbstractBaseFragment {

    protected boolean showHistoryView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key keeps the default of false.
            showHistoryView = getArguments().getBoolean("show_history_view", showHistoryView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        View retValue = null;
        if (container != null) {
            retValue = inf.inflate(R.layout.contact_routing, null);
            if (showHistoryView) {
                retValue.setBackgroundResource(R.drawable.default_background);
            }
        }
        return retValue;
    }

}
