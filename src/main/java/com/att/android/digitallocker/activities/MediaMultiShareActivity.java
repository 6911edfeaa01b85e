/*
 * Lets the user share either the media items picked in a selection grid or a whole album, by
 * launching SelectShareMethodActivity with IDs, a preview URL, a title and a total size packed as
 * intent extras. onCreate wires two buttons once the app start and customer checks pass: the left
 * one shares the album, the right one shares the current selection, and the left one is hidden
 * when no group ID is set. Each grid tap goes through the parent's selection handling and then
 * refreshes the right button's label, clickability and icon. When the item share returns
 * RESULT_OK, this activity passes that result on and closes.
 */
package com.att.android.digitallocker.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.sharing.SelectShareMethodActivity;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.media.ListAlbumContents;
import com.att.eds.digitallocker.bsca.model.BscaObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MediaMultiShareActivity extends BaseGridSelectActivity
{
    private View.OnClickListener mShareItemsOnClickListener;
    private View.OnClickListener mShareAlbumOnClickListener;
    /**
     * Enabled and disabled icon pairs swapped in by updateSelectedItemsTitle; they are loaded only
     * in describeButtonBehavior, so that method must run first.
     */
    private Drawable        mShareAlbumEnableDrawable;
    private Drawable        mShareAlbumDisableDrawable;
    private Drawable        mShareItemEnableDrawable;
    private Drawable        mShareItemDisableDrawable;

    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // If the app did not start normally, nothing here is set up: no listeners, no button state
        // and no finish call.
        if ( mApplication.hasAppStartedNormally() )
        {
            if ( isCustomerValid() )
            {
                // describeButtonBehavior comes before updateSelectedItemsTitle because the latter
                // reads the icon drawables the former loads.
                describeButtonBehavior();
                updateSelectedItemsTitle();
            }
            else
            {
                // An invalid customer ends the activity with a session-expired notice instead of
                // building the buttons.
                finishWithSessionExpiredNotice();
            }
        }
    }

    private void describeButtonBehavior()
    {
        mShareItemsOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                startShareActivity();
            }
        };

        mShareAlbumOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                startAlbumShareActivity();
            }
        };

        // The text button and its icon share one listener, so a tap on either starts the same
        // share.
        mLeftButton.setOnClickListener( mShareAlbumOnClickListener );
        mLeftButtonIcon.setOnClickListener( mShareAlbumOnClickListener );
        
        mRightButton.setOnClickListener(mShareItemsOnClickListener );
        mRightButtonIcon.setOnClickListener( mShareItemsOnClickListener );
        
        mShareAlbumEnableDrawable  = getResources().getDrawable( R.drawable.share_album_icon_android );
        mShareAlbumDisableDrawable = getResources().getDrawable( R.drawable.share_album_disabled_android );
        mShareItemEnableDrawable   = getResources().getDrawable( R.drawable.share_selected_icon_android );
        mShareItemDisableDrawable  = getResources().getDrawable( R.drawable.share_selected_disabled_android );
        
        // Without a group ID there is no album to share, so the album button, its icon and the
        // divider between the buttons are hidden.
        if ( mGroupId == null )
        {
            TextView shareButtonDivider = ( TextView ) findViewById( R.id.buttonDivider );
            shareButtonDivider.setVisibility( View.GONE );

            mLeftButton.setVisibility( View.GONE );
            mLeftButtonIcon.setVisibility( View.GONE );
        }
    }

    private void updateSelectedItemsTitle()
    {
        int itemCount = mSelectedMediaIds.size();

        // The count is formatted into the share_selected string, so three picked items give that
        // template with 3 filled in.
        String title = String.format( getResources().getString( R.string.share_selected ), itemCount );
        mRightButton.setText( title );
        // Zero selected items leaves the share-selected button and icon unclickable with the
        // disabled icon; one or more re-enables them.
        boolean isItemSelected = ( itemCount > 0 ) ? true : false;
        mRightButton.setClickable( isItemSelected );
        mRightButtonIcon.setClickable( isItemSelected );
        mRightButtonIcon.setImageDrawable( isItemSelected ? mShareItemEnableDrawable : mShareItemDisableDrawable );
        
        // The album button follows the parent's mItemCount rather than the selection: an album
        // with no items disables it.
        boolean isEmptyAlbum = ( mItemCount == 0 ) ? true : false;
        mLeftButton.setClickable( !isEmptyAlbum );
        mLeftButtonIcon.setClickable( !isEmptyAlbum );
        mLeftButtonIcon.setImageDrawable( isEmptyAlbum ? mShareAlbumDisableDrawable : mShareAlbumEnableDrawable );
    }
    
    @Override
    protected void handleItemClick( AdapterView<?> parent, View view, int position, long id, int listAdapterIndex )
    {
        // The parent call runs first so the selection set is updated before the title and button
        // state are recomputed from it.
        super.handleItemClick( parent, view, position, id, listAdapterIndex );

        updateSelectedItemsTitle();
    }

    @Override 
    public void onActivityResult( int requestCode, int resultCode, Intent intent )
    {
        super.onActivityResult( requestCode, resultCode, intent );
        
        switch( requestCode )
        {
            // A successful return from a launch made with request code 3 finishes this activity
            // with RESULT_OK so the caller sees the share completed; other codes, including 1, are
            // ignored here.
            case 3:
                if ( resultCode == RESULT_OK )
                {
                    setResult( RESULT_OK );
                    finish();
                }
                break;

            default:
                break;
        }
    }
    
    private void selectAll() 
    {
        getIntent().getExtras();
        Customer customer = mApplication.getCustomer();

        // When the customer has no cached contents for this group they are fetched; otherwise the
        // IDs are read from the cache straight away.
        if ( customer.getCachedAlbumContents( mGroupId ) == null )
        {
            BSCAAdapter bscaAdapter      = new BSCAAdapter( this );
            BSCAAdapter.OnActionListener  listener   = new BSCAAdapter.OnActionListener() 
            {
                @Override
                public void onActionComplete( Action action ) 
                {
                    // Only a successful ListAlbumContents result is cached and copied into
                    // mAllMediaIds; a failed action leaves the list unchanged.
                    if ( action.isSuccessful() && action instanceof ListAlbumContents )
                    {               
                        Customer customer = mApplication.getCustomer();
                        ListAlbumContents listAlbumContentsAction = ( ListAlbumContents ) action;               
                        // Cached first so the loop below, and later calls, read the same list back
                        // from the customer.
                        customer.cacheAlbumContents( mGroupId, listAlbumContentsAction.getResponse().getMedia(), 0 );                    
                        
                        for ( BscaObject media : customer.getCachedAlbumContents( mGroupId ) )
                        {
                            mAllMediaIds.add( media.getId() );
                        }
                    }
                }
            };

            bscaAdapter.setOnActionListener( listener );
            ListAlbumContents.Request listAlbumContentsRequest = new ListAlbumContents.Request();
            listAlbumContentsRequest.setAlbumId( mGroupId );
            // The request asks for up to 500 items, newest by creation date first; anything beyond
            // that is not listed.
            listAlbumContentsRequest.setSort( "creationdate" );
            listAlbumContentsRequest.setOrder( "dsc" );
            listAlbumContentsRequest.setLimit( 500 );
            // mAllMediaIds is filled inside the listener, not by the rest of this method body.
            bscaAdapter.listAlbumContents( listAlbumContentsRequest );
        }
        else 
        {
            // Each cached media ID is appended; the list is not cleared here, so repeated calls
            // append the IDs again.
            for ( BscaObject media : customer.getCachedAlbumContents( mGroupId ) )
            {
                mAllMediaIds.add( media.getId() );
            }
        }
    }
    private void startShareActivity()
    {
        Intent       shareIntent = new Intent( this, SelectShareMethodActivity.class );        
        ArrayList<String> items  = new ArrayList<String>();
        long totalSize           = 0;
        
        // Nothing is launched with an empty selection; the button is also unclickable in that
        // state.
        if ( mSelectedMediaIds.size() > 0 )
        {
            Customer customer = mApplication.getCustomer();
            
            for ( String mediaId : mSelectedMediaIds )
            {
                items.add( mediaId );
                // totalSize sums each item's content size, so sizes of 100 and 250 give 350, sent
                // as the size extra.
                totalSize += customer.getMedia( mediaId ).getContentSize();
            }   
            
            shareIntent.putStringArrayListExtra( "mediaIds", items );
            shareIntent.putExtra( "count", ( long ) items.size() );

            // Only the first selected item's small preview URL is sent, wrapped in a one-element
            // list for the url extra.
            String mediaUrl            = MediaCursor.getSmallPreviewUrl( customer.getMedia( items.get( 0 )));
            List<String> smallPreviewUrl  = Arrays.asList ( mediaUrl );
            ArrayList<String> syntheticLifestreamCursor = new ArrayList<String>( smallPreviewUrl ); 
                        
            shareIntent.putStringArrayListExtra( "url", syntheticLifestreamCursor  );//pass the url from the list
            // groupId and groupTitle are filled from the first selected item, since a plain
            // selection has no album of its own.
            shareIntent.putExtra( "groupId", items.get( 0 ) );
            shareIntent.putExtra( "groupTitle", customer.getMedia( items.get( 0 ) ).getName() );
            shareIntent.putExtra( "size", totalSize );
            startActivityForResult( shareIntent, 3 );
        }
    }
    private void startAlbumShareActivity()
    {
        assert ( mGroupId != null );

        // The first adapter item is read first; if it is null, nothing is launched.
        Object res    = mGridView.getAdapter().getItem( 0 );
        if(res != null){
            Intent intent = new Intent( this, SelectShareMethodActivity.class );

            // With no group ID, every media ID gathered by selectAll is sent along with the first
            // item's preview URL.
            if ( mGroupId == null )
            {
                selectAll();
                Bundle extras 	= new Bundle();

                if ( res instanceof Cursor )
                {
                    Cursor imageCursor = ( Cursor ) res;
                    String mediaUrl = imageCursor.getString( imageCursor.getColumnIndex( "SMALL_PREVIEW_URL" ));
                    ArrayList<String> syntheticLifestreamCursor = new ArrayList<String>( Collections.singletonList(mediaUrl) ); 
                    intent.putStringArrayListExtra("url", syntheticLifestreamCursor);

                }
                // groupId and groupTitle go into a Bundle merged by putExtras, next to the two
                // count extras, which both hold the size of mAllMediaIds.
                extras.putString( "groupId", mAllMediaIds.get( 0 ) ); 
                extras.putString( "groupTitle", "ATT Locker" ); 
                intent.putExtra( "totalItemCount", ( long ) mAllMediaIds.size() );
                intent.putExtra( "count", ( long ) mAllMediaIds.size() );
                intent.putStringArrayListExtra ( "mediaIds", mAllMediaIds );
                intent.putExtras( extras );


                startActivityForResult( intent, 3 );
            } else {

                // With a group ID the adapter item is treated as a cursor over the album: its
                // current row supplies the single mediaIds and url entries, and all rows are
                // walked to total CONTENT_SIZE.
                if ( res instanceof Cursor )
                {
                    Cursor cursor = ( Cursor  ) res;

                    if ( cursor.getCount() > 0 )
                    {
                        String mediaUrl = cursor.getString( cursor.getColumnIndex( "SMALL_PREVIEW_URL" ));
                        String mediaId = cursor.getString( cursor.getColumnIndex( "ID" ) );
                        ArrayList<String> syntheticLifestreamCursor = new ArrayList<String>( Collections.singletonList(mediaId) ); 
                        
                        intent.putStringArrayListExtra ( "mediaIds",  syntheticLifestreamCursor );                       
                        intent.putStringArrayListExtra("url", new ArrayList<String>( Collections.singletonList(mediaUrl) ) );
                    }

                    int contentSizeColumnIndex = cursor.getColumnIndex( "CONTENT_SIZE" );

                    // Summing starts at the first row; a missing CONTENT_SIZE column (index -1)
                    // skips it. Rows of 10, 0 and 5 give 15.
                    if ( contentSizeColumnIndex >= 0 && cursor.moveToFirst() == true )
                    {
                        long size = 0;

                        do  
                        {
                            size += cursor.getLong( contentSizeColumnIndex );
                        } while ( cursor.moveToNext() == true );

                        // A zero total is left out of the intent rather than sent as size 0.
                        if ( size > 0 )
                        {
                            intent.putExtra( "size", size );
                        }
                        
                        // Rewinding to the first row keeps the shared cursor from being left past
                        // its last row.
                        cursor.moveToFirst();
                    }
                }

                Bundle extras = new Bundle();
                extras.putString( "groupId", mGroupId );

                extras.putString( "groupTitle", mGroupTitle );
                // Here totalItemCount comes from mItemCount, and the album is also sent as a
                // one-element albumId list.
                intent.putExtra( "totalItemCount", mItemCount );
                intent.putStringArrayListExtra( "albumId", new ArrayList<String>( Collections.singletonList(mGroupId) ) );
                intent.putExtras( extras );

                // Launched with request code 1, which onActivityResult does not act on, so this
                // activity stays open after the album share returns.
                startActivityForResult( intent, 1 );

            }
        }
    }
}
