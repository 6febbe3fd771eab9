/*
 * Exposes one script method, groupByOrder, by registering it in a lazily built API table and
 * forwarding each call, with the caller's context, to an XmlProcessingManager that each instance
 * creates.
 */
package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.XmlProcessingManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script-facing "xmlProcessing" object: groupByOrder(id, nodePath, startPos, displayGroup) returns
 * the nodes of a data source grouped by a value, as XML text (see XmlProcessingNative).
 */
public class XmlProcessing extends BaseObject {
	public static final String OBJ_NAME = "xmlProcessing";

	public static ObjectApiInfo objApiInfo;

	/**
	 * Built on the first call and kept in the static field, so every later call returns the same
	 * table.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo(OBJ_NAME, "1.0.2", "1.0.2", "", XmlProcessing.class.getSuperclass());
			// The argument count of 4 matches the parameters of groupByOrder that follow the
			// CallContext.
			objApiInfo.registerMethod("groupByOrder", null, true, 4, "1.0.2", "1.0.2", "");
		}
		return objApiInfo;
	}

	private final XmlProcessingManager manager;

	public XmlProcessing(MOMLContext context) {
		super(context);
		// Each instance owns its manager, created from the same context that is passed to the
		// superclass.
		manager = new XmlProcessingManager(context);
	}

	@Override
	public String getDefaultName() {
		return OBJ_NAME;
	}

	public String groupByOrder(CallContext context, String id, String nodePath, int startPos, String displayGroup) {
		return manager.groupByOrder(context, id, nodePath, startPos, displayGroup);
	}
}
