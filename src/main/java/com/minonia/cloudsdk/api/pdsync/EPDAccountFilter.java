package com.minonia.cloudsdk.api.pdsync;

/**
 * The type of account to retrieve when listing them using {@link IPDSyncManager#getAccounts(EPDAccountFilter, boolean, IPDSyncManager.IPDAccountsCallback)}
 */
public enum EPDAccountFilter
{
	/**
	 * Get all accounts
	 */
	TYPE_ALL,
	
	/**
	 * Get local account only
	 */
	TYPE_LOCAL,
	
	/**
	 * Get only read/write container from account containing restricted container, like the IMAP account in {@link com.minonia.cloudsdk.api.pdsync.email.IPDEmailSyncManager}. If no restricted containers on account, behavior is the same as {@link #TYPE_ALL}
	 */
	TYPE_READ_WRITE,
	
	/**
	 * Get only SIM content (usually en/fr/locale). Only available on contacts
	 */
	TYPE_SIM
}
