package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a version list file into a ResourceList on its own thread, then posts one message to the
 * handler: 21 after a successful parse, 20 otherwise, with the file path as obj. The file looks like
 * {@code <application_info name version date><update_list name version date needs_update/>
 * <file path version date needs_update/>...</application_info>}.
 */
public final class ResourceCheckTask extends Thread {
	static final int PARSED = 21;
	static final int FAILED = 20;

	private MOMLContext context;
	private Handler handler;
	private String path;
	private ResourceList list;

	/** The entries of list are cleared, and the list is then filled in place. */
	public ResourceCheckTask(MOMLContext context, Handler handler, String path, ResourceList list) {
		this.context = context;
		this.handler = handler;
		this.path = path;
		this.list = list;
		this.list.clear();
		setDaemon(true);
	}

	@Override
	public final void run() {
		int what = FAILED;
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			if (parse(in, list)) {
				what = PARSED;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, what, path));
		}
	}

	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : "";
	}

	/** A missing attribute reads as ""; a file's needs_update defaults to true. */
	private static boolean parse(InputStream in, ResourceList out) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(in);
			Element root = doc.getDocumentElement();
			if (root == null) return false;
			readElement(root, out);
			NodeList nodes = root.getElementsByTagName("*");
			for (int i = 0; i < nodes.getLength(); i++) {
				readElement((Element) nodes.item(i), out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private static void readElement(Element e, ResourceList out) {
		String name = e.getNodeName();
		if (name.equals("file")) {
			String path = attr(e, "path");
			if (path.length() == 0) return;
			boolean required = true;
			if (e.hasAttribute("needs_update")) {
				required = Boolean.parseBoolean(e.getAttribute("needs_update"));
			}
			out.addEntry(path, attr(e, "version"), attr(e, "date"), required);
		} else if (name.equals("application_info")) {
			out.setAppInfo(attr(e, "name"), attr(e, "version"), attr(e, "date"));
		} else if (name.equals("update_list")) {
			out.setResInfo(attr(e, "name"), attr(e, "version"), attr(e, "date"));
			out.setUpdated(Boolean.parseBoolean(attr(e, "needs_update")));
		}
	}

	private static void setIfNotNull(Element e, String name, String value) {
		if (value != null) e.setAttribute(name, value);
	}

	/** Writes list to path in the format parse reads. Returns false on any failure. */
	static boolean save(ResourceList list, String path) {
		if (list == null || path == null) return false;
		FileOutputStream out = null;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("application_info");
			doc.appendChild(root);
			setIfNotNull(root, "name", list.getAppName());
			setIfNotNull(root, "version", list.getAppVersion());
			setIfNotNull(root, "date", list.getAppDate());

			Element updateList = doc.createElement("update_list");
			setIfNotNull(updateList, "name", list.getResName());
			setIfNotNull(updateList, "version", list.getResVersion());
			setIfNotNull(updateList, "date", list.getResDate());
			updateList.setAttribute("needs_update", Boolean.toString(list.isUpdated()));
			root.appendChild(updateList);

			for (int i = 0; i < list.size(); i++) {
				ResourceEntry entry = list.get(i);
				Element file = doc.createElement("file");
				setIfNotNull(file, "path", entry.getPath());
				setIfNotNull(file, "version", entry.getVersion());
				setIfNotNull(file, "date", entry.getDate());
				file.setAttribute("needs_update", Boolean.toString(entry.isUpdateRequired()));
				root.appendChild(file);
			}

			FileUtils.createParentDirs(path);
			out = new FileOutputStream(new File(path));
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
		return true;
	}
}
