/*
 * Wraps a ContactQuery built from the Android context and forwards each contact call to it
 * unchanged, so all reading of the contacts provider happens in ContactQuery.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;

public final class ContactManager {
	private ContactQuery contactQuery = null;
	
	public ContactManager(Context context) {
		NoOpRunnable noOp = new NoOpRunnable();
		this.initContactQuery(context);
	}
	
	/**
	 * Drops any earlier query object and builds a new one for the given context.
	 */
	private void initContactQuery(Context context) {
		if (this.contactQuery != null) {
			this.contactQuery = null;
		}
		this.contactQuery = new ContactQuery(context);
	}
	
	public final String queryContactJson(String strQuery) {
		return this.contactQuery.queryContactJson(strQuery);
	}
	
	public final ContactList queryAllContacts() {
		return this.contactQuery.queryAllContacts();		
	}
	
	public final int countContacts() {
		return this.contactQuery.countContacts();
	}
}
