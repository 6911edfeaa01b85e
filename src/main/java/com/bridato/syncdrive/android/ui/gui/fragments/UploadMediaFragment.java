/*
 * Offers a list of upload sources (gallery, music and documents), showing each only when the API
 * configuration enables it, and opens the matching picker screen when one is tapped. onCreateView
 * gives the enabled sources consecutive indices and builds the list rows from them, with this
 * fragment as click listener. A tap first asks the permission notifier whether storage access is
 * available. If not, it opens a permission screen. If so, it passes the position to openItem,
 * which copies the upload path, repository key and application id into extras and starts the
 * music, grid or list activity. The gallery index and both icon arrays are static, so all
 * instances share the layout computed last.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.IconItem;
import com.bridato.syncdrive.android.model.permission.IPermissionNotification;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.IconControlAdapter;
import com.bridato.syncdrive.android.ui.adapters.IconControlAdapterFactory;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;
import com.bridato.syncdrive.android.ui.music.MusicManager;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionDialogActivity;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

import java.io.Serializable;
import java.util.ArrayList;

import javax.inject.Inject;

public class UploadMediaFragment extends AbstractBaseFragment implements AdapterView.OnItemClickListener, Constants {

    /**
     * Source index for each list row, rebuilt in every onCreateView; being static, it is shared by
     * all instances.
     */
    private static Integer[] iconIds;

    /**
     * Drawable id for each row, kept parallel to iconIds by position.
     */
    private static Integer[] iconDrawableIds;

    /**
     * 0 when gallery upload is enabled and -1 otherwise; static, unlike musicIndex and
     * documentIndex.
     */
    private static int galleryIndex = 0;
    @Inject
    ApiConfigManager mApiConfigManager;
    @Inject
    IPermissionNotification mIPermissionNotification;

    /**
     * Row index of each source, or -1 when that source is hidden; the final values are set in
     * onCreateView.
     */
    private int musicIndex = -1;
    private int documentIndex;
    /**
     * Last gallery or document index opened, read by openPendingType; it starts at 0.
     */
    private int selectedType;

    private boolean useDialogTheme;
    private String uploadPath;
    @Inject
    MusicManager mMusicManager;
    protected IconControlAdapter iconAdapter;

    @Inject
    IconControlAdapterFactory mIconControlAdapterFactory;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing upload path stays null and is forwarded as null in openItem's extras.
            useDialogTheme = getArguments().getBoolean("use_dialog_theme", false);
            uploadPath = getArguments().getString("upload_path");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if (container != null) {
            view = inflater.inflate(R.layout.dX, null);
            ListView listView = (ListView) view.findViewById(R.id.hW);

            ArrayList<Integer> idList = new ArrayList<Integer>();
            ArrayList<Integer> drawableList = new ArrayList<Integer>();

            boolean canShowMusic = true;
            boolean canShowDocument = true;
            // Enabled sources get consecutive indices in the fixed order gallery, music, document,
            // so each index equals its list position. A disabled source first copies the previous
            // index and is set to -1 further down. Example: gallery on, music off and documents on
            // gives gallery 0, music 0 and then -1, document 1, and rows [0, 1].
            if (mApiConfigManager.isGalleryUploadEnabled()) {
                galleryIndex = 0;
                idList.add(galleryIndex);
                drawableList.add(R.drawable.cB);
            } else {
                galleryIndex = -1;
            }
            if (canShowMusic && mApiConfigManager.isMusicUploadEnabled()) {
                musicIndex = galleryIndex + 1;
                idList.add(musicIndex);
                drawableList.add(R.drawable.cA);
            } else {
                musicIndex = galleryIndex;
                canShowMusic = false;
            }
            if (canShowDocument && mApiConfigManager.isDocumentUploadEnabled()) {
                documentIndex = musicIndex + 1;
                idList.add(documentIndex);
                drawableList.add(R.drawable.cz);
            } else {
                documentIndex = musicIndex;
                canShowDocument = false;
            }
            // This is done only after all three steps because the music and document steps each
            // need the previous index still set, even when that source is hidden.
            documentIndex = canShowDocument ? documentIndex : -1;
            musicIndex = canShowMusic ? musicIndex : -1;

            // Overwritten whenever any instance builds its view.
            iconIds = idList.toArray(new Integer[0]);
            iconDrawableIds = drawableList.toArray(new Integer[0]);

            final ArrayList<IconItem> items = buildIconItems();
            iconAdapter = mIconControlAdapterFactory.create(items);
            listView.setAdapter(iconAdapter);
            listView.setOnItemClickListener(this);
            listView.setSelector(R.drawable.k);

            ImageButton cancelImageButton = (ImageButton) view.findViewById(R.id.cF);
            if (cancelImageButton != null) {
                cancelImageButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes this fragment at once; it is wired only when the layout has a
                        // cancel button.
                        getFragmentManager().popBackStackImmediate();
                    }
                });
            }
        }
        return view;
    }

    /**
     * Titles come from a three-entry resource array, with gallery at 0, music at 1 and document at
     * 2, chosen by source index. Icons are taken by row position from iconDrawableIds. Hidden
     * sources hold -1 and no row id is negative, so each row matches exactly one source.
     */
    private ArrayList<IconItem> buildIconItems() {
        ArrayList<IconItem> items = new ArrayList<IconItem>(iconIds.length);
        int loopIndex = 0;
        IconItem item = null;
        Resources resources = getResources();
        CharSequence[] names = resources.getTextArray(R.array.W);
        for (int id : iconIds) {
            CharSequence name = null;
            if (id == documentIndex) {
                name = names[2];
            } else if (id == musicIndex) {
                name = names[1];
            } else if (id == galleryIndex) {
                name = names[0];
            }

            item = new IconItem((String) name);
            item.setId(id);
            item.setIcon(resources.getDrawable(iconDrawableIds[loopIndex]));
            items.add(item);
            loopIndex++;
        }
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentActivity activity = getActivity();
        // A tap that arrives after the fragment is detached is ignored.
        if (null != activity) {
            String[] permissions = PermissionConstant.STORAGE_PERMISSIONS;
            // When canNotify returns false, the tap only opens the permission screen with the
            // storage permissions; this method does not open the chosen row afterwards.
            boolean openItem = mIPermissionNotification.canNotify(activity);
            if (!openItem) {
                Intent intent = new Intent(getActivity(), PermissionDialogActivity.class);
                intent.putExtra("requested_permissions", permissions);
                startActivity(intent);
            } else {
                openItem(position);
            }
        }
    }

    /**
     * Returns true when position matched a source and a screen was started, and false for any
     * other position; openPendingType uses that false to fall back to the gallery.
     */
    private boolean openItem(int position) {
        Bundle extras = new Bundle();
        extras.putInt("MODE", 2);
        extras.putString("name", ((IconItem) iconAdapter.getItem(position)).getTitle());
        extras.putString("upload_path", uploadPath);
        // The repository key and application id are copied from the host activity's intent only
        // when it has extras; their keys come from string resources.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            IPDRepositoryKey pdRepositoryKey = (IPDRepositoryKey) bundle.getSerializable(getActivity().getString(
                    R.string.hN));
            String applicationId = (String) bundle.get(getActivity().getString(R.string.hO));
            extras.putSerializable(getActivity().getString(R.string.hN), (Serializable) pdRepositoryKey);
            extras.putString(getActivity().getString(R.string.hO), applicationId);
        }
        // Music is the only choice that does not update selectedType.
        if (position == musicIndex) {
            Intent musicIntent = new Intent(getActivity(), mMusicManager.getMusicActivityClass());
            musicIntent.putExtras(extras);
            startActivity(musicIntent);
        } else if (position == galleryIndex) {
            selectedType = galleryIndex;
            extras.putString("adapter_type", "GALLERY");
            extras.putString("collection_name", "");
            Intent gridIntent = new Intent(getActivity(), GridActivity.class);
            gridIntent.putExtras(extras);
            // indicate actionbar without spinner
            gridIntent.putExtra("is_action_bar_without_spinner", true);
            startActivity(gridIntent);
        } else if (position == documentIndex) {
            selectedType = documentIndex;
            extras.putString("adapter_type", "DOCUMENT");
            extras.putString("collection_name", getString(R.string.kj));
            extras.putInt("MODE", 2);
            // Tablet layouts also ask the list screen to show its header view.
            if (showTabletUI()) {
                extras.putBoolean("show_header_view", true);
            }
            Intent listIntent = new Intent(getActivity(), ListActivity.class);
            listIntent.putExtras(extras);
            startActivity(listIntent);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reopens the last gallery or document choice. selectedType starts at 0, and when it matches
     * nothing or the music entry the gallery is opened, which does nothing if the gallery is disabled.
     */
    public final void openPendingType() {
        // Short-circuit: when selectedType equals musicIndex, openItem is never called for it.
        // Example: with gallery 0, document 1 and selectedType 1, the documents open, openItem
        // returns true, and the gallery is not opened as well.
        if ((selectedType == musicIndex || !openItem(selectedType)) && galleryIndex != -1) {
            openItem(galleryIndex);
        }
    }
}
