/*
 * Keeps contacts in the order they were added, in an untyped list; getContact casts back to
 * Contact and throws for any index outside 0 to size minus one.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class ContactList {
	private ArrayList contacts = null;
	
	public ContactList() {
		this.contacts = new ArrayList();
	}
	
	public final void addContact(Contact contact) {
		this.contacts.add(contact);
	}
	
	public final Contact getContact(int index) {
		return (Contact) this.contacts.get(index);
	}
	
	public final int size() {
		return this.contacts.size();
	}	
}
