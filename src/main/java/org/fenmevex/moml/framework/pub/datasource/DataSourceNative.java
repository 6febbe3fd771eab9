package org.fenmevex.moml.framework.pub.datasource;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.fenmevex.moml.core.framework.MomlError;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Java replacement of the former native data-source store. Parsed DOM documents are kept per
 * context id: data sources of elements by their id, and DATASOURCE items of a page's manager by
 * manager id and item id. XpathNative and XmlProcessingNative read the same store.
 */
public class DataSourceNative {

	/** One parsed data source: its document and its row nodes. */
	static final class Source {
		Document doc;
		ArrayList<Node> rows = new ArrayList<Node>();
		String baseUrl;
		String url;
		String nodePath;
	}

	/** The saved row of a context: a data source and a position in its rows. */
	static final class Row {
		Source source;
		int position;
		Node node;
	}

	static final Object storeLock = new Object();
	/** contextId -> (data source id -> source) */
	static final HashMap<String, HashMap<String, Source>> sources = new HashMap<String, HashMap<String, Source>>();
	/** contextId + "/" + managerId -> (item id -> source) */
	static final HashMap<String, HashMap<String, Source>> managers = new HashMap<String, HashMap<String, Source>>();
	/** contextId -> saved row */
	static final HashMap<String, Row> rows = new HashMap<String, Row>();

	// ---- helpers shared with XpathNative / XmlProcessingNative

	/** Parses XML text; null for empty or malformed text. */
	static Document parse(String xml) {
		if (xml == null || xml.trim().length() == 0)
			return null;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Why text gave no document: nothing was read, or it is not XML. */
	static String failure(String xml) {
		return (xml == null || xml.trim().length() == 0) ? "can't read the data" : "not XML";
	}

	/** Nodes selected by expr from node; empty on error. */
	static ArrayList<Node> selectNodes(Node node, String expr) {
		ArrayList<Node> list = new ArrayList<Node>();
		if (node == null || expr == null || expr.length() == 0)
			return list;
		try {
			NodeList nl = (NodeList) XPathFactory.newInstance().newXPath()
					.evaluate(expr, node, XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++)
				list.add(nl.item(i));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** String value of expr evaluated from node; null on error or without node. */
	static String evaluate(Node node, String expr) {
		if (node == null || expr == null)
			return null;
		try {
			return XPathFactory.newInstance().newXPath().evaluate(expr, node);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Serialises nodes one after another; with an XML declaration in front when there is an
	 * element among them. Attributes and text give their value.
	 */
	static String serialize(ArrayList<Node> nodes) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			boolean element = false;
			for (Node n : nodes) {
				if (n.getNodeType() == Node.DOCUMENT_NODE)
					n = ((Document) n).getDocumentElement();
				if (n == null)
					continue;
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					element = true;
					t.transform(new DOMSource(n), new StreamResult(w));
				} else {
					w.write(n.getTextContent());
				}
			}
			return (element ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" : "") + w.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Builds a source from XML text. The rows are the nodes of nodePath; without one, the
	 * children elements of the document element.
	 */
	static Source makeSource(String xml, String baseUrl, String url, String nodePath) {
		Source s = new Source();
		s.doc = parse(xml);
		s.baseUrl = baseUrl;
		s.url = url;
		s.nodePath = nodePath;
		if (s.doc != null) {
			String path = (nodePath == null || nodePath.length() == 0) ? "/*/*" : nodePath;
			s.rows = selectNodes(s.doc, path);
		}
		return s;
	}

	private static HashMap<String, Source> contextSources(String contextId) {
		HashMap<String, Source> m = sources.get(contextId);
		if (m == null) {
			m = new HashMap<String, Source>();
			sources.put(contextId, m);
		}
		return m;
	}

	/** An element's data source by id, else a loaded DATASOURCE item of the context by that id. */
	static Source findSource(String contextId, String id) {
		if (id == null)
			return null;
		HashMap<String, Source> m = sources.get(contextId);
		if (m != null && m.containsKey(id))
			return m.get(id);
		return findItem(contextId, null, id);
	}

	/** A DATASOURCE item of one manager, or of any manager of the context if managerId is null. */
	static Source findItem(String contextId, String managerId, String id) {
		if (managerId != null) {
			HashMap<String, Source> m = managers.get(contextId + "/" + managerId);
			Source s = (m == null) ? null : m.get(id);
			if (s != null && s.doc != null)
				return s;
		}
		String prefix = contextId + "/";
		for (String key : managers.keySet()) {
			if (key.startsWith(prefix)) {
				Source s = managers.get(key).get(id);
				if (s != null && s.doc != null)
					return s;
			}
		}
		return null;
	}

	// ---- the former native methods

	public void addDataSourceManager(String contextId, String managerId) {
		synchronized (storeLock) {
			managers.put(contextId + "/" + managerId, new HashMap<String, Source>());
		}
	}

	public void removeDataSourceManager(String contextId, String managerId) {
		synchronized (storeLock) {
			managers.remove(contextId + "/" + managerId);
		}
	}

	/** Registers a DATASOURCE item (not loaded yet) of a manager. */
	public void addDataSourceItem(String contextId, MOMLContext context, String managerId,
			String id, String baseUrl, String url, String nodePath) {
		synchronized (storeLock) {
			HashMap<String, Source> m = managers.get(contextId + "/" + managerId);
			if (m == null) {
				m = new HashMap<String, Source>();
				managers.put(contextId + "/" + managerId, m);
			}
			Source s = new Source();
			s.baseUrl = baseUrl;
			s.url = url;
			s.nodePath = nodePath;
			m.put(id, s);
		}
	}

	/** Parses the downloaded XML text of a registered DATASOURCE item. */
	public void loadDataSourceItem(String contextId, MOMLContext context, String managerId,
			String id, String xml) {
		synchronized (storeLock) {
			HashMap<String, Source> m = managers.get(contextId + "/" + managerId);
			if (m == null)
				return;
			Source old = m.get(id);
			Source s = makeSource(xml, old == null ? null : old.baseUrl, old == null ? null : old.url,
					old == null ? null : old.nodePath);
			m.put(id, s);
			// a source that could not be read or is not XML shows the "datasource" error
			if (s.doc == null && context != null)
				MomlError.reportError(context, "datasource", id + " (" + s.url + "): " + failure(xml));
		}
	}

	/**
	 * Registers an element's data source from its loaded XML text; rows are the nodes of
	 * nodePath. Empty text falls back to a loaded DATASOURCE item named src.
	 */
	public static void addDataSource(String contextId, MOMLContext context, String id,
			String baseUrl, String src, String nodePath, String xml) {
		synchronized (storeLock) {
			Source s = makeSource(xml, baseUrl, src, nodePath);
			// loaded text that is not XML is reported; empty text may name a DATASOURCE item
			if (s.doc == null && xml != null && xml.trim().length() != 0 && context != null)
				MomlError.reportError(context, "datasource", src + ": " + failure(xml));
			if (s.doc == null && src != null) {
				Source item = findItem(contextId, null, src);
				if (item != null) {
					s.doc = item.doc;
					s.rows = selectNodes(item.doc,
							(nodePath == null || nodePath.length() == 0) ? "/*/*" : nodePath);
				}
			}
			contextSources(contextId).put(id, s);
		}
	}

	public static void removeDataSource(String contextId, String id) {
		synchronized (storeLock) {
			HashMap<String, Source> m = sources.get(contextId);
			if (m == null)
				return;
			Source removed = m.remove(id);
			if (m.isEmpty())
				sources.remove(contextId);
			// a saved row of the removed source goes with it
			Row r = rows.get(contextId);
			if (r != null && removed != null && r.source == removed)
				rows.remove(contextId);
		}
	}

	/** Number of rows of a data source; 0 if unknown. */
	public static int dataSourceItemNodeSize(String contextId, String id) {
		synchronized (storeLock) {
			Source s = findSource(contextId, id);
			return (s == null) ? 0 : s.rows.size();
		}
	}
}
