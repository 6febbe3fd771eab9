/*
 * Holds one contact's details as plain strings and org.json arrays, set and read through setters
 * and getters with no checks or conversion. The constructor gives every string an empty value and
 * every array a new empty JSONArray, so a fresh contact never returns null until a setter is
 * passed null. ContactQuery puts other data into several fields: organization gets the photo as
 * Base64, birthday the group name, websites the organizations, relations the messengers, nickname
 * the note, notes the nickname and groups the websites.
 */
package org.fenmevex.moml.core.framework;

import org.json.JSONArray;

public final class Contact {
	private String contactId = null;
	private String displayName = null;
	private JSONArray phones = null;
	private String organization = null;
	private JSONArray emails = null;
	private String birthday = null;
	private JSONArray addresses = null;
	private JSONArray websites = null;
	private JSONArray events = null;
	private JSONArray relations = null;
	private String nickname = null;
	private String notes = null;
	private JSONArray groups = null;
	
	/**
	 * Empty defaults let ContactQuery skip a setter when a lookup returns null and still leave a
	 * non-null value to read.
	 */
	public Contact() {
		this.contactId = "";
		this.displayName = "";
		this.phones = new JSONArray();
		this.organization = "";
		this.emails = new JSONArray();
		this.birthday = "";
		this.addresses = new JSONArray();
		this.websites = new JSONArray();
		this.events = new JSONArray();
		this.relations = new JSONArray();
		this.nickname = "";
		this.notes = "";
		this.groups = new JSONArray();
	}
	
	public final String getContactId() {
		return contactId;
	}

	public final void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public final String getDisplayName() {
		return displayName;
	}
	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	/**
	 * Array getters return the stored array itself, so a caller that changes it changes this
	 * contact.
	 */
	public final JSONArray getPhones() {
		return phones;
	}
	public final void setPhones(JSONArray phones) {
		this.phones = phones;
	}
	public final String getOrganization() {
		return organization;
	}
	public final void setOrganization(String organization) {
		this.organization = organization;
	}
	public final JSONArray getEmails() {
		return emails;
	}
	public final void setEmails(JSONArray emails) {
		this.emails = emails;
	}
	public final String getBirthday() {
		return birthday;
	}
	public final void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public final JSONArray getAddresses() {
		return addresses;
	}
	public final void setAddresses(JSONArray addresses) {
		this.addresses = addresses;
	}
	public final JSONArray getWebsites() {
		return websites;
	}
	public final void setWebsites(JSONArray websites) {
		this.websites = websites;
	}
	public final JSONArray getEvents() {
		return events;
	}
	public final void setEvents(JSONArray events) {
		this.events = events;
	}
	public final JSONArray getRelations() {
		return relations;
	}
	public final void setRelations(JSONArray relations) {
		this.relations = relations;
	}
	public final String getNickname() {
		return nickname;
	}
	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public final String getNotes() {
		return notes;
	}
	public final void setNotes(String notes) {
		this.notes = notes;
	}
	public final JSONArray getGroups() {
		return groups;
	}
	public final void setGroups(JSONArray groups) {
		this.groups = groups;
	}
}
