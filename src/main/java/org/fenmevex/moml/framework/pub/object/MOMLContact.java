/*
 * Script object "contact" whose API table registers four one-argument methods under version
 * "1.1.0.dev". getXmlData builds a fresh ContactManager from the window context and passes the
 * query string to queryContactJson. It returns void, so anything that call yields does not reach
 * the caller through this method.
 */
package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.ContactManager;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLContact extends BaseObject {	
	public final static String CLASS_NAME = MOMLContact.class.getName();

	@Override
	public String getDefaultName() {
		return "contact";
	}

	private ContactManager helper = null;

	public static ObjectApiInfo objApiInfo;

	/**
	 * Built once on the first call and then shared by all instances.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("contact", "1.1.0.dev", "1.1.0", "", MOMLContact.class.getSuperclass());
			objApiInfo.registerMethod("getXmlData", null, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("updateXmlData", null, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("add", null, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("delete", null, 1, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	public MOMLContact(MOMLContext context) {
		super(context);
	}
	public void getXmlData(String query)
	{
		initHelper();
		helper.queryContactJson(query);
	}
	public void updateXmlData(String id)
	{
	}
	public void add(String xmlData)
	{
		
	}
	public void delete(String id)
	{
		
	}
	
	/**
	 * Each call replaces the helper, so every query uses a new ContactManager bound to the current
	 * window context.
	 */
	private void initHelper() {
		if (helper != null)
			helper = null;
		helper = new ContactManager(getWindowContext());
	}
}
