package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.impl.PlaylistDefinitionManagerImpl;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

import javax.inject.Inject;

/**
 * Dialog-styled screen that asks for a name for a new album, collection or playlist, and hands the
 * outcome back to its caller through setResult.
 */
public class NewAlbumActivity extends BaseActivity implements Constants {

    @Inject
    ToastFactory mToastFactory;

    EditText albumNameField = null;
    boolean isAlbum = false;
    boolean fromAlbumPicker = false;
    String groupQueryType = null;

    final private int startItem = 1;
    final private int pageSize = 50;

    @Inject
    QueryMapper mQueryMapper;

    @Inject
    PlaylistDefinitionManagerImpl nPlaylistDefinitionManagerImpl;

    @Inject
    DialogFactory mDialogFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getExited()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // dimAmount only takes effect because FLAG_DIM_BEHIND is set just above; 0.5
            // half-darkens the screen behind the dialog.
            getWindow().getAttributes().dimAmount = 0.5f;
            setContentView(R.layout.new_album_dialog);
            String title = getIntent().getStringExtra("album_title");
            isAlbum = getIntent().getBooleanExtra("is_album", false);
            // A missing or empty album_title keeps the layout's default title.
            if (title != null && title.length() != 0) {
                DialogTitle name = (DialogTitle) findViewById(R.id.dialog_title);
                name.setTitle(title);
            }

            albumNameField = (EditText) findViewById(R.id.album_name_field);
            final DialogButtons buttons = (DialogButtons) findViewById(R.id.dialog_buttons);
            fromAlbumPicker = getIntent().getBooleanExtra("from_album_picker", false);
            String btnTitle = getString(R.string.create_button);

            // When opened from the album picker, groupQueryType stays null and the button keeps
            // the generic create label.
            if (!fromAlbumPicker) {
                groupQueryType = getIntent().getStringExtra("group_query_type");
                // Any other or absent type also keeps the generic label.
                if ("COLLECTIONS".equals(groupQueryType)) {
                    btnTitle = getString(R.string.create_collection_button);
                } else if ("PICTURE_ALBUMS".equals(groupQueryType) || "GALLERY_ALBUMS".equals(groupQueryType)) {
                    btnTitle = getString(R.string.create_album_button);
                } else if ("PLAYLISTS".equals(groupQueryType)) {
                    btnTitle = getString(R.string.create_playlist_button);
                }
            }

            buttons.setPositiveButton(btnTitle, new NewAlbumActivity$1(this));

            buttons.setNegativeButton(new NewAlbumActivity$2(this));

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always finishes this dialog, whatever the default handling returned.
            finish();
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 6, 7 and 9 end this activity whether or not the pick succeeded.
        switch (requestCode) {
            // Picker results
            case 6:
            case 7:
            case 9:
                if (resultCode == RESULT_OK) {
                    // The result carries the field's current text without trimming.
                    final String songName = albumNameField.getText().toString();
                    final Intent orig = new Intent();
                    orig.putExtra("playlist_name", songName);
                    String[] cid = data.getStringArrayExtra("repos_path");
                    orig.putExtra("repos_path", cid);
                    orig.putExtra("cover_token", data.getStringExtra("cover_token"));
                    orig.putExtra("group_query_type", groupQueryType);
                    // item_type repeats group_query_type, and both are null when opened from the
                    // album picker.
                    orig.putExtra("item_type", groupQueryType);
                    setResult(RESULT_OK, orig);
                } else {
                    // A cancelled pick sets no result and only shows a toast chosen by the request
                    // code.
                    if (requestCode == 7) {
                        mToastFactory.makeToast(getString(R.string.playlist_from_songs_not_created), Toast.LENGTH_SHORT).show();
                    } else if (requestCode == 6) {
                        mToastFactory.makeToast(getString(R.string.playlist_not_created), Toast.LENGTH_SHORT).show();
                    } else if (requestCode == 9) {
                        mToastFactory.makeToast(getString(R.string.album_not_created), Toast.LENGTH_SHORT).show();
                    }
                }
                finish();
                break;
            default:
                // Other codes go on to BaseActivity with group_query_type added to the returned
                // intent.
                data.putExtra("group_query_type", groupQueryType);
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
