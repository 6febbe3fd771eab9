/*
 * Reads contacts from the Android contacts provider and turns each row into a Contact, filling its
 * fields with one MomlHelper lookup per kind of detail, keyed by the contact id. queryAllContacts
 * and queryContactJson both go through queryContacts, the first with no filter and the second with
 * an exact display-name match. queryContactJson then turns the list into a string with
 * MomlHelper.toContactXml, while countContacts only counts rows and builds no contacts.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import org.json.JSONArray;

public final class ContactQuery {
	private Context context = null;
	
	public ContactQuery(Context context) {
		this.context = context;
	}
	
	public final ContactList queryAllContacts() {
		return this.queryContacts("");
	}
	
	/**
	 * Counts every row of the contacts table with no filter, then closes the cursor.
	 */
	public final int countContacts() {
		Uri contactUri= ContactsContract.Contacts.CONTENT_URI;  
		Cursor cursor = this.context.getContentResolver().query(
				contactUri,
				null,
				null,
				null,
				null
		);
		int contactCount = cursor.getCount();
		cursor.close();
		return contactCount;
	}
	
	/**
	 * Returns null when the provider gives no cursor, because queryContacts then returns null; an
	 * empty list is still passed to MomlHelper.
	 */
	public final String queryContactJson(String strQuery) {
		String strJson = null;
		ContactList contactList = this.queryContacts(strQuery);
		if (contactList != null && !contactList.equals("")) {
			strJson = MomlHelper.toContactXml(contactList);
		}
		return strJson;
	}
	
	private ContactList queryContacts(String strQuery) {
		Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
		String strFilter = null;
		String[] filterArgs = null;
		// A null or empty query leaves the selection null so all contacts are read; otherwise only
		// an exact display-name match counts, so "Ann" matches "Ann" but not "Anna".
		if (!TextUtils.isEmpty(strQuery)) {
			strFilter = ContactsContract.Contacts.DISPLAY_NAME + " = ?";
			filterArgs = new String[] { strQuery };
		}
		Cursor cursor = this.context.getContentResolver().query(contactUri, null,
				strFilter, filterArgs, null);
		if (cursor == null) {
		    return null;
		}
		ContactList contactList = new ContactList();
		// With no rows moveToFirst is false and an empty list is returned; the column indexes are
		// looked up once and reused for every row.
		if (cursor.moveToFirst()) {
			int idxId = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
			int idxDisplayName = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
			try {
				do {
					Contact contact = new Contact();
					String contactId = cursor.getString(idxId);
					contact.setContactId(contactId);
					// A row with a null id is never added to the list.
					if (contactId != null) {												//String contactId
						String displayName = cursor.getString(idxDisplayName);
						contact.setDisplayName(displayName);								//String displayName
						
						JSONArray phones = new JSONArray();
						phones = MomlHelper.getPhones(this.context, contactId);
						if (phones != null) {
							contact.setPhones(phones);										//JSONArray array
						}
						
						// A missing photo is stored as an empty string, and the photo goes into
						// the organization field.
						String base64Image = MomlHelper.getPhotoBase64(this.context, contactId);
						if (base64Image == null) {
							base64Image = "";
						}
						contact.setOrganization(base64Image);								//String base64
						
						JSONArray emails = new JSONArray();
						emails = MomlHelper.getEmails(this.context, contactId);
						if (emails != null) {
							contact.setEmails(emails);										//JSONArray array
						}
						
						String groupName = MomlHelper.getGroupName(this.context, contactId);
						if (groupName != null) {
							contact.setBirthday(groupName);									//String groupName
						}
						
						JSONArray addresses = new JSONArray();
						addresses = MomlHelper.getAddresses(this.context, contactId);
						if (addresses != null) {
							contact.setAddresses(addresses);								//JSONArray addresses
						}
						
						JSONArray websites = new JSONArray();
						// The organizations array is stored in the websites field.
						JSONArray organizations = MomlHelper.getOrganizations(this.context, contactId);
						if (organizations != null) {
							contact.setWebsites(organizations);	//JSONArray organizations
						}
						
						JSONArray events = new JSONArray();
						events = MomlHelper.getEvents(this.context, contactId);
						if (events != null) {
							contact.setEvents(events);										//JSONArray events
						}
						
						JSONArray relations = new JSONArray();
						relations = MomlHelper.getMessengers(this.context, contactId);
						if (relations != null) {
							contact.setRelations(relations);								//JSONArray messengers
						}
						
						// Note and nickname are crossed: the note goes into the nickname field and
						// the nickname into the notes field.
						String note = MomlHelper.getNote(this.context, contactId);
						if (note != null) {
							contact.setNickname(note);										//String note
						}
						
						String nickname = MomlHelper.getNickname(this.context, contactId);
						if (nickname != null) {
							contact.setNotes(nickname);										//String nickname
						}
						
						JSONArray groups = new JSONArray();
						groups = MomlHelper.getWebsites(this.context, contactId);
						if (groups != null) {
							contact.setGroups(groups);										//JSONArray websites
						}
						
						contactList.addContact(contact);
					}
				} while (cursor.moveToNext());
			} catch (Exception e) {
				// Any exception ends the loop; contacts added before it are still returned.
				e.printStackTrace();
			}
		}
		cursor.close();
		return contactList;
	}
}
