package com.vallevel.transfer.client.contact;

import android.content.Context;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.connector.BConnectorFactory;
import com.vallevel.sync.client.connector.contact.BContactObjectEncoder;
import com.vallevel.sync.client.engine.engineclient.IDataConnector;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.pim.BPimConnector;
import com.vallevel.sync.client.pim.api.Contact;
import com.vallevel.sync.client.pim.api.PIMItem;
import com.vallevel.sync.client.pim.api.UnsupportedFieldException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * PIM Connector for Contact. 
 */
public class BContactConnector extends BPimConnector {
	
	
	/**
	 * Constructor for BContactConnector.
	 */
	public BContactConnector() {
		// force the clientDbName and encoding parameters
		_clientDbName = BConnectorFactory.getDbName(2);
		// Fixed in the constructor, before initConnector runs; initEncoder later passes
		// _encodingVersion to the encoder.
		_encodingContentType = "text/x-vcard";
		_encodingVersion = "2.1";
	}
	
	
	/** 
	 * {@inheritDoc}
	 */
	public void initConnector(Context context, int db, Map<String, String> xmlStrParam, Map<String, Object> additionalPIM) throws IOException {
		// Base setup runs before the contact list is created and before the capabilities are read.
		super.initConnector(context, db, xmlStrParam, additionalPIM);

		//create contact PIMList
		_pimList = new BContactList(db, context, xmlStrParam, _ListIAdditionalPIM);
		
		//get capabilities
		if (_ListIAdditionalPIM != null) {
			// Both capabilities take the same value; without an additional PIM they keep their
			// prior values.
			getCapabilities().FieldLevel = _ListIAdditionalPIM.getCapability(1411, 0);
			getCapabilities().SupportStreamHash = _ListIAdditionalPIM.getCapability(1411, 0);
		}
		getCapabilities().SupportSyncAccount = _pimList.supportSyncAccount();
	}
	
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public boolean useNatifSyncAdapter() {
		return _pimList.usePersonalSyncAdapter();
	}
	

	/**
	 * Creates a PIMItem from the PIMList.
	 * @return A new Contact object
	 */
	protected PIMItem createItem() {
		return ((BContactList) _pimList).createContact();
	}
	
	
	/**
	 * Get the contact Display Name
	 * @param item
	 * @return the formatted name, or null if it can't be read
	 */
	protected String getDisplayName(PIMItem item) {
		
		// Throws ClassCastException if the item is not a Contact.
		Contact contact = (Contact) item;
		
		// Any of the three read failures is logged and ends in a null return.
		try {
			return contact.getString(105, 0);
		} catch (IndexOutOfBoundsException e1) {
			Log.e(CoreConfig.LOG_TAG, "SYNC - getDisplayName() - No Formatted name, we build it", e1);
		} catch (IllegalArgumentException e) {
			Log.e(CoreConfig.LOG_TAG, "",e);
		} catch (UnsupportedFieldException e) {
			Log.e(CoreConfig.LOG_TAG, "",e);
		}
		
		return null;
	}
	
	
	/**
	 * create and init the PIMObjectEncoder
	 */
	protected void initEncoder() {
		// Built once; later calls keep the first encoder.
		if (_pimObjectEncoder==null) {
			_pimObjectEncoder = new BContactObjectEncoder(_encodingVersion, _pimList, _xmlStrParam, _ListIAdditionalPIM, false);
		}
	}

	/**
	* @see BPimConnector#convertItemAfterDecode(int, PIMItem)
	*/
	protected PIMItem convertItemAfterDecode(int clientId, PIMItem item) {
		return item;
	}
	
	
	/**
	* @see BPimConnector#getExtendedFieldValue(PIMItem, int)
	*/
	protected String getExtendedFieldValue(PIMItem item, int field){
		return null;
	}
	
	
	/**
	 * Contact Override get attributes 
	 * @param item Contact item
	 * @param field Contact field you want to get attributes
	 * @param index index of array
	 * @return supported attributes for selected field
	 */
	public int getAttributes(PIMItem item, int field, int index) {
		// initEncoder must have run first, because the encoder is dereferenced once the first two
		// tests pass. Bit 0x80 is cleared only for field 114, e.g. 0x88 becomes 0x08.
		int attr=super.getAttributes(item, field, index);
		
		// clear attribute 0x80 of field 114 when the encoder does not support attribute 128
		if ((field == 114) && 
			((attr & 0x80)>0) && 
			(!_pimObjectEncoder.isAttributeSupported(field, 128))) {
			
			attr = attr & (~0x80);	
		}
		
		return attr;
	} 
	
	

	/**
	 * @return -1 when b is true, otherwise the item hash code
	 */
	protected long getHashCode(PIMItem item, boolean b) {
		// The int hash code is widened to long; -1 stands for b being true.
		return (b) ? -1 : item.hashCode();
	}
	


	/**
	 * Acknowledges or removes the contact depending on the item status
	 */
	public void itemStatus(TSyncId syncId, String dataVersion, int status) {
		
		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.LOG_TAG, "SYNC - BContactConnector.itemStatus "+" - Item id : " + syncId._id + " with status " + status);
		
		// Status 213 is dropped entirely, the additional PIM included, when truncated items are
		// unsupported. Otherwise states 1 and 2 are acknowledged unless status is 420, and state 3
		// is removed when status is below 500.
		if ( (status == 213) && (getCapabilities().SupportTruncatedItem == false) ) {
			return;
		}
		
		//set personnal account dirty flag
		if ( (status!=420) && ((syncId._state == 1) || (syncId._state == 2)) ) {
			((BContactList)_pimList).onContactAcknowledged(syncId._id);
		} else if ((syncId._state == 3) && (status < 500)) {
			((BContactList)_pimList).removeContact(syncId._id);
		}
		
		// Reached for every status except the early 213 return above.
		if (_ListIAdditionalPIM != null)
			_ListIAdditionalPIM.onItemStatus(syncId, status);
	}
	
	public Map<Long, String> getNewContactsUIDs() {
		// Returns the list's own map, created empty on first use, not a copy.
		return ((BContactList)_pimList).getNewContactUids();
	}

	@Override
	public TSyncItem compareAndUpdate(TSyncItem item, IDataConnector.ConflictRules rules) {
		// Always null: this connector does no compare-and-update.
		return null;
	}


	@Override
	public boolean manageSoftDelete(ArrayList<TSyncId> hases) {
		// Soft deletes are reported as not handled.
		return false;
	}

}
