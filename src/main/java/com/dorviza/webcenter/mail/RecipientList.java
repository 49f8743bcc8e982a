package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Collects the recipients of one notification: plain e-mail addresses grouped by language code,
 * User objects of account holders, and user/email-group IDs.
 */
public class RecipientList implements Serializable {

	/**
	 * Changing this value stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 867499335124066238L;

	/**
	 * Prefix used in conjunction with the actual email group id when added as a unique identifier
	 * to the recipientUserIDs set. This is  necessary, because it is possible (but
	 * unlikely) that a valid user id has the same value as an existing email group id, but the two
	 * are not related ...
	 */
	public static final String groupEmailIDPrefix= "EMAIL_GROUP_ID_";

	/**
	 * Container with lists of e-mail addresses of simple recipients, per language.
	 */
	private Hashtable<String, Vector<String>> simpleUserListbyLanguage = null;

	/**
	 * Container for list of user and email group IDs associated with the recipientList.
	 */
	private Set<String> recipientUserIDs = null;
	
	/**
	 * Container for User objects of the recipients with a user account.
	 */
	private Set<User> authenticatedUsers = null;
	
	/**
	 * Set to true if users included to recipientUserIDs and authenticatedUsers are allowed to forward messages to other users.
	 */
	private boolean canBeForwarded;

	/**
	 * Default constructor
	 */
	public RecipientList() {
		simpleUserListbyLanguage = new Hashtable<String, Vector<String>> ();
		authenticatedUsers = new HashSet<User> ();
		recipientUserIDs = new HashSet<String> ();
		canBeForwarded = true; // forwarding is allowed by default
	}
	
	public boolean isEmpty() {
		// Only addresses and authenticated users count; a list holding only recipientUserIDs is
		// reported empty.
		return (simpleUserListbyLanguage.isEmpty() && authenticatedUsers.isEmpty());
	}

	/**
	 * Removes recipients found in the recipient list passed to this method from this
	 * recipient list: the simple e-mail addresses per language and the authenticated users.
	 * 
	 * @param sourceRecipientList Recipient list whose recipients are removed from this recipient list.
	 */
	public void removeRecipients(RecipientList sourceRecipientList) {

		// The getters return the live collections, so this list is changed in place.
		Hashtable<String, Vector<String>> targetList = this.getSimpleRecipientList();
		Hashtable<String, Vector<String>> sourceList = sourceRecipientList.getSimpleRecipientList();

		// For each language present in both lists, remove the members of the source email list
		// from the target list. If all entries of a target language have been removed, remove
		// the matching language entry from the targetList.
		Enumeration<String> targetLangEnum = targetList.keys();
		while (targetLangEnum.hasMoreElements()) {
			String curLang = targetLangEnum.nextElement();
			if (sourceList.containsKey(curLang)) {
			
				Vector<String> sourceEMailList = sourceList.get(curLang);
				Vector<String> targetEMailList = targetList.get(curLang);
				// Addresses are compared with String.equals, so an address that differs only in
				// letter case is kept.
				targetEMailList.removeAll(sourceEMailList);
				if (targetEMailList.isEmpty()) {
					targetList.remove(curLang);
				}
			}
		}
		// Remove all users in the source user list from the target user list;
		this.getAuthenticatedUsers().removeAll(sourceRecipientList.getAuthenticatedUsers());
	}
	
	/**
	 * Returns the internal table, not a copy; changes made by the caller change this list.
	 */
	public Hashtable<String, Vector<String>> getSimpleRecipientList () {
		return simpleUserListbyLanguage;
	}

	public Set<User> getAuthenticatedUsers () {
		return authenticatedUsers;
	}
	
	public Set<String> getRecipientUserIDs () {
		return recipientUserIDs;
	}
	
	/**
	 * Adds a user or email group id to the recipientUserIDs list.
	 * 
	 * @param objID the ID to add
	 * @param isEmailGroup add objID to the list with ( true) or without ( false ) prefix groupEmailIDPrefix
	 */
	private void addRecipientUserOrGroupID (String objID, boolean isEmailGroup) {
		if (isEmailGroup) {
			// For example, group "42" is stored as "EMAIL_GROUP_ID_42", while user "42" stays
			// "42".
			recipientUserIDs.add (groupEmailIDPrefix + objID);
		}
		else {
			recipientUserIDs.add(objID);
		}
	} 

	public void addRecipientUserID (String userID) {
		addRecipientUserOrGroupID(userID, false);
	} 

	public void addRecipientEmailGroupID (String groupID) {
		addRecipientUserOrGroupID(groupID, true);
	} 

	public void addSimpleRecipients(Hashtable<String, Vector<String>> userList) {

		// Get all languages from the source user list and merge each contained list into
		// this recipient list.
		Enumeration<String> langEnum = userList.keys();
		while(langEnum.hasMoreElements()) {
			String curLang = (String) langEnum.nextElement();
			Vector<String> newUserAddressList = userList.get(curLang);
			if (!simpleUserListbyLanguage.containsKey(curLang)) {
				simpleUserListbyLanguage.put(curLang, new Vector<String>(newUserAddressList));
			}
			else {
				Vector<String> curUserAddressList = simpleUserListbyLanguage.get(curLang);
				// NOTE: First remove duplicate e-mail addresses and then add all addresses to merge
				// from the newUserAddressList to the curUserAddressList.
				curUserAddressList.removeAll(newUserAddressList);
				curUserAddressList.addAll(newUserAddressList);
			}
		}
	}

	public void addAuthenticatedRecipients(Collection<User> usersToAdd) {
		authenticatedUsers.addAll(usersToAdd);
	}
	
	public void addAuthenticatedRecipientUser(User userToAdd) {
		authenticatedUsers.add(userToAdd);
	} 
	
	/**
	 * Adds a recipient list, merging the content of the passed recipient list with the
	 *  contents of this list.
	 * @param sourceContainer The recipient list to add to the current container.
	 * 
	 */
	public void addRecipients (RecipientList sourceContainer) {		
		addSimpleRecipients(sourceContainer.getSimpleRecipientList());
		// recipientUserIDs and canBeForwarded of the source are not merged.
		addAuthenticatedRecipients(sourceContainer.getAuthenticatedUsers());
	}

	public void addSimpleRecipient(String langCode, String address) {
		if (!simpleUserListbyLanguage.containsKey(langCode)) {
			Vector<String> newAddressList = new Vector<String> (1, 5);
			newAddressList.add(address);
			simpleUserListbyLanguage.put(langCode, newAddressList);
		}
		else {
			Vector<String> curAddressList = simpleUserListbyLanguage.get(langCode);
			// Prevents duplicates within one language only; the same address may still appear
			// under another language.
			if (!curAddressList.contains(address)) {
				curAddressList.add(address);
			}
		}
	}

	
	public boolean canBeForwarded() {
		return canBeForwarded;
	}


	public void setCanBeForwarded(boolean canBeForwarded) {
		this.canBeForwarded = canBeForwarded;
	}
}
