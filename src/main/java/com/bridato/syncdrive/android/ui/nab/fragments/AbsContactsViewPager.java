package com.bridato.syncdrive.android.ui.nab.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bridato.syncdrive.android.ui.R;

/**
 * The page of the contacts screen chosen in its navigation: holds the contact list (CONTACTS,
 * FAVORITES) or the group list (GROUPS) named by "adapter_type", with the same arguments.
 */
public class AbsContactsViewPager extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(getActivity());
        content.setId(R.id.mh);
        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.mh) == null) {
            Bundle args = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
            Fragment list = "GROUPS".equals(args.getString("adapter_type"))
                    ? new GroupListFragmentCursor() : new ContactListFragmentCursor();
            list.setArguments(args);
            getChildFragmentManager().beginTransaction().replace(R.id.mh, list).commit();
        }
    }
}
