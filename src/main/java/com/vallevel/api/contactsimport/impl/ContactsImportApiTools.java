package com.vallevel.api.contactsimport.impl;

import android.util.Log;

import com.vallevel.api.contactsimport.Account;
import com.vallevel.api.contactsimport.ContactsImportRetCode;
import com.vallevel.api.contactsimport.ContactsImportState;
import com.vallevel.app.CoreConfig;
import com.vallevel.tools.account.ContactAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Utils tool for Contacts Import class
 *
 */
public class ContactsImportApiTools {
	/**
	 * Logging here follows DefaultContactsImport.LOCAL_DEBUG.
	 */
	private final static boolean logEnabled = DefaultContactsImport.LOCAL_DEBUG;

	
	/**
	 * To return the ContactsImportRetCode corresponding to an internal result code
	 *
	 * @param a_iReturnCode the internal result code
	 * @return ContactsImportRetCode corresponding to the result code, or null if unknown
	 * 
	 */
	public static ContactsImportRetCode toRetCode( final int a_iReturnCode){
        ContactsImportRetCode retCode = null;
        switch( a_iReturnCode )
		{
		// -5, -4 and -1 all count as success; -3 and -2 as failure. Any other code, including 0
		// and positive values, yields null, so callers must handle null.
		case -5:
		case -4:
		case -1:
			retCode = ContactsImportRetCode.OK;
			break;
			
		case -3:
			retCode = ContactsImportRetCode.KO;
			break;
			
		case -2:
			retCode = ContactsImportRetCode.KO;
			break;
			
		default:
			// unknown result code
			retCode = null;
			break;
		}
        
        return retCode;
	        
	}
	
	
	
	/**
	 * To return the ContactsImportState corresponding to an internal state
	 *
	 * @param a_iState the internal state
	 * 
	 * @return ContactsImportState corresponding to the state, or null if unknown
	 * 
	 */
	public static ContactsImportState toImportState( final int a_iState){
		ContactsImportState state = null;
		
		if(logEnabled)
		{
			Log.d(CoreConfig.PRODUCT_NAME,"ContactsImportApiTools - getContactsImportState of " + a_iState);
		}
		// 0 is start, 1 sending items, 2 end. Any other value yields null.
		switch( a_iState )
		{
		case 0:
			state = ContactsImportState.START_IMPORT;
			break;
			
		case 2:
			state = ContactsImportState.END_IMPORT;
			break;
			
		case 1:
			state = ContactsImportState.SENDING_ITEMS;
			break;
			
		default:
			break;
		}
		return state;
	}

	/**
	 * To return the list of API accounts corresponding to a list of ContactAccount
	 *
	 * @param a_poAccounts the accounts to convert
	 * 
	 * @return list of API accounts, or null if the given list is null or empty
	 * 
	 */
	
	public static List<Account> toAccountList(List<ContactAccount> a_poAccounts)
	{
		List<Account> listAccount = null;
		
		// A null or empty list yields null rather than an empty list, so callers must check for
		// null.
		if((null != a_poAccounts) && (a_poAccounts.size() >0))
		{
			
			listAccount = new ArrayList<Account>(a_poAccounts.size());
			for(int i = 0 ; i < a_poAccounts.size() ;i++)
			{
				// A null element still produces a DefaultAccount, with every field at its default.
				listAccount.add(new DefaultAccount(a_poAccounts.get(i)));

			}
			
			if(logEnabled)
			{
				// Built as one string so all accounts go out in a single log line.
				String sAccount = "";
				for(int i = 0 ; i < listAccount.size() ;i++)
				{
					sAccount = sAccount+ " getAccounts getAccountName "+listAccount.get(i).getAccountName() 
															+ " getAccountType() "+ listAccount.get(i).getAccountType()
															+ " getIsReadWrite() "+ listAccount.get(i).getIsReadWrite()
															+ " isSim() "+ listAccount.get(i).isSim()
															+ " countContact "+ listAccount.get(i).getContactCount();
				}
				Log.d(CoreConfig.PRODUCT_NAME,"ContactsImportApiTools - " + sAccount);
			}
		}
		else
		{
			// This branch logs on CoreConfig.DEBUG rather than logEnabled.
			if(CoreConfig.DEBUG)
			{
				Log.d(CoreConfig.PRODUCT_NAME,"ContactsImportApiTools - getAccounts empty parameter list" );
			}
			
		
			listAccount = null;
		
		}

		return listAccount;
	}
	
	/**
	 * To return the list of ContactAccount corresponding to a list of API accounts
	 *
	 * @param a_poAccount the accounts to convert
	 * 
	 * @return list of ContactAccount, or null if the given list is null or empty
	 * 
	 */
	
	public static List<ContactAccount> toContactAccounts(List<Account> a_poAccount)
	{
		List<ContactAccount> poModelAccount = null;
		
		if(logEnabled)
		{
			Log.d(CoreConfig.PRODUCT_NAME,"ContactsImportApiTools - getAccounts " );
		}
		
		if((null != a_poAccount) && (a_poAccount.size() >0))
		{

			poModelAccount= new ArrayList<ContactAccount>(a_poAccount.size());
			for(int i = 0 ; i < a_poAccount.size() ;i++)
			{
				// Only name, type, SIM flag and read-only cross over. Display name, authorities,
				// default, slave and contact count are not set.
				final ContactAccount oContactAccount = new ContactAccount();
				oContactAccount.setName(a_poAccount.get(i).getAccountName());
				oContactAccount.setType(a_poAccount.get(i).getAccountType());
				oContactAccount.setSim(a_poAccount.get(i).isSim());
				// readOnly is the inverse of getIsReadWrite().
				oContactAccount.readOnly = !a_poAccount.get(i).getIsReadWrite();

				poModelAccount.add(oContactAccount);
			}
			
			if(logEnabled)
			{
				for(int i = 0 ; i < poModelAccount.size() ;i++)
				{
					Log.d(CoreConfig.PRODUCT_NAME,"ContactsImportApiTools - getAccounts getAccountName "+poModelAccount.get(i).getName() 
																	+ " getAccountType() "+ poModelAccount.get(i).getType()
																	+ " getIsReadWrite() "+ poModelAccount.get(i).readOnly 
																	+ " isSim() "+ poModelAccount.get(i).isSim());

				}
			}

		}
		else
		{
			if(CoreConfig.DEBUG)
				{
					Log.d(CoreConfig.PRODUCT_NAME,"ContactsImportApiTools - getAccounts empty parameter list" );
				}
			
		
			poModelAccount = null;
		
		}

		return poModelAccount;
	}

	/**
	 * Converts one account, copying the same four fields as toContactAccounts. A null account
	 * yields null.
	 */
	public static ContactAccount toContactAccount(Account a_poAccount)
	{
		ContactAccount poModelAccount = null;
		
		if(logEnabled)
		{
			Log.d(CoreConfig.PRODUCT_NAME,"ContactsImportApiTools - getContactAccount " );
		}
		
		if(null != a_poAccount)
		{

			poModelAccount = new ContactAccount();
		    poModelAccount.setName(a_poAccount.getAccountName());
			poModelAccount.setType(a_poAccount.getAccountType());
			poModelAccount.setSim(a_poAccount.isSim());
			poModelAccount.readOnly = !a_poAccount.getIsReadWrite();
		}
		return poModelAccount;
	
	}
}
