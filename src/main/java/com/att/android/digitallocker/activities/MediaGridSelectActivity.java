package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.adapters.SectionedSimpleCursorAdapter;
import com.att.android.digitallocker.bsca.cursor.BscaCursorHelper;
import com.att.android.digitallocker.bsca.cursor.MediaListCursorHelper;
import com.att.android.digitallocker.viewmodifiers.ViewModifier;
import com.att.android.digitallocker.viewmodifiers.WhiteIndexedCheckBoxItemViewModifier;
import com.att.eds.digitallocker.bsca.model.Media;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * MediaGridSelectActivity class - Presents users with a grid of media to choose
 *  from to add to an album.
 * Users select as many elements as they wish and when complete, press 'Add 
 * Selected'. The selected and removed media ids are returned to the calling
 * activity.
 */
public class MediaGridSelectActivity extends BaseGridSelectActivity
{
	private static final String TAG = "DigitalLocker.MediaGridSelectActivity";


    private View.OnClickListener mAddItemsOnClickListener;

    /**
     * Creates activity for the media grid view.
     * 
     * @param savedInstanceState
     *            Java object.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        initButtonListeners();
        updateSelectedItemsTitle();
    }

    /**
     * Initializes button listeners.
     */
    private void initButtonListeners()
    {
        final Intent callingIntent = getIntent();

        mAddItemsOnClickListener = new View.OnClickListener() 
        {
			@Override
			public void onClick(View paramView) 
			{
				//remove any items that were already present in the album that were clicked from consideration as we cant remove them.
				mSelectedMediaIds.removeAll(mContainedMediaIds);
				
				// The sets are copied into ArrayLists because putStringArrayListExtra requires
				// ArrayList.
				ArrayList<String> selectedMediaIdArrList = new ArrayList<String>( Arrays.asList( mSelectedMediaIds.toArray( new String[0] ) ) );
				ArrayList<String> removedMediaIdArrList = new ArrayList<String>( Arrays.asList( mRemovedMediaIds.toArray( new String[0] ) ) );
				// The calling intent itself is returned as the result data, carrying both id
				// lists.
				callingIntent.putStringArrayListExtra("selectedIds", selectedMediaIdArrList);
				callingIntent.putStringArrayListExtra("removedIds", removedMediaIdArrList);
				
				// set calling activity result to user's choices and finish
				MediaGridSelectActivity.this.setResult( Activity.RESULT_OK, callingIntent );
				MediaGridSelectActivity.this.finish();
			}
        	
        };
        
        
        // The left button is hidden, though updateSelectedItemsTitle still sets its text and
        // clickability.
        mLeftButtonIcon.setVisibility( View.GONE);
        mLeftButton.setVisibility( View.GONE);
        
        mRightButton.setOnClickListener( mAddItemsOnClickListener );
        mRightButtonIcon.setOnClickListener( mAddItemsOnClickListener );
        
        // The icon is hidden but keeps its click listener.
        mRightButtonIcon.setVisibility( View.GONE);

    }

	/**
	 * Handles a click on an item in the grid and updates the selected items
	 * title.
	 * 
	 * @param parent
	 *            -- the AdapterView for the grid.
	 * @param v
	 *            -- the View for the item that was clicked.
	 * @param position
	 *            -- the adapter index for the item to reference in the database
	 *            cursor.
	 * @param id
	 *            -- the id for the item as stored in the database (not a
	 *            product id).
	 * @param listAdapterIndex
	 *            -- the index of the list adapter.
	 */
    @Override
	protected void handleItemClick(AdapterView<?> parent, View v, int position, long id, int listAdapterIndex) 
	{
		super.handleItemClick(parent, v, position, id, listAdapterIndex);
		updateSelectedItemsTitle();
	
	}
    
    /**
     * Updates Number of Items Selected title based on the mSelectedMediaIds set
     */
    private void updateSelectedItemsTitle()
    {
    	boolean isListEmpty;

    	// Contained ids are also in the selected set, so they are subtracted. Example: 3 already
    	// in the album plus 2 new picks gives 5 + 0 - 3 = 2.
    	int countOfItemsToAdd = mSelectedMediaIds.size() + mRemovedMediaIds.size() - mContainedMediaIds.size();
        String t = String.format(getResources().getString(R.string.add_selected), countOfItemsToAdd);
        mRightButton.setText(t);
        
        // The button is enabled when there is something to add or something to remove.
        boolean areItemsSelected = countOfItemsToAdd > 0 || mRemovedMediaIds.size() > 0;
        
        mRightButton.setClickable( areItemsSelected );
        
    	
    	isListEmpty = (mItemCount == 0);
    	
    	mLeftButton.setText(R.string.add_all_to_album);
    	mLeftButton.setClickable(!isListEmpty);

    }
    
	/**
	 * Retrieves the number of cached items for an 'all' grouping for the grid
	 * adapters.
	 */
	@Override
	protected int getCachedItemsCount()
	{
		// A null argument is passed to read the cached contents. A null list counts as 0.
		List<Media> mediaList = mApplication.getCustomer().getCachedAlbumContents(null);
		return mediaList  != null ? mediaList .size() : 0;
	}

	/**
	 * Retrieves the BscaCursorHelper to use for an 'all' grouping as item counts
	 * and item ids.
	 */
	@Override
	protected BscaCursorHelper getCursorHelper()
	{
		// The helper is created once and reused.
		if (mCursorHelper == null)
		{
			mCursorHelper = new MediaListCursorHelper( this, null, 
					createOnCursorRequery(), null, mApplication);
		}
		return mCursorHelper;
	}
    
	protected void updateCheckedLists()
	{
		for (CursorAdapter gca : mGridAdapters)
		{
			// The contained-id set is rebuilt for every adapter from the full cached media list.
			List<Media> list = mApplication.getCustomer().getCachedAllMedia();
			
			// collect the ids of media already contained in the album
			HashSet<String> checkedImgsServerId = new HashSet<String>();
			for ( Media i : list)
			{
				// With no mGroupId, no media counts as already in the album.
				if ( mGroupId != null && null != i.getCollections() && i.getCollections().contains(mApplication.getCustomer().getAlbum(mGroupId)) ) 
				{
						checkedImgsServerId.add(i.getId());
				}
			}
			
			if ( gca instanceof SectionedSimpleCursorAdapter )
			{
				ViewModifier vm = ((SectionedSimpleCursorAdapter)gca).getViewModifier();
				if (vm instanceof WhiteIndexedCheckBoxItemViewModifier){ 
					((WhiteIndexedCheckBoxItemViewModifier)vm).setSelectedIds(checkedImgsServerId);
					// Contained ids start checked and are recorded in both sets, which the count
					// in updateSelectedItemsTitle relies on.
					mSelectedMediaIds.addAll(checkedImgsServerId);
					mContainedMediaIds.addAll(checkedImgsServerId);
				}
				
				
			}
			
		}
	
	}

}
