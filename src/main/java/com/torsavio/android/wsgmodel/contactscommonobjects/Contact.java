package com.torsavio.android.wsgmodel.contactscommonobjects;

import com.torsavio.android.wsgmodel.addressbook.EndpointAssoc;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of a contact.
 * 
 */
public class Contact {
	private String sortKey;
	private String displayName;
	private String prefix;
	private String firstName;
	private String lastName;
	private String middleName;
	private String suffix;
	private String nickname;
	private String company;
	private String title;
	private String birthday;
	private String notes;
	private String jobTitle;
	private String primaryEmail;
    private boolean favorite;
    private boolean modified;
	private int kind;
	private List<String> groups = new ArrayList<String>();
	private List<Telephone> phones =  new ArrayList<Telephone>();
	private List<Email> emails =  new ArrayList<Email>();
	private List<Im> ims =  new ArrayList<Im>();
	private List<Address> addresses =  new ArrayList<Address>();
	private List<WebPage> webPages =  new ArrayList<WebPage>();
	private List<EndpointAssoc> endpoints = new ArrayList<EndpointAssoc>();
	private int version;
	
	/**
	 * Factory method for creating instances of Contact.
	 * 
	 * @return
	 */
	public static Contact create() {
		return new Contact();
	}

	/**
	 * Retrieves a list of Contact addresses.
	 * 
	 * @return
	 */
	public final List<Address> getAddresses() {
		return addresses;
	}
	
	/**
	 * Sets a list of Contact addresses.
	 * 
	 * @param addresses
	 */
	public final void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
	}
	
	/**
	 * Sets title of the contact.
	 * 
	 * @param title
	 */
	public final void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Sets job title of the contact.
	 * 
	 * @param jobTitle
	 */
	public final void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}
	
	/**
	 * Retrieves a list of Contact emails.
	 * 
	 * @return
	 */
	public final List<Email> getEmails() {
		return emails;
	}
	
	/**
	 * Sets a list of Contact emails.
	 * 
	 * @param emails
	 */
	public final void setEmails(List<Email> emails) {
		this.emails = emails;
	}
	
	/**
	 * If true, sets the contact as a favorite.
	 * 
	 * @param favorite
	 */
	public final void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	
	/**
	 * Sets notes of the contact.
	 * 
	 * @param notes
	 */
	public final void setNotes(String notes) {
		this.notes = notes;
	}
	
	/**
	 * Sets contact display name.
	 * 
	 * @param displayName
	 */
	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Retrieves a list of Contact IMs.
	 * 
	 * @return
	 */
	public final List<Im> getIms() {
		return ims;
	}
	
	/**
	 * Sets a list of Contact IMs.
	 * 
	 * @param ims
	 */
	public final void setIms(List<Im> ims) {
		this.ims = ims;
	}

	/**
	 * Retrieves the Contact nickname.
	 * 
	 * @return
	 */
	public final String getNickname() {
		return nickname;
	}
	
	/**
	 * Sets the Contact nickname.
	 * 
	 * @param nickname
	 */
	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Sets the Contact birthday.
	 * 
	 * @param birthday
	 */
	public final void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	/**
	 * Sets the Contact primary email.
	 * 
	 * @param primaryEmail
	 */
	public final void setPrimaryEmail(String primaryEmail) {
		this.primaryEmail = primaryEmail;
	}

	/**
	 * Retrieves the Contact firstname.
	 * 
	 * @return
	 */
	public final String getFirstName() {
		return firstName;
	}
	
	/**
	 * Sets the Contact firstname.
	 * 
	 * @param firstName
	 */
	public final void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	/**
	 * Retrieves the Contact lastname.
	 * 
	 * @return
	 */
	public final String getLastName() {
		return lastName;
	}
	
	/**
	 * Sets the Contact lastname.
	 * 
	 * @param lastName
	 */
	public final void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	/**
	 * Retrieves the Contact prefix.
	 * 
	 * @return
	 */
	public final String getPrefix() {
		return prefix;
	}
	
	/**
	 * Sets the Contact prefix.
	 * 
	 * @param prefix
	 */
	public final void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	/**
	 * Retrieves the Contact suffix.
	 * 
	 * @return
	 */
	public final String getSuffix() {
		return suffix;
	}
	
	/**
	 * Sets the Contact suffix.
	 * 
	 * @param suffix
	 */
	public final void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	
	/**
	 * Sets the Contact middlename.
	 * 
	 * @param middleName
	 */
	public final void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	/**
	 * Retrieves the Contact company.
	 * 
	 * @return
	 */
	public final String getCompany() {
		return company;
	}
	
	/**
	 * Sets the Contact company.
	 * 
	 * @param company
	 */
	public final void setCompany(String company) {
		this.company = company;
	}
	
	/**
	 * Retrieves a list of Contact phones
	 * 
	 * @return
	 */
	public final List<Telephone> getPhones() {
		return phones;
	}
	
	/**
	 * Sets a list of Contact phones.
	 * 
	 * @param phones
	 */
	public final void setPhones(List<Telephone> phones) {
		this.phones = phones;
	}

	/**
	 * Sets the contact kind.
	 * 
	 * @param kind
	 */
	public final void setKind(int kind) {
		this.kind = kind;
	}

	/**
	 * Retrieves a list of web page URLs.
	 * 
	 * @return
	 */
	public final List<WebPage> getWebPages() {
		return webPages;
	}

	/**
	 * Sets a list of web page URLs
	 * 
	 * @param webPages
	 */
	public final void setWebPages(List<WebPage> webPages) {
		this.webPages = webPages;
	}

	/**
	 * Marks the contact as modified; the argument is ignored.
	 * 
	 * @param modified
	 */
	public final void markModified(boolean modified) {
		this.modified = true;
	}

	/**
	 * Sets the contact version.
	 * 
	 * @param version
	 */
	public final void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * Sets the sort key for the contact
	 * 
	 * @param sortKey
	 */
	public final void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	
}
