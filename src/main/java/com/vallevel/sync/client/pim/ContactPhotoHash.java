/*
 * Records, per contact, a photo hash and the photo data version it was stored with, so that a
 * contact whose photo version has not changed can be sent with the hash instead of the photo.
 * batchModeStart preloads current photo versions from the contacts Data table and stored hash rows
 * into two maps. load then compares the two versions for each item: it either strips the photo
 * value, withholds the hash, or queues deletion of the stored row. save and itemStatus queue an
 * insert or update of the hash together with the current version. All writes go through the batch
 * collector and are applied only in batchModeEnd, and mPhotoHashCode carries the hash for the
 * current item between these calls.
 */
package com.vallevel.sync.client.pim;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;
import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.engine.engineclient.TSyncItem;
import com.vallevel.sync.client.pim.api.IAdditionalPIM;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMItem;
import com.vallevel.sync.client.provider.TAdditionalField;
import com.vallevel.tools.database.BatchModeCollector;
import com.vallevel.tools.database.SelectInIterator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactPhotoHash implements IAdditionalPIM {	
	
	/**
	 * Log prefix
	 */
	private static final String TAG = "SYNC - ContactPhotoHash - ";
	/**
	 * Copied once from BPimConnector when the class loads, so it cannot be changed per instance.
	 */
	private static boolean LOCAL_DEBUG = BPimConnector.LOCAL_DEBUG;	  

	private Context mContext;

	/**
	 * Hash of the item being processed; load, setString and setPimItem set or clear it, and
	 * getString, getFilledFields, countValues and save read it.
	 */
	private String mPhotoHashCode;

	//Initialise with the context
	public void init(Context context)
	{
		mContext = context;
	   
		// init must run before any method that queues writes, because the collector is created
		// only here.
		_batchModeCollector = new BatchModeCollector(mContext,TAdditionalField.getAuthority());
	}

    public void configure(Map<String, String> args)
    {
    }

	//get module type
	public int getType()
	{
		// The same code used below as the X-PHOTO-HASH field id.
		return 1411;
	}

	@Override
	public boolean equals(Object o)
	{
		return false;
	}
	@Override
	public int hashCode()
	{
		return 0;
	}

	//get the supported fields count
    public int supportedFieldsCount()
    {
        return 1;
    }

	//return true only if field X-PHOTO-HASH supported
    public boolean isSupported(int a_Field, int a_Index)
    {
    	return a_Field == 1411;
    }

    //store supported field X-PHOTO-HASH
    public void getFields(BFields a_Fields)
    {
    	a_Fields.addExtendedField(1411, "X-PHOTO-HASH");
    }

    //Store supported field
	public int getFilledFields(int[] a_Field, int a_Index)
    {
    	// Writes the field code into the caller's slot and returns the next free index, e.g. index
    	// 4 with a hash present sets a_Field[4] = 1411 and returns 5; without a hash, 4 is
    	// returned unchanged.
    	if(!TextUtils.isEmpty(mPhotoHashCode))
		{
    		a_Field[a_Index] = 1411;
    		a_Index++;
    	}
    	return a_Index;
    }

	//return the number of values of the field
	public int countValues(int a_Field)
    {
    	// Reports one value only when a hash is actually held, so an empty field is never sent.
    	return (a_Field == 1411 && !TextUtils.isEmpty(mPhotoHashCode)) ? 1 : 0;
    }

	/*
	 * If the field X-PHOTO-HASH is supported, fill <code>mPhotoHashCode</code> with the stored contact hash code.
	 * - Contact photo version different to the stored version: the hash is removed so the photo is synchronized
	 * - Same version and a GET command: the hash is not sent
	 * - Same version otherwise: the contact photo is not sent
	 *
	 */
	public void load(PIMItem pimititem, IFields fileds, TSyncItem syncItem, boolean isFromCommandGet)
	{
		// clear hashcode
		mPhotoHashCode = null;		

		// Items without a device id have nothing stored to compare against, and returning here
		// leaves the hash cleared.
		if(TextUtils.isEmpty(pimititem.getId()) || pimititem.getId().equals("-1"))
		{
			if (CoreConfig.DEBUG)
				Log.i(CoreConfig.LOG_TAG, TAG + "load invalid id, surely a new contact to be inserted");
			return;
		}
		// check client support PhotoHash
		boolean bPhotoHashSupported = fileds.isSupported(1411, 0);
		
		if(LOCAL_DEBUG)
			Log.d(CoreConfig.LOG_TAG, TAG + "PhotoHashSupported: " + bPhotoHashSupported);
		
		if(bPhotoHashSupported)
		{

			// Gives -1 when the contact has no photo row with a positive photo id, or when no
			// batch preload has filled the version map.
			int    iRawContactPhotoVersion = ContactPhotoHash.this.getRawContactPhotoVersion(pimititem.getId());

			if(LOCAL_DEBUG)
				Log.d(CoreConfig.LOG_TAG, TAG + "load iRawContactPhotoVersion " + iRawContactPhotoVersion);

			int          iContactAdditionalFieldPhotoVersion = -1;
			// A missing stored row leaves the stored version at -1, so a contact with no photo and
			// no stored row reaches the same-version branch with an empty hash and nothing
			// changes.
			TAdditionalField  Contact_AdditionalField = getContactAdditionalField(pimititem.getId());

			if(Contact_AdditionalField != null)
			{
				iContactAdditionalFieldPhotoVersion = Contact_AdditionalField.version;
				mPhotoHashCode = Contact_AdditionalField.hashCode;				
			}
			
			// case 1 : photo deleted from phone, but contact cache has photo hash
			// remove hash
			if((iRawContactPhotoVersion == -1) && !TextUtils.isEmpty(mPhotoHashCode))
			{
				if (LOCAL_DEBUG)
				{
					Log.d(CoreConfig.LOG_TAG, TAG + "load the photo has been removed");
				}
				
				// Only a stored row with a real version is deleted; removeContactPhotoHash also
				// clears mPhotoHashCode, so the comparison below no longer sees a hash.
				if (iContactAdditionalFieldPhotoVersion != -1)
				{
					removeContactPhotoHash(pimititem.getId());
				}				
			}

			// case 2 : same photo version
			if(iRawContactPhotoVersion == iContactAdditionalFieldPhotoVersion)
			{
				if (LOCAL_DEBUG)
				{
					Log.d(CoreConfig.LOG_TAG, TAG + "load mode PhotoHash same photo version");
				}

				// Example: device version 5 and stored version 5 with hash present means the photo
				// is unchanged since the hash was recorded.
				if (!TextUtils.isEmpty(mPhotoHashCode)) // If hashcode not empty
				{
					if (isFromCommandGet)
					{
						if (LOCAL_DEBUG)
						{
							Log.d(CoreConfig.LOG_TAG, TAG + "load sending result to a GET command, so remove field X-PHOTO-HASH");
						}
						mPhotoHashCode = null;
					}
					else 
					{
						if (LOCAL_DEBUG)
						{
							Log.d(CoreConfig.LOG_TAG, TAG + "load remove field Contact.PHOTO");
						}
						// Drops the photo value from the outgoing item so only the hash is sent;
						// FieldLevel is then set on the sync item when one was given.
						pimititem.removeValue(110, 0);
						
						if (syncItem != null)
						{
							syncItem.FieldLevel = true;						
						}
					}					
				}
			}
			else
				// case 3 : photo version is different
				// we want to resync contact photo
			{
				// Example: device version 7 against stored version 5 deletes the stored row and
				// clears the hash, so the photo is sent again.
				if(LOCAL_DEBUG)
					Log.d(CoreConfig.LOG_TAG, TAG + "load mode PhotoHash photo version is different");
				
				// remove hash code
				if(iContactAdditionalFieldPhotoVersion != -1)
					removeContactPhotoHash(pimititem.getId());
			}
		}	
	}

	public void delete(String contactId)
	{
		// Only queues the delete; it is applied at the next batchModeEnd.
		removeContactPhotoHash(contactId);
	}

    public void save(String contactID, IFields a_Fields, boolean a_NewRecord, String a_Params)
    {
        if(LOCAL_DEBUG)
        {
            Log.d(CoreConfig.LOG_TAG, TAG+ "save ");
        }
        if(TextUtils.isEmpty(contactID) || contactID.equals("-1"))
        {
        	if(CoreConfig.DEBUG)
        		Log.e(CoreConfig.LOG_TAG, TAG+ "save invalid id");
            return;
        }
        // When the caller does not support the field, nothing stored is touched.
        boolean usePhotoHash = a_Fields.isSupported(1411, 0);
        if(usePhotoHash)
        {
            if(!TextUtils.isEmpty(mPhotoHashCode))
            {
                // Stores the hash with the device version at save time, so the next load sees
                // equal versions until the photo changes.
                int iPhotoVersion = getRawContactPhotoVersion(contactID);
                setContactPhotoVersionHashCode(contactID, mPhotoHashCode, iPhotoVersion);
            } else
            {
                if(LOCAL_DEBUG)
                	Log.d(CoreConfig.LOG_TAG, TAG+ "save no PhotoHash");
                // An empty hash means the stored row no longer applies, so its deletion is queued.
                ContactPhotoHash.this.removeContactPhotoHash(contactID);
                
            }
        } else
        if(CoreConfig.DEBUG)
        	Log.d(CoreConfig.LOG_TAG, TAG+ "save mode PhotoHash NOT Supported");
      
    }
	
    private int getRawContactPhotoVersion(String contactID)
    {
        String a_ContactId = contactID;

        int iRetVersion = -1;

        // The map exists only after batchModeStart has run with the field supported and a
        // non-empty id list; otherwise -1 is returned.
        if(_mapOfPhotoDataVersions != null)        // use Mass import method
        {
            Integer version = _mapOfPhotoDataVersions.get(a_ContactId);
            if (version != null) iRetVersion = version;
        }

        if(LOCAL_DEBUG)
        {
            Log.d(CoreConfig.LOG_TAG, TAG+ "getRawContactPhotoVersion retValue "+iRetVersion);
        }

        return iRetVersion;
    }

	//get the additional field from the preloaded map or the AdditionalField db
	private TAdditionalField getContactAdditionalField(String contactID)
	{
	    
	    TAdditionalField retAdditionalField = null;
	    
		// With preloaded data a contact absent from the map counts as having no row, without a
		// database query; the query below runs only outside batch mode.
		if(_mapOfContactsAdditionalField != null)
		{
		    retAdditionalField = _mapOfContactsAdditionalField.get(contactID);
		} else
		{
		    retAdditionalField = TAdditionalField.query(mContext, 2,contactID);
		}
		
		return retAdditionalField;
	}	
	    
	public String[] getStringArray(int a_Field, int a_Id)
	{
		return null;
	}

	public void setStringArray(int a_Field, int a_Id, int a_Index, String a_Values[])
	{}

	public int getFieldDataType(int a_Field)
	{
		// Only the X-PHOTO-HASH field is known; other fields get -1 here and in getAttributes.
		return a_Field == 1411 ? 4 : -1;
	}

	public int getAttributes(int a_Field, int a_Index)
	{
		return a_Field == 1411 ?  0 : -1;
	}

	public int stringArraySize(int a_Field)
        {
	    // not string array
		return -1;
        }

	public boolean isCompound(int a_Field)
	{
		return false;
	}

	public long getDate(int a_Field, int a_Component)
	{
		return 0;
	}

	public void setDate(int a_Field, int a_Component, int a_Index, long a_Value)
	{}

	public void addBinary(int a_Field, int a_Index, byte[] a_Stream, int a_Length,int a_Encoding)
	{}

	//return the hashcode of the photo
	public String getString(int a_Field, int a_Index)
	{
		if(a_Field == 1411)
		{
			if(LOCAL_DEBUG)
			{
				Log.d(CoreConfig.LOG_TAG, TAG+ "getString mPhotoHashCode "+mPhotoHashCode);
			}
			return mPhotoHashCode;
		}

		return null;
	}

	//store the photo hash code of the contact
	public void setString(int a_Field, int a_Index, int a_Charset, String a_Value)
	{
	    if(a_Field == 1411)
	    {
		if(LOCAL_DEBUG)
		{
		    Log.d(CoreConfig.LOG_TAG, TAG+ "setString a_Values "+a_Value);
		}
		// Keeps the hash received for the current item so that save or getString can use it.
		mPhotoHashCode = a_Value;
	    }
	}

	/**
	 * Called per item so a hash from the previous contact is not reused.
	 */
	public void setPimItem(PIMItem pimitem) {
			// remove mPhotoHashCode calculated from previous contact 
			mPhotoHashCode = null;
		
	}
	
    public void loadContactData(PIMItem a_Item, Cursor a_Cursor)
    {
     
    }

    public void saveContactData(PIMItem a_Item, Cursor a_Cursor, int a_Index)
    {
     
    }

	private void setContactPhotoVersionHashCode(String a_ContactId, String a_HashCode, int a_Version)
	{
        if(TextUtils.isEmpty(a_ContactId) || mContext == null)
		{
        	if(CoreConfig.DEBUG)
        		Log.d(CoreConfig.LOG_TAG, TAG+ "setContactPhotoVersionHashCode invalid parameter");
		}
		
		// The hash is set only when non-empty; the version is always written.
		TAdditionalField a_AdditionalField = new TAdditionalField();
		if(!TextUtils.isEmpty(a_HashCode))
		{
			a_AdditionalField.hashCode = a_HashCode;
            		if(LOCAL_DEBUG)
				Log.d(CoreConfig.LOG_TAG, TAG+"setContactPhotoVersionHashCode a_HashCode "+a_HashCode);
		}
		
		a_AdditionalField.version 	= a_Version;
		
        if(LOCAL_DEBUG)
        {
		Log.d(CoreConfig.LOG_TAG, TAG+ "setContactPhotoVersionHashCode a_Version "+a_Version+" update a_ContactId "+a_ContactId);
        }
					
		// Without a preloaded map nothing is queued and only an error is logged, so hashes are
		// recorded only inside a batch.
		if(_mapOfContactsAdditionalField != null)
		{
		    // Example: a contact absent from the preload gets an insert; it is then put in the
		    // map, so a second call for it in the same batch becomes an update.
		    boolean isInsertion = !_mapOfContactsAdditionalField.containsKey(a_ContactId);
		    
		    ContentProviderOperation op = TAdditionalField.buildSaveOperation(2,a_ContactId, a_AdditionalField, isInsertion);
		    
		    if(isInsertion)
		    {
		        _batchModeCollector.addInsert(op);
		        _mapOfContactsAdditionalField.put(a_ContactId, a_AdditionalField);
		    } else
		    {
		        _batchModeCollector.addUpdate(op);
		    }
		    
		} else
		{
	           Log.e(CoreConfig.LOG_TAG, TAG+ "setContactPhotoVersionHashCode invalid data " 
	                   + "_mapOfContactsAdditionalField null");
		}				
		
	}	
	
	private void removeContactPhotoHash(String a_ContactId)
	{
		// Cleared before the checks below, so the current item loses its hash even when the id is
		// empty.
		mPhotoHashCode = null;
		
		if(TextUtils.isEmpty(a_ContactId) || mContext == null)
		{
		    if(CoreConfig.DEBUG)
		        Log.d(CoreConfig.LOG_TAG, TAG + "removeContactPhotoHash invalid parameter");
		}
	
		if(LOCAL_DEBUG)
		{
			Log.d(CoreConfig.LOG_TAG, TAG+"removeContactPhotoHash a_ContactId "+a_ContactId);
		}
		// The delete is queued for every call, including one whose stored row does not exist.
		_batchModeCollector.addDelete(TAdditionalField.buildDeleteOperation(2,a_ContactId));
   }
	
    public void itemStatus(TSyncId a_SyncIdItem, int a_ChangeStatus)
    {
        if(a_SyncIdItem != null && mContext != null)
        {
            // In these two states the stored row is deleted instead of written.
            if (a_SyncIdItem._state == 3
                    || a_SyncIdItem._state == 5)
            {
                removeContactPhotoHash(a_SyncIdItem._id);
            }
            else if(!TextUtils.isEmpty(a_SyncIdItem.getStreamHashCode()) && a_ChangeStatus != 611)
            {
                // A hash reported by the engine is stored with the current device version unless
                // the change status is 611.
                int iRawContactPhotoVersion = getRawContactPhotoVersion(a_SyncIdItem._id);
                setContactPhotoVersionHashCode(a_SyncIdItem._id, a_SyncIdItem.getStreamHashCode(), iRawContactPhotoVersion);
            }
        } else
        {
            if(CoreConfig.DEBUG)
                Log.d(CoreConfig.LOG_TAG, TAG + "itemStatus invalid parameter");
        }
    }

	/**
	 * Collects insert, update and delete operations for the additional-field provider until
	 * batchModeEnd commits them.
	 */
	private IBatchModeCollector _batchModeCollector;
    /**
     * Raw contact id to photo data version, holding only contacts whose photo row has a positive
     * photo id.
     */
    private Map<String, Integer> _mapOfPhotoDataVersions;
    /**
     * Contact id to stored hash row; setContactPhotoVersionHashCode uses it to choose between
     * insert and update.
     */
    private Map<String, TAdditionalField> _mapOfContactsAdditionalField;

    public void batchModeStart(List<String> a_RawContactIds,IFields a_Fields)
    {
        // Both maps are replaced only when the field is supported and ids are given; otherwise
        // earlier maps remain as loaded.
        if(a_Fields.isSupported(1411, 0) && a_RawContactIds.size() > 0)
        {
            preloadContactsPhotoVersion(a_RawContactIds);
            preloadContactsAdditionalField(a_RawContactIds);
        }
    }

    public void batchModeEnd()
    {
        // Applies every queued operation, then starts an empty collector so the same operations
        // are not committed twice; the maps are left as they are.
        _batchModeCollector.commit();
                
        _batchModeCollector = new BatchModeCollector(mContext,TAdditionalField.getAuthority());
    }
       
    private void preloadContactsPhotoVersion(List<String> a_RawContactIds)
    {
        
        final String[] selectionArguments = new String[] { Photo.CONTENT_ITEM_TYPE };
        
        final String df_RawContactPhotoFkColumn  = Data.RAW_CONTACT_ID;
        // Joined and split again below, giving raw contact id, photo id and data version at cursor
        // columns 0, 1 and 2.
        final String df_RawContactID_PhotoVersion = df_RawContactPhotoFkColumn + ","+ Data.PHOTO_ID+ ","+ Data.DATA_VERSION;

        final String[] a_Columns = df_RawContactID_PhotoVersion.split(",");
 
        _mapOfPhotoDataVersions = new HashMap<String, Integer>(a_RawContactIds.size());
        
        // Filters on the photo MIME type and pages the id list into IN clauses, returning one
        // cursor row per step.
        SelectInIterator iterator = new SelectInIterator(mContext, 
            Data.CONTENT_URI, 
            a_Columns, 
            Data.MIMETYPE+ "=? AND " + Data.RAW_CONTACT_ID+" IN ", 
            selectionArguments, 
            a_RawContactIds.iterator(), 
            a_RawContactIds.size());
            
        
        while(iterator.hasNext())
        {
            Cursor cursor = iterator.next();
            
            if(cursor!=null )
            {
                // photo_id > 0
                if(cursor.getInt(1)>0)
                {
                    // A later photo row for the same raw contact replaces the earlier version.
                    _mapOfPhotoDataVersions.put(cursor.getString(0),cursor.getInt(2));    
                }
            }
        }
        iterator.close();
    }
    
                                                  
    private void preloadContactsAdditionalField(List<String> a_RawContactIds)
    {
        
        final Uri        a_Uri                   = TAdditionalField.getContentUri();
        final String     a_Selection            = TAdditionalField.getSelection();
        final String[]   a_SelectionArguments = TAdditionalField.getSelectionArgs(2);
        final String[]   a_Columns               = TAdditionalField.getProjection();
 
        // Sized to the id list; it holds only contacts that already have a stored row.
        _mapOfContactsAdditionalField = new HashMap<String, TAdditionalField>(a_RawContactIds.size());

        SelectInIterator iterator = new SelectInIterator(mContext, 
            a_Uri, 
            a_Columns, 
            a_Selection, 
            a_SelectionArguments, 
            a_RawContactIds.iterator(), 
            a_RawContactIds.size());
            
        
        while(iterator.hasNext())
        {
            Cursor cursor = iterator.next();
            
            if(cursor!=null )
            {
                TAdditionalField additionalField = TAdditionalField.fromCursor(cursor);
                // Keyed by the contact id read from the row, so a repeated id keeps the last row
                // returned.
                _mapOfContactsAdditionalField.put(additionalField.contactId,additionalField);    
            }
        }
        iterator.close();
    }
	
}
