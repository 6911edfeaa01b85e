/*
 * List fragment that shows the restore folders passed in its arguments and reports a tapped folder
 * to the host activity. onCreate reads the visibility and the parcelable folder list, and
 * onCreateView inflates the layout and wires the done button. onActivityCreated turns each folder
 * into a name/info map shown by a SimpleAdapter. onListItemClick maps the tapped position back to
 * the folder list, which only works because both lists keep the same order. The done button
 * finishes the host activity.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils;
import com.bridato.syncdrive.android.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestoreFolderFragment extends AbstractBaseListFragment
        implements Button.OnClickListener {

    private ListView listView;
    private int visibility = View.VISIBLE;
    private Button doneButton;
    /**
     * Filled from arguments in onCreate and read both when building the adapter and when resolving
     * a tapped row.
     */
    private ArrayList<RestoreUtils.MobileFolder> folders;

    public RestoreFolderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            this.visibility = arguments.getInt("fragment_visibility", View.VISIBLE);
            // The list is read under the key "folders"; onActivityCreated depends on it having
            // been set here.
            this.folders = arguments.getParcelableArrayList("folders");
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vg = null;
        if (container != null) {
            vg = inflater.inflate(R.layout.restore_folder_list, null);

            listView = (ListView) vg.findViewById(android.R.id.list);
            // Applies the visibility taken from the arguments, VISIBLE by default.
            vg.setVisibility(visibility);

            doneButton = (Button) vg.findViewById(R.id.restore_folder_done);
            doneButton.setOnClickListener(this);
        }
        return vg;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayList<RestoreUtils.MobileFolder> folderList = this.folders;

        List<Map<String, String>> folders = new ArrayList<>();
        // Each map goes in at the same index as its folder, so list position i shows folder i.
        for (int i = 0, mapSize = folderList.size() ; i < mapSize ; i++) {
            RestoreUtils.MobileFolder category = folderList.get(i);
            Map<String,String> map = new HashMap<String, String>();
            map.put("name", category.getName());
            map.put("info", category.getInfo());
            folders.add(map);
        }
        // The "name" value fills text1 and the "info" value fills text2 in each
        // restore_folder_item row.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), folders,
                R.layout.restore_folder_item,
                new String[] {"name","info"},
                new int[] {android.R.id.text1,
                        android.R.id.text2});

        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Positions outside the folder list are ignored.
        if (position >= 0 && position < folders.size()) {
            RestoreUtils.MobileFolder folder = folders.get(position);
            FragmentActivity activity = getActivity();
            // If the host activity does not implement the listener, the tap does nothing beyond
            // the base handling.
            if (activity instanceof RestoreFolderFragment.RestoreFolderSelectionListener) {
                ((RestoreFolderFragment.RestoreFolderSelectionListener)activity).onFolderSelected(folder);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.restore_folder_done) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /** The host activity hears which folder was tapped. */
    public interface RestoreFolderSelectionListener {
        /**
         * Receives the folder at the tapped row's position.
         */
        void onFolderSelected(RestoreUtils.MobileFolder folder);
    }
}
