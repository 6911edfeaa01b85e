/*
 * Watches one request URI on the helper's context and turns each change into a RequestResponse
 * read from that request's row. When no retry is pending, the row is deleted, unless its mode
 * marks it persistable or suspendable. The response goes through the helper's ResultReceiver when
 * _requestManagerShareObject is null, and straight to _receiver otherwise. Unless the row's status
 * is 2, the observer then unregisters, unless a retry is pending. It also removes itself from the
 * helper's shared _observerList.
 */
package com.vallevel.service.request;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.connector.RequestResponse;

/**
 * Request Observer class
 * 
 *
 */
class BAbstractRequestHelper$RequestObserver extends ContentObserver
{
    final BAbstractRequestHelper helper;

    /**
     * Current Uri
     */
    protected Uri _uri;

    /**
     * log
     */
    private final String TAG = "RequestObserver - ";

    /** Constructor
     * @param uri uri to observe
     */
    BAbstractRequestHelper$RequestObserver( BAbstractRequestHelper helper, Uri uri )
    {
        // Change callbacks are delivered on the helper's _handler.
        super( helper._handler );
        this.helper = helper;
        if( BAbstractRequestHelper.LOCAL_DEBUG )
                Log.v( CoreConfig.TAG, TAG + "RequestObserver() - registerContentObserver on URI = " + uri );
        _uri = uri;
        // Registration starts at construction, and true also reports changes to descendant URIs.
        // It lasts until onChange unregisters it.
        helper._context.getContentResolver().registerContentObserver( this._uri, true, this );
    }

    /** Check if the specified uri is observed by this observer
     * @param a_Uri uri to check
     * @return true if current uri observed is the same than the parameter
     */
    public boolean isObserve( Uri a_Uri )
    {
        boolean ret = false;
        // Uri.compareTo compares the string forms, so only an exact match counts.
        if( _uri.compareTo( a_Uri ) == 0 )
        {
            ret = true;
            if( BAbstractRequestHelper.LOCAL_DEBUG )
                    Log.d( CoreConfig.TAG, TAG + "isObserve() - uri = " + this._uri + " is observed." );
        }
        else
        {
            if( BAbstractRequestHelper.LOCAL_DEBUG )
                    Log.d( CoreConfig.TAG, TAG + "isObserve() - uri = " + this._uri + " is not observed." );
        }
        return ret;
    }

    /**
     * Do treatments after a change for current request.
     * Reads the response of the request and sends it to the receiver.
     * If the request is not retried, not suspendable and not persistent it removes the request from the database
     * @see android.database.ContentObserver#onChange(boolean)
     */
    @Override
    public void onChange( boolean selfChange )
    {
        int uriId = -1;
        try
        {
            // The last path segment must be the numeric row id; for example, .../42 gives 42.
            // Otherwise the method returns early and the observer stays registered.
            uriId = Integer.valueOf( this._uri.getLastPathSegment() );
        }
        catch( NumberFormatException e )
        {
            Log.e( CoreConfig.TAG, TAG + "RequestObserver.onChange() for uri = " + _uri
                    + ": can not convert to int." );
            return;
        }
        Cursor cursor = null;
        int retryState = 0;
        int status = -1;
        try
        {
            try
            {
                // The row's fields are read by fixed column positions below (2, 3, 15, 16, 17 and
                // 19). A change in the request table's layout must update these positions.
                cursor = RequestTools.getRequest( helper._context, uriId );
                if( cursor == null )
                {
                    Log.e( CoreConfig.TAG, TAG + "onChange error: cursor null on query uri = " + _uri );
                }
                else
                {
                    RequestResponse response = new RequestResponse();
                    if( cursor.moveToFirst() )
                    {
                        int requestId = cursor.getInt( 2 );
                        int mode = cursor.getInt( 3 );
                        if( BAbstractRequestHelper.LOCAL_DEBUG )
                            Log.d( CoreConfig.TAG, TAG + "RequestObserver.onChange() MODE = " + mode );
                        response.setRequestType( requestId );
                        status = cursor.getInt( 15 );
                        response.setStatus( status );
                        response.setResponseValue( cursor.getString( 16 ) );
                        response.setErrorType( cursor.getInt( 17 ) );
                        retryState = cursor.getInt( 19 );
                        // With retryState 0, mode bit 8 keeps the row as persistable and bit 16
                        // keeps it as suspendable. For example, mode 24 takes the persistable
                        // branch and mode 4 deletes the row.
                        if( retryState == 0 )
                        {
                            // Delete request for current uri if non persistent and non suspendable
                            if( ( mode & 8 ) == 8 )
                            {
                                if( CoreConfig.DEBUG )
                                        Log.d( CoreConfig.TAG, TAG + "RequestObserver.onChange() - NOT removing uri = " + _uri
                                                + " because the request is persistable." );
                            }
                            else if( ( mode & 16 ) == 16 )
                            {
                                if( CoreConfig.DEBUG )
                                        Log.d( CoreConfig.TAG, TAG + "RequestObserver.onChange() - NOT removing uri = " + _uri
                                                + " because the request is suspendable." );
                            }
                            else
                            {
                                if( BAbstractRequestHelper.LOCAL_DEBUG )
                                        Log.d( CoreConfig.TAG, TAG
                                                + "RequestObserver.onChange() - request not persistable nor suspendable => deleting request for uri = "
                                                + this._uri );
                                RequestTools.deleteRequest( helper._context, _uri );
                            }
                        }
                        else
                        {
                            if( CoreConfig.DEBUG )
                                    Log.d( CoreConfig.TAG, TAG + "RequestObserver.onChange() - RETRIED so not removing uri = "
                                            + _uri );
                        }
                        // The delivery path depends on _requestManagerShareObject: null sends a
                        // bundle through the ResultReceiver, otherwise _receiver is called
                        // directly on this thread.
                        if( helper._requestManagerShareObject == null )
                        {
                            // Sending response using the ResultReceiver
                            if( helper._resultReceiver != null )
                            {
                                if( CoreConfig.DEBUG ){Log.w( CoreConfig.TAG, TAG + "onChange no _receiver" );}
                                final Bundle bundle = new Bundle();
                                bundle.putSerializable( "PARAM_RESULT_REQUEST_RESPONSE_param", response );
                                // Code 1 and this key are exactly what MyResultReceiver checks
                                // before unwrapping the response.
                                helper._resultReceiver.send( 1, bundle );
                            }
                            else
                            {
                                Log.w( CoreConfig.TAG, TAG + "onChange no _resultReceiver" );
                            }
                        }
                        else
                        {
                            if( helper._receiver != null )
                                helper._receiver.onResponseReceived( response );
                            else
                                Log.w( CoreConfig.TAG, TAG + "onChange no _receiver" );
                        }
                    }
                    else
                    {
                        Log.e( CoreConfig.TAG, TAG + "onChange error: no response" );
                    }
                }
            }
            finally
            {
                // The cursor is closed even when reading or delivering fails.
                if( cursor != null )
                    cursor.close();
            }
        }
        catch( Exception e )
        {
            Log.e( CoreConfig.TAG, TAG + "onChange - uri = " + _uri, e );
        }
        // status starts at -1, so a missing row or an exception also leads to cleanup. Only status
        // 2 keeps the observer registered and listed.
        if( status != 2 )
        {
            // unregister content observer when finished
            if( retryState != 1 )
            {
                // With retryState 1 the content observer stays registered, but it is still dropped
                // from _observerList below.
                unregisterContentObserver();
                helper.unregisterReceiver( uriId );
            }
            // _observerList belongs to the helper and may be used from other threads, so removal
            // is done under its lock.
            synchronized( helper._observerList )
            {
                helper._observerList.remove( this );
            }
        }
    }

    /** Unregister Content observer
     * 
     */
    private void unregisterContentObserver()
    {
        if( BAbstractRequestHelper.LOCAL_DEBUG )
                Log.d( CoreConfig.TAG,
                        TAG + "RequestObserver.unregisterContentObserver() - unregister from change on uri = "
                                + _uri );
        // After this call the resolver sends no more onChange callbacks to this observer.
        helper._context.getContentResolver().unregisterContentObserver( this );
    }
}
