package org.fenmevex.moml.framework.pub.datasource;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Java replacement of the former native XPath calls. Queries by context id run relative to the
 * row saved with xpathSaveDataSource; the Ex queries run on a DATASOURCE item of a page's
 * data source manager. Data comes from the DataSourceNative store.
 */
public class XpathNative {

	/** The saved row node of a context, or null. */
	private static Node rowNode(String contextId) {
		DataSourceNative.Row r = DataSourceNative.rows.get(contextId);
		return (r == null) ? null : r.node;
	}

	/** Makes row position of data source id the context node of the context's queries. */
	public void xpathSaveDataSource(String contextId, String id, int position) {
		synchronized (DataSourceNative.storeLock) {
			DataSourceNative.Source s = DataSourceNative.findSource(contextId, id);
			if (s == null || position < 0 || position >= s.rows.size()) {
				DataSourceNative.rows.remove(contextId);
				return;
			}
			DataSourceNative.Row r = new DataSourceNative.Row();
			r.source = s;
			r.position = position;
			r.node = s.rows.get(position);
			DataSourceNative.rows.put(contextId, r);
		}
	}

	/** String value of select evaluated on the saved row; null without one. */
	public String xpathEvaluate(String contextId, String select) {
		synchronized (DataSourceNative.storeLock) {
			return DataSourceNative.evaluate(rowNode(contextId), select);
		}
	}

	/** The nodes of select (from the saved row) serialised as XML. */
	public String xpathNodeStr(String contextId, String select) {
		synchronized (DataSourceNative.storeLock) {
			return DataSourceNative.serialize(DataSourceNative.selectNodes(rowNode(contextId), select));
		}
	}

	/** Number of nodes of select from the saved row. */
	public int xpathNodeCount(String contextId, String select) {
		synchronized (DataSourceNative.storeLock) {
			return DataSourceNative.selectNodes(rowNode(contextId), select).size();
		}
	}

	/** Position (0-based) of the saved row, -1 without one. */
	public int xpathNodePosition(String contextId) {
		synchronized (DataSourceNative.storeLock) {
			DataSourceNative.Row r = DataSourceNative.rows.get(contextId);
			return (r == null) ? -1 : r.position;
		}
	}

	/** String value of select on DATASOURCE item id of the manager; null if not loaded. */
	public String xpathEvaluateEx(String contextId, String managerId, String id, String select) {
		synchronized (DataSourceNative.storeLock) {
			DataSourceNative.Source s = DataSourceNative.findItem(contextId, managerId, id);
			return (s == null) ? null : DataSourceNative.evaluate(s.doc, select);
		}
	}

	/** The nodes of select on DATASOURCE item id of the manager, serialised as XML. */
	public String xpathNodeStrEx(String contextId, String managerId, String id, String select) {
		synchronized (DataSourceNative.storeLock) {
			DataSourceNative.Source s = DataSourceNative.findItem(contextId, managerId, id);
			if (s == null)
				return null;
			ArrayList<Node> nodes = DataSourceNative.selectNodes(s.doc, select);
			return DataSourceNative.serialize(nodes);
		}
	}

	/** String value of select on the inline XML text xml. */
	public String getValue(MOMLContext context, String xml, String select) {
		Document doc = DataSourceNative.parse(xml);
		return DataSourceNative.evaluate(doc, select);
	}
}
