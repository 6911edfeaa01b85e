package com.vallevel.api.contactsimport;

import android.database.Cursor;

import java.util.List;

/**
 * <p>
 * Core interface to support the contact import process.
 * Observers are informed about changes of the contacts import state.
 * </p>
 */
public interface ContactsImport {

	/**
	 * No import option.
	 */
	public static final int OPTION_NONE = 0x00;

	/**
	 * Option duplicate the contacts.
	 */
	public static final int OPTION_DUPLICATE = 0x01;
	
	/**
	 * Option merge the contacts.
	 */
	public static final int OPTION_MERGE = 0x02;

	/**
	 * Default common accounts filter.
	 */
	public static final int ACCOUNT_TYPE_ALL = 0x00;

	/**
	 * SIM accounts type filter.
	 */
	public static final int ACCOUNT_TYPE_SIM = 0x01;
	
	/**
	 * Contact accounts type filter.
	 */
	public static final int ACCOUNT_TYPE_CONTACT = 0x02;

    /**
     * Account type filter to allow ONLY accounts that are readable and writable.
     */
    public static final int ACCOUNT_TYPE_READABLE_WRITABLE = 0x04;

	/**
	 * Default contacts filter.
	 * Imports all available contacts present on Android phone.
	 */
    public static final int FILTER_CONTACT_NONE = 0x00;

    /**
     * Contacts filter to allow only contacts that have a phone number in their record.
     */
	public static final int FILTER_CONTACT_HAS_PHONE_NUMBER = 0x01;

    /**
     * Contacts filter to allow only contacts that have an email in their record.
     */
    public static final int FILTER_CONTACT_HAS_EMAIL = 0x02;

	/**
     * <p>
	 * Set the accounts file path .
	 * 
     * @param a_sAccountsFilePath 
     * 			the accounts file path.
     */	
	public void setAccountFilePath(final String a_sAccountsFilePath);	
	
	
	/**
     * <p>
	 * Query the accounts matching an account option.
     * </p>
     * 
     * @param a_iAccountOption 
     * 			accountOption value to filter the accounts result.
     * 
	 * @return Corresponding list of accounts.
     * 
     * @see #ACCOUNT_TYPE_ALL
     * @see #ACCOUNT_TYPE_SIM
     * @see #ACCOUNT_TYPE_CONTACT
     * @see #ACCOUNT_TYPE_READABLE_WRITABLE
	 */	
	public List<Account> getAccounts( int a_iAccountOption);
	
	
	/**
     * <p>
	 * Query the accounts matching an account option.
     * </p>
     * 
     * @param a_iAccountOption 
     * 			accountOption value to filter the accounts result.
     * @param a_getAllAccounts
     * 			whether all accounts are requested.
     * 
	 * @return Corresponding list of accounts.
     *
     * @see #ACCOUNT_TYPE_ALL
     * @see #ACCOUNT_TYPE_SIM
     * @see #ACCOUNT_TYPE_CONTACT
     * @see #ACCOUNT_TYPE_READABLE_WRITABLE
	 */	
	public List<Account> getAccounts( int a_iAccountOption, boolean a_getAllAccounts);

    /** 
     * <p>
     * Import a list of contacts.
     * </p>
     * 
     * @param accounts the contacts to import
     * 
     * @param a_iImportOption
     * 			additional import option (duplicate, merge)
     * 
     * @see #OPTION_NONE
     * @see #OPTION_DUPLICATE
     * @see #OPTION_MERGE
     */
    public void importContacts( List<Integer> accounts, final int a_iImportOption);

	  /** 
     * <p>
     * Import the contacts of the given Android accounts.
     * </p>
     * 
     * @param a_poAccounts Android accounts available in the Android device
     * 
     * @param a_iImportOption
     * 			additional import option (duplicate, merge)
     * 
     * @see #OPTION_NONE
     * @see #OPTION_DUPLICATE
     * @see #OPTION_MERGE
     */
    public void importContactsFromAccounts(final List<Account> a_poAccounts, final int a_iImportOption);

	/** 
     * <p>
     * Stop the current import if is active.
     * </p>
     */
    public void stopImport( );
  
    /**
     * <p>
     * Registers a listener to receive events about the progress of Contacts Import.
     * </p>
     * 
     * @param a_oObserver Instance of object implementing ContactsImportObserver interface.
     * @throws ContactsImportException.
     */
    public void registerObserver(ContactsImportObserver a_oObserver)
    		throws ContactsImportException;

    /**
     * <p>
     * Unregisters a listener to receive events about the progress of Contacts Import.
     * </p>
     * 
     * @param a_oObserver Instance of object implementing ContactsImportObserver interface.
     * @throws ContactsImportException.
     */
    public void unregisterObserver(ContactsImportObserver a_oObserver)
    		throws ContactsImportException;
    
    /**
     * Returns a cursor over the contacts of the given accounts, filtered by a_iFilterOption. The
     * FILTER_CONTACT_* values are distinct bits, FILTER_CONTACT_HAS_PHONE_NUMBER 0x01 and
     * FILTER_CONTACT_HAS_EMAIL 0x02, with FILTER_CONTACT_NONE as 0 applying no filter.
     */
    public Cursor getContacts(  final List<Account> a_listAccount,
                                final int a_iFilterOption);
    
    
    /**
     * <p>
     * Defines the account used as a destination to import contacts.
     * </p>
     * 
     * @param a_oAccount an Android account.
     * @throws ContactsImportException a particular error occurs.
     * 
     */
    public void setDestinationAccount(final Account a_oAccount) throws ContactsImportException;
}
