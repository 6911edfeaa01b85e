/*
 * Receives results on the given handler and passes each request response to the helper's listener.
 * RequestObserver sends code 1 with a bundle; this class unwraps the serialized IResponse from the
 * key they share.
 */
package com.vallevel.service.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.request.connector.IResponse;

public class BAbstractRequestHelper$MyResultReceiver extends ResultReceiver
{
    final BAbstractRequestHelper helper;
    
    public BAbstractRequestHelper$MyResultReceiver( BAbstractRequestHelper helper, Handler a_Handler )
    {
        super( a_Handler );
        this.helper = helper;
    }
    
    @Override
    protected void onReceiveResult( int a_ResultCode, Bundle a_ResultData )
    {
        if( BAbstractRequestHelper.LOCAL_DEBUG )
            Log.d( CoreConfig.TAG, "BAbstractRequestHelper -  - onReceiveResult - a_ResultCode = " + a_ResultCode );
        // Only code 1 with a non-null bundle and a registered _receiver leads to a callback. Every
        // other result is ignored.
        if( a_ResultCode == 1 )
        {
            if( a_ResultData != null )
            {
                if( helper._receiver != null )
                {
                    helper._receiver.onResponseReceived( ( IResponse ) a_ResultData
                            .getSerializable( "PARAM_RESULT_REQUEST_RESPONSE_param" ) );
                }
            }
        }
    }
}
