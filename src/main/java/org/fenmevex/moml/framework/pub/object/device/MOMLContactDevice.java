/*
 * Gives scripts contact access as the object "device.contact". Reads (getXml, getList, count) go
 * through a ContactManager built from the window context. insert and modify do no data work of
 * their own and start system activities instead. One shared method table, built on the first
 * request, declares the script methods.
 */
package org.fenmevex.moml.framework.pub.object.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.ContactList;
import org.fenmevex.moml.core.framework.ContactManager;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script object "device.contact". Its method table is registered with empty version strings
 * throughout.
 */
public class MOMLContactDevice extends BaseObject {

	@Override
	public String getDefaultName() {
		return "device.contact";
	}
	
	private ContactManager contacts = null;

	public MOMLContactDevice(MOMLContext context) {
		super(context);
		// The helper is built from the window context, not from the MOMLContext.
		contacts = new ContactManager(getWindowContext());
	}

	public static ObjectApiInfo objApiInfo = null;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if( objApiInfo == null )
		{
			objApiInfo =  ObjectApiInfo.createObjectApiInfo( "device.contact", "", "", "", MOMLContactDevice.class.getSuperclass());
			objApiInfo.registerMethod("getXml", null, 1, "", "", "");
			objApiInfo.registerMethod("insert", null, 0, "", "", "");
			objApiInfo.registerMethod("modify", null, 1, "", "", "");
			objApiInfo.registerMethod("count", null, 0, "", "", "");
			objApiInfo.registerMethod("getList", null, 0, "", "", "");
		}
		return objApiInfo;
	}

	public String getXml(String contactId)
	{
		// Returns whatever queryContactJson yields for the id, which is passed through as a string
		// without checks.
		return contacts.queryContactJson(contactId);
	}
	
	/**
	 * Registered with no arguments; returns the ContactList from the helper as it comes.
	 */
	public ContactList getList() {
		return contacts.queryAllContacts();
	}

	/**
	 * Names the contacts editor activity explicitly. If that component is absent, startActivity
	 * throws ActivityNotFoundException.
	 */
	public void insert() {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setComponent(new ComponentName("com.android.contacts","com.android.contacts.ui.EditContactActivity"));
		
		Context context = getWindowContext();
		context.startActivity(intent);
	}
	
	public void modify(String contactId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Appends the id as the last path segment, so id "42" gives Contacts.CONTENT_URI followed
		// by "/42", and ACTION_VIEW lets the system pick the screen that shows it.
		intent.setData(Uri.withAppendedPath(Contacts.CONTENT_URI, contactId));
		Context context = getWindowContext();
		context.startActivity(intent);
	}
	
	public int count() {
		// Asks the helper for the count directly, so no ContactList is built.
		return contacts.countContacts();
	}
}
