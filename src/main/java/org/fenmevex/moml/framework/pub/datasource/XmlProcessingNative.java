package org.fenmevex.moml.framework.pub.datasource;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Java replacement of the former native XML processing.
 */
public class XmlProcessingNative {

	/**
	 * Groups the nodes of nodePath in xml, from startPos (0-based) on, by the string value of
	 * displayGroup evaluated on each node, keeping the order in which each group first appears.
	 * Returns {@code <GROUPLIST><GROUP value="..">copies of the nodes</GROUP>..</GROUPLIST>} as
	 * XML text, "" if xml cannot be parsed.
	 */
	public String groupByOrder(MOMLContext context, String relativePath, String id,
			String nodePath, int startPos, String displayGroup, String xml) {
		synchronized (DataSourceNative.storeLock) {
			Document doc = DataSourceNative.parse(xml);
			if (doc == null)
				return "";
			ArrayList<Node> nodes = DataSourceNative.selectNodes(doc, nodePath);
			LinkedHashMap<String, ArrayList<Node>> groups = new LinkedHashMap<String, ArrayList<Node>>();
			for (int i = Math.max(startPos, 0); i < nodes.size(); i++) {
				String key = DataSourceNative.evaluate(nodes.get(i), displayGroup);
				if (key == null)
					key = "";
				ArrayList<Node> g = groups.get(key);
				if (g == null) {
					g = new ArrayList<Node>();
					groups.put(key, g);
				}
				g.add(nodes.get(i));
			}
			Document out = DataSourceNative.parse("<GROUPLIST/>");
			Element root = out.getDocumentElement();
			for (String key : groups.keySet()) {
				Element group = out.createElement("GROUP");
				group.setAttribute("value", key);
				for (Node n : groups.get(key)) {
					if (n.getNodeType() == Node.DOCUMENT_NODE)
						n = ((Document) n).getDocumentElement();
					// attributes and text go in as text
					if (n.getNodeType() == Node.ELEMENT_NODE)
						group.appendChild(out.importNode(n, true));
					else
						group.appendChild(out.createTextNode(n.getTextContent()));
				}
				root.appendChild(group);
			}
			ArrayList<Node> result = new ArrayList<Node>();
			result.add(root);
			return DataSourceNative.serialize(result);
		}
	}
}
