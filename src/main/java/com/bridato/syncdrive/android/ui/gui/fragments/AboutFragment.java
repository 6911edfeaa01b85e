/*
 * Builds the About screen as a list of up to three rows. Row 101 (terms) and row 102 (privacy
 * policy) appear only when ApiConfigManager returns a non-empty URL for them, and row 103 is
 * always present. If row 103 is the only row, its title becomes the action bar title and a single
 * layout is shown instead of a list. A click puts the row title under "name", and for URL rows the
 * URL under WebViewFragment.ARG_URL. The bundle goes to the host activity's replaceFragment.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.nab.adapters.SettingsAdapter;
import com.bridato.syncdrive.android.ui.nab.model.SettingsRow;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;

import java.util.ArrayList;

import javax.inject.Inject;

public class AboutFragment extends AbstractBaseFragment implements AdapterView.OnItemClickListener
{

    protected SettingsAdapter adapter;

    @Inject
    protected AuthenticationStorage mAuthenticationStorage;

    @Inject
    PreferencesEndPoint mPreferenceEndPoint;

    @Inject
    NabManager mNabManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a container the fragment provides no view and returns null.
        if (container != null)
        {

            ArrayList<SettingsRow> rowsList = new ArrayList<>();

            if (!TextUtils.isEmpty(mApiConfigManager.getTandcUrl()))
            {
                rowsList.add(new SettingsRow(101, getString(R.string.up)));
            }

            if (!TextUtils.isEmpty(mApiConfigManager.getPrivacyPolicyUrl()))
            {
                rowsList.add(new SettingsRow(102, getString(R.string.pt)));
            }
            rowsList.add(new SettingsRow(103, getString(R.string.av)));

            // Only row 103 is always added, so size 1 means both URLs are empty; with just a
            // privacy URL, for example, there are two rows and the list branch runs.
            if (rowsList.size() == 1)
            {
                SettingsRow settingsRow = rowsList.get(0);
                ((BaseActivity) getActivity()).setActionBarTitle(settingsRow.mTitle);
                return inflater.inflate(R.layout.n, null);
            } else
            {
                SettingsRow[] rows = new SettingsRow[rowsList.size()];
                rowsList.toArray(rows);
                // The adapter is kept in a field because onItemClick reads rows back from it by
                // position.
                adapter = new SettingsAdapter(getActivity(), mLog, R.layout.b, rows, null,
                        mAuthenticationStorage, mPreferenceEndPoint, mNabManager, null);

                View view = inflater.inflate(R.layout.a, null);
                ListView listView = (ListView) view.findViewById(android.R.id.list);
                listView.setOnItemClickListener(this);
                listView.setAdapter(adapter);
                return view;
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // adapter is set only in the list branch of onCreateView, which is also the only place
        // this listener is attached.
        SettingsRow rowData = adapter.getItem(position);

        switch (rowData.mId)
        {
            case 103:
                // Row 103 passes just its title, with no URL, so the host decides what to show for
                // it.
                Bundle bundle = new Bundle();
                bundle.putString("name", rowData.mTitle);
                openFragment(bundle);
                break;
            case 102:
                openPage(rowData.mTitle, mApiConfigManager.getPrivacyPolicyUrl());
                break;
            case 101:

                openPage(rowData.mTitle, mApiConfigManager.getTandcUrl());
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();

    };

    private void openPage(String title, String url)
    {
        Bundle bundle = new Bundle();
        bundle.putString(WebViewFragment.ARG_URL, url);
        bundle.putString("name", title);
        openFragment(bundle);
    }

    private void openFragment(Bundle bundle)
    {
        FragmentActivity activity = getActivity();
        // A host that does not implement FragmentsReplaceableInterface ignores the request, so the
        // click has no effect there.
        if (activity instanceof FragmentsReplaceableInterface)
        {
            ((FragmentsReplaceableInterface) activity).replaceFragment(bundle);
        }
    }


}
