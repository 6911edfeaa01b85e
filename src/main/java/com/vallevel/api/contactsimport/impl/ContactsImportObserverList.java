package com.vallevel.api.contactsimport.impl;

import android.util.Log;

import com.vallevel.api.contactsimport.ContactsImportObserver;
import com.vallevel.api.contactsimport.ContactsImportState;
import com.vallevel.api.impl.AbstractObserverList;
import com.vallevel.app.CoreConfig;

import java.util.Map;

/**
 * Delivers contact import state changes to ContactsImportObserver instances.
 */
public class ContactsImportObserverList extends AbstractObserverList{

	private final static boolean logEnabled = DefaultContactsImport.LOCAL_DEBUG;

	/**
     * Notifies an observer by passing new statement to it.
     * 
     * @param a_oObserver Instance of observer to be notified.
     * @param a_oState New state.
     * @param a_oIpContent Info data about the state change.
     */
	@Override
	public final void notifyObserver(final Object a_oObserver,final Object a_oState, final Map<? extends Object, Object> a_oIpContent) 
	{
		
		if(a_oObserver != null)
		{
			if(a_oObserver instanceof ContactsImportObserver)
			{
				// The state is cast without a check, so anything other than a ContactsImportState
				// throws ClassCastException.
				final ContactsImportState oCurrentState = (ContactsImportState) a_oState;
				final Map oAttachedMap = a_oIpContent;
				
				((ContactsImportObserver)a_oObserver).onImportState(oCurrentState, oAttachedMap);
			
			}
			else
				
			{
				// Observers of another type are logged and skipped, never notified.
				Log.e(CoreConfig.PRODUCT_NAME,"ContactsImportObserverList - notify - The observer is not from the right class.");
			}
		
		}
		else if(CoreConfig.DEBUG)
		{
			Log.w(CoreConfig.PRODUCT_NAME,"ContactsImportObserverList - notify - The observer is null.");
		}


	}
	
}
