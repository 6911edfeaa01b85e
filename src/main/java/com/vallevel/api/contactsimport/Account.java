package com.vallevel.api.contactsimport;

/**
 * <p>
 * This interface lists information about an Android account available on the phone.
 * </p>
 */
public interface Account {
	
	/**
	 * Constant for the Account authority "Contact", used with {@link Account#getAuthorities()} to know if the account contains Contact.
	 */
	public static final int AUTHORITY_CONTACT = 1;
	
	/**
	 * Constant for the Account authority "calendar", used with {@link Account#getAuthorities()} to know if the account contains Calendar.
	 */
	public static final int AUTHORITY_CALENDAR = 2;
	
	/**
	 * <p>
	 * The account display name.
	 * </p>
	 * 
	 * @return the account display name.
	 */
	public String getAccountDisplayName();


	/**
	 * <p>
	 * The account name.
	 * </p>
	 * 
	 * @return the account name.
	 */
	public String getAccountName();

	
	/**
	 * <p>
	 * The account type.
	 * </p>
	 * 
	 * @return the account type.
	 */
	public String getAccountType();
		
	
	/**
	 * <p>
	 * Get the account authorities.
	 * </p>
	 * 
	 * @return AUTHORITY_CONTACT or AUTHORITY_CALENDAR
	 */
	public int getAuthorities();
	
	
	/**
	 * <p>
	 * Get the ability of the account to receive new contact .
	 * </p>
	 * 
	 * @return true if the account is writable
	 */
	public boolean getIsReadWrite();
	
	
	/**
	 *
	 * <p>
	 * Get the capability of the account to be the default account for Android.
	 * </p>
	 *
	 * @return true the account is a default account for Android
	 */
	public boolean isDefault();



	/**
	 * <p>
	 * Checks if the account is available from SIM card.
	 * </p>
	 * 
	 * @return true the account is available from SIM card
	 */
	public boolean isSim();

	
	/**
	 * <p>
	 * Checks if the account is a slave account.
	 * </p>
	 * 
	 * @return true it's a slave account
	 */
	public boolean isSlave();
	
	/**
	 * <p>
	 * Get the number of contact within the account.
	 * </p>
	 * 
	 * @return the number of contacts in the account
	 */
	public long getContactCount();

}
