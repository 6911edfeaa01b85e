/*
 * Turns transfer-stage event ids into optional Android broadcasts for outside listeners. A caller
 * passes one of the integer constants below to sendMctEventBroadcast. The method sends only when a
 * boolean resource enables it and a string resource supplies a non-empty action. The intent
 * carries the id, a timestamp, an optional transport string and a fixed English description of the
 * event. The class keeps no state, so calls may come in any order.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.R;
import com.minonia.p2p.containers.RestoreDetails;

public class MctUpdateBroadcast {
	
	/*	
	 * The key for receiving event id
	*/
	public static final String EVENT_ID_KEY = "MCT_EVENT_ID";

	/*	
	 * The key for receiving error message.
	*/
	public static final String EVENT_ERROR_MSG_KEY = "MCT_EVENT_ERROR_MSG";

	/*
	 * 
	 * Event Ids for the different stages of the transfer. All are sent as simple broadcasts with almost the same parameters. 
	 * 
	*/
	public static final int MCT_EVENT_LAUNCH = 1;
	
	/**
	 * Ids need not follow stage order: receiver launch is 3, sender launch is 4.
	 */
	public static final int MCT_EVENT_APP_EXIT = 2;
	
	public static final int MCT_EVENT_LAUNCH_FOR_SENDER = 4;
	
	public static final int MCT_EVENT_LAUNCH_FOR_RECEIVER = 3;
	
	public static final int MCT_EVENT_INITIAL_SCANNING_STARTED = 5;
	
	public static final int MCT_EVENT_INITIAL_SCANNING_FINISHED = 6;
	
	public static final int MCT_EVENT_PAIR_SUCCESS = 7;
	
	public static final int MCT_EVENT_PAIR_FAILURE = 8;
	
	public static final int MCT_EVENT_PAIR_FAILURE_NETWORK = 9;
	
	public static final int MCT_EVENT_REVIEW_STARTED = 10;
	
	public static final int MCT_EVENT_TRANSFER_STARTED = 11;
	
	public static final int MCT_EVENT_TRANSFER_FINISHED = 12;
	
	public static final int MCT_EVENT_TRANSFER_CANCELLED = 13;
	
	public static final int MCT_EVENT_TRANSFER_FAILED = 14;
	
	public static final int MCT_EVENT_METADATA_TRANSFERED = 15;
	
	public static final int MCT_EVENT_PAIRING_CANCELLED = 16;
	
	public static final int MCT_EVENT_SCANNING_CANCELLED = 17;
	
	/**
	 * Ids outside 1 to 17 produce no broadcast. A null context or a disabled flag returns without
	 * doing anything.
	 */
	public static void sendMctEventBroadcast(final Context context,final int eventId, final RestoreDetails restoreDetails, final String senderId,final  String transport) {
		String toBeSentBroadcastDsc = "";

		// The boolean resource is the on/off switch; when false no intent is even built.
		if(context != null && context.getResources().getBoolean(R.bool.r)){
            // The intent action is read from a string resource, so an empty resource value
            // disables sending just as the flag does.
            String onComplete = context.getResources().getString(R.string.h);
			if(!TextUtils.isEmpty(onComplete)){
	            boolean sendBroadcast = true;
	            Intent intent = new Intent(onComplete);
	        	intent.putExtra(EVENT_ID_KEY, eventId);
	        	// The timestamp is taken when the intent is built, in epoch milliseconds.
	        	intent.putExtra("MCT_EVENT_TIMESTAMP", System.currentTimeMillis());
	        	if(!TextUtils.isEmpty(transport)){
	        		// The transport argument, when non-empty, travels under the error-message key
	        		// rather than a key of its own.
	        		intent.putExtra(EVENT_ERROR_MSG_KEY, transport);
	        	}
	        	// Each known id maps to one description string. For example, 12 yields "Transfer
	        	// finished" and 9 yields the network pairing failure text.
	        	if( MCT_EVENT_LAUNCH == eventId )
	        	{
	        		toBeSentBroadcastDsc = "Application Launched";
	        	}
	        	else if( MCT_EVENT_APP_EXIT == eventId )
	        	{
	        		toBeSentBroadcastDsc = "Application Exiting";
	        	}
	        	else if( MCT_EVENT_PAIRING_CANCELLED == eventId )
	        	{
	        		toBeSentBroadcastDsc = "Pairing was cancelled by user";
	        	}
	        	else if( MCT_EVENT_SCANNING_CANCELLED == eventId )
	        	{
	        		toBeSentBroadcastDsc = "Content scanning was cancelled by user";
	        	}
	        	else if( MCT_EVENT_LAUNCH_FOR_RECEIVER == eventId )
	        	{
	        		toBeSentBroadcastDsc = "Target Device Flow selected";
	        	}
	        	else if( MCT_EVENT_LAUNCH_FOR_SENDER == eventId )
	        	{
	        		toBeSentBroadcastDsc = "Source Device Flow selected";
	        	}
	        	else if( MCT_EVENT_INITIAL_SCANNING_STARTED == eventId )
	        	{
	        		toBeSentBroadcastDsc = "Content Scanning in progress";
	        	}
	        	else if( MCT_EVENT_INITIAL_SCANNING_FINISHED == eventId )
	        	{
	        		toBeSentBroadcastDsc = "Content Scanning completed";
	        	}
	        	else if( MCT_EVENT_REVIEW_STARTED == eventId )
	        	{
	        		toBeSentBroadcastDsc = "User is reviewing Content Selection";
	        	}
	        	else if( MCT_EVENT_PAIR_SUCCESS == eventId)
	        	{
	        		toBeSentBroadcastDsc = "Source and Target Phone are paired";
	        	}
	        	else if( MCT_EVENT_PAIR_FAILURE == eventId)
	        	{
	        		toBeSentBroadcastDsc = "Source and Target Phone failed to pair";
	        	}
	        	else if( MCT_EVENT_PAIR_FAILURE_NETWORK == eventId)
	        	{
	        		toBeSentBroadcastDsc = "Source and Target Phone failed to pair because of Network connection issues (most common failure)";
	        	}
	        	else if(MCT_EVENT_TRANSFER_STARTED == eventId)
	        	{
	        		toBeSentBroadcastDsc = "Transfer in progress";
	        	}
	        	else if(MCT_EVENT_TRANSFER_FINISHED == eventId)
	        	{
	        		toBeSentBroadcastDsc = "Transfer finished";
	        	}
	        	else if(MCT_EVENT_TRANSFER_CANCELLED == eventId)
	        	{
	        		toBeSentBroadcastDsc = "Transfer was cancelled by user";
	        	}
	        	else if(MCT_EVENT_TRANSFER_FAILED == eventId)
	        	{
	        		toBeSentBroadcastDsc = "Transfer ended due to a failure";
	        	}
	        	else if(MCT_EVENT_METADATA_TRANSFERED == eventId)
	        	{
	        		toBeSentBroadcastDsc = "Metadata transferred to Examplecorp server";
	        	}
	        	else{
	        		// Any other id, such as 0 or 18, falls through to here and suppresses the
	        		// broadcast.
	        		sendBroadcast = false;
	        	}
	        	
	        	if(sendBroadcast){
	        		// The description is added only once the id is known to be valid, so
	        		// suppressed ids never reach this extra.
	        		intent.putExtra("MCT_EVENT_ID_DSC", toBeSentBroadcastDsc);
	        		try {
	        			// The permission name also comes from resources. Only receivers holding
	        			// that permission get the broadcast.
	        			String sendBroadcastPermission = context.getResources().getString(R.string.D);
	        			// Any exception from resource lookup or sending is caught below, so this
	        			// method never throws from the send step.
	        			context.sendBroadcast(intent,sendBroadcastPermission);
	        		} catch (Exception e) {
	        			// Broadcast failures are ignored
	        		}
	        	}
			}
		}
	    
	}
}
