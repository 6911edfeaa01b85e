/*
 * Base screen for renaming a group collection. Subclasses supply the save call, header text,
 * thumbnail and collection kind. onCreate reads the groupId and groupTitle extras, binds the
 * views, wires the buttons and then asks the subclass for the thumbnail. Done trims the input,
 * rejects an empty name and simply finishes when the name is unchanged. Otherwise it encodes the
 * name, checks it for duplicates against the Customer and then calls saveDetails. The adapter from
 * initBscaAdapter ends the screen with RESULT_RENAME and the new title once an update action
 * completes.
 */
package com.att.android.digitallocker.activities.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.DLBaseActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.FilenameEncoder;
import com.att.android.digitallocker.utils.GroupUtil;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.files.UpdateFolder;
import com.att.eds.digitallocker.bsca.actions.media.UpdateAlbum;
import com.att.eds.digitallocker.bsca.actions.music.UpdatePlaylist;

public abstract class EditGroupDetailsActivity extends DLBaseActivity {

    /**
     * Read from the "groupId" extra; it stays null when the intent has no extras. Subclasses send
     * it as the id of the group being updated.
     */
    protected String mGroupId;
    
    private String mGroupTitle;
    private TextView mGroupName;
    private EditText mTitleText;
    private Button mDoneButton;
    private Button mCancelButton;
    private TextView mGroupTitleHeader;
    protected ImageView mThumbnail;
    
    public final static String NEW_TITLE = "NEW_NAME";

	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_group_details);
    
    	// Get the extras for the group edited by this activity
    	Bundle bundle = getIntent().getExtras();
    	
    	// Without extras, both mGroupId and mGroupTitle stay null.
    	if (bundle != null) {
    		mGroupId = bundle.getString("groupId");
    		mGroupTitle = bundle.getString("groupTitle");
    	}

    	// Views must be bound first because setThumbnail writes to mThumbnail. referenceControls
    	// also calls the subclass's getGroupNameHeader.
    	referenceControls();
    	createListeners();
    	setThumbnail();
	}
	
	private void referenceControls() {
		
		mThumbnail = (ImageView) findViewById(R.id.thumbnail); 
    	mGroupName = (TextView) findViewById(R.id.group_type_label);
		mGroupName.setText(mGroupTitle);
		mGroupName.setMovementMethod(new ScrollingMovementMethod());
		
		mGroupTitleHeader = (TextView) findViewById(R.id.edit_item_title_label);
		mGroupTitleHeader.setText(getGroupNameHeader());

		mTitleText = (EditText) findViewById(R.id.edit_item_name_text);
		mTitleText.setText(mGroupTitle);

		mDoneButton = (Button) findViewById(R.id.doneButton);
		mCancelButton = (Button) findViewById(R.id.cancelButton);
	}
	
	private void createListeners() {
		mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String newTitle = mTitleText.getText().toString().trim();
            	if (newTitle == null || newTitle.length() == 0) {
            		// The string resource id doubles as the dialog id, and onCreateDialog matches
            		// on it.
            		showDialog(R.string.edit_group_title_required);
            	} else if (mGroupTitle.equals(newTitle)) {
            		// no-change
            		finish();
            	} else {
    				// The comparison with the original title above uses the unencoded text. The
    				// duplicate check and the saved name both use the encoded form.
    				newTitle =  FilenameEncoder.encodeFilenameForUCM(newTitle);
					if (GroupUtil.isDuplicateCollection(mApplication.getCustomer(), getGroupId(), newTitle)) {
						showDialog(DLConstants.DIALOG_DUPLICATE);
					} else {
	            		// The field is rewritten because the adapter listener later reads
	            		// mTitleText as the NEW_TITLE result.
	            		mTitleText.setText(newTitle);
	            		saveDetails(newTitle);
					}
            	}
            }
        });

    	mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setResult(RESULT_CANCELED);
            	finish();
            }
        });
	}

	protected BSCAAdapter initBscaAdapter() {
		BSCAAdapter bscaAdapter = new BSCAAdapter(this);
		// The listener checks only the action's type, not whether it succeeded, before finishing
		// with RESULT_RENAME.
		bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
			@Override
			public void onActionComplete(Action action) {
				if (action instanceof UpdateAlbum || 
						action instanceof UpdateFolder ||
						action instanceof UpdatePlaylist) {
					Intent data = new Intent();
					data.putExtra(NEW_TITLE, mTitleText.getText().toString());
					setResult(DLConstants.RESULT_RENAME, data);
					finish();
				}				
			}
		});
		
		return bscaAdapter;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		DigitalLockerApplication application = (DigitalLockerApplication)getApplication();
		Dialog dialog;
		switch(id) {
	
		// Ids come either from a string resource or from a DLConstants dialog code; any other id
		// goes to the superclass.
		case R.string.edit_group_title_required:
			dialog = application.createInformationDialog(this, R.string.edit_group_title_required);
			break;
		case DLConstants.DIALOG_DUPLICATE:
			dialog = createDuplicateDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	public Dialog createDuplicateDialog(Context ctx){
    	// Builds a cancelable modal information dialog whose OK button just dismisses it.
    	DialogBuilder builder = new DialogBuilder(ctx);
    	builder
    		.setMessage(Integer.valueOf(R.string.err_duplicate_name))
    		.setCancelable(true)
    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.dismiss();
    			}
    		})
    		.setType(DialogBuilder.Type.INFORMATION_MODAL);
    	return builder.create();
    }

	/**
	 * Implement in a concrete class to do the actual saving of the details.
	 * 
	 * @param newTitle
	 */
	protected abstract void saveDetails(String newTitle);
	
	/**
	 * Implement in a concrete class to return the header text.
	 */
	protected abstract int getGroupNameHeader();

	/**
	 * Implement in a concrete class to set the actual thumbnail image.
	 */
	protected abstract void setThumbnail();

	/**
	 * Collection kind code used by GroupUtil.isDuplicateCollection; the album subclass returns 1
	 * and the folder subclass returns 3.
	 */
	protected abstract int getGroupId();
	
}
