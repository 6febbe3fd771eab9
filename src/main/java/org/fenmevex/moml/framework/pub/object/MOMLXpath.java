/*
 * Script xpath object that forwards each query to a new XpathManager. The plain calls pass the
 * context ID captured at construction. The Ex calls hand over the context objects together with a
 * source name, URL or XML text. getNode alone evaluates directly with the standard XPath API,
 * against a node object the caller supplies.
 */
package org.fenmevex.moml.framework.pub.object;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLXpath extends BaseObject {

	public static final String OBJ_NAME = "xpath";
	public static final String CLASS_NAME = MOMLXpath.class.getName();

	private final String contextId;

	public static ObjectApiInfo objApiInfo;
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("xpath", "1.0.2", "1.0.2", "", MOMLXpath.class.getSuperclass());
			// The second argument maps a script name onto a differently named method, such as
			// evaluate onto getEvaluate; it is null where the names match, as for xmlData.
			objApiInfo.registerMethod("evaluate", "getEvaluate", true, 1, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("position", "getPosition", true, 0, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("count", "getCount", true, 1, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("evaluateEx", "getEvaluateEx", true, 2, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("xmlData", null, true, 1, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("xmlDataEx", null, true, 2, "1.0.2", "1.0.2", "");
		}
		return objApiInfo;
	}

	public MOMLXpath(MOMLContext context) {
		super(context);

		// Fixed for the object's lifetime; later calls do not read the context ID again.
		contextId = this.getMomlContext().getId();
	}

	@Override
	public String getDefaultName() {
		return MOMLXpath.OBJ_NAME;
	}

	/**
	 * A null result from the manager becomes "".
	 */
	public String getEvaluate(CallContext context, String path) {
		XpathManager xpm = new XpathManager();
		String r = xpm.xpathEvaluate(contextId, path);

		if (r != null) return r;
		return "";
	}

	public String getEvaluateEx(CallContext context, String name, String path) {
		// Text starting with '<' is treated as inline XML, and its result is returned as is.
		// Anything else goes through xpathEvaluateEx, whose null result becomes "".
		if (name.startsWith("<")) { // xml
			XpathManager xpm = new XpathManager();
			return xpm.getValue(this.getMomlContext(), name, path);
		} else {
			XpathManager xpm = new XpathManager();
			String r = xpm.xpathEvaluateEx(getMomlContext(),context,name, path);

			if (r != null) return r;
			return "";
		}
	}

	/**
	 * Creates a new XPath on each call. An invalid expression is logged and gives null, and
	 * XPathConstants.NODE also gives null when nothing matches.
	 */
	public Object getNode(Object nodeSet, String path) {
		Object node = null;
		try {
			node = XPathFactory.newInstance().newXPath().evaluate(path, nodeSet, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			node = null;
		}

		return node;
	}

	/**
	 * Returns the manager's node position for this object's context ID unchanged.
	 */
	public int getPosition(CallContext context) {
		XpathManager xpm = new XpathManager();
		return xpm.xpathNodePosition(contextId);
	}

	public String xmlData(CallContext context, String path) {
		XpathManager xpm = new XpathManager();
		return xpm.xpathNodeStr(contextId, path);
	}

	public String xmlDataEx(CallContext context, String urlOrXmlStr, String path) {
		XpathManager xpm = new XpathManager();
		return xpm.xpathNodeStrEx(getMomlContext(),context,urlOrXmlStr, path);
	}

	public int getCount(CallContext context, String path) {
		XpathManager xpm = new XpathManager();
		return xpm.xpathNodeCount(contextId, path);
	}
}
