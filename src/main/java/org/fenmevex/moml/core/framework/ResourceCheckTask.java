/*
 * Reads one version XML file from the update-info directory into a ResourceList supplied by the
 * caller, then reports to a Handler. parseVersionFile runs on this thread through run(), or
 * directly on the caller's thread. It parses the file, rewrites it when it is the local version
 * file, closes the stream, and posts message 21 on success or 20 on failure. Parsing walks every
 * element and fills the list's application info, update info and file entries, skipping file paths
 * that climb above their start. save writes a list back in the same element and attribute layout.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ResourceCheckTask class.
 * @exclude
 */
public final class ResourceCheckTask extends Thread {

	/**
	 * Filled in place; the constructor clears its entries but not its version and update fields.
	 */
	private ResourceList versionInfo;
	private String fileName;
	private Handler handler;
	private MOMLContext context;

	public ResourceCheckTask(MOMLContext context, Handler handler, String fileName, ResourceList out_info) {
		this.context = context;
		this.handler = handler;
		this.fileName = fileName;
		this.versionInfo = out_info;
		this.versionInfo.clearEntries();
	}
	
	@Override
	public final void run() {
		parseVersionFile();
	}

	public final void parseVersionFile() {
		InputStream stream = null;
		
		stream = FileUtils.openReadStream(context.getResFileManager().getResVersionInfo().getUpdateInfoDirectory(), fileName);
		// Holds 20 for failure until a successful parse replaces it with 21.
		int id = 20;
		if (parseXml(readStream(stream), versionInfo)) {
			// Rewriting stores defaults such as needs_update="true" explicitly and drops entries
			// that isWithinResDirectory rejected. The message is 21 even if this save fails.
			if (fileName.equals(context.getResFileManager().getResVersionInfo().getMobileVersionPath())) {
				save(versionInfo, context.getResFileManager().getResVersionInfo().getUpdateInfoDirectory() + fileName);
			}
			id = 21;
		}
		
		try {
			if (stream != null) stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String filePath = fileName;
		// The handler receives what set to 20 or 21 and obj set to the file name.
		Message msg = Message.obtain(this.handler, id, filePath);
		handler.sendMessage(msg);
	}
	
	/**
	 * Keeps whatever was read before an error. A null stream throws on the first read inside the
	 * catch, which gives an empty body that then fails to parse. Bytes are decoded with the
	 * platform default charset.
	 */
	private static String readStream(InputStream is) {
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len;
		try {
			while ((len = is.read(data)) != -1) {
				sb.write(data, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		   
		return sb.toString();
	}
	
	/**
	 * Any exception, including one thrown while walking nodes, gives false. Entries added before
	 * the exception stay in out_info.
	 */
	private static boolean parseXml(String body, ResourceList out_info) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(body.getBytes("utf-8")));
			
			Element root = doc.getDocumentElement();
			parseNodes(root, out_info);
					
		} catch (Exception e) {
			new StringBuilder("DomParserInit() - Exception : ").append(e);
			return false;
		}
		
		return true;
	}
	
	private static boolean parseNodes(Node root, ResourceList out_info) {
		if (root == null) return false;
		// "*" matches every descendant element in document order, at any depth. Taken from the
		// owner document, this also includes the root element.
		NodeList nodes = root.getOwnerDocument().getElementsByTagName("*");
    	for(int i = 0; i < nodes.getLength(); i++) {
    		String nodeName = nodes.item(i).getNodeName();
    		if (nodeName == null) continue;
    		
    		NamedNodeMap attrs = nodes.item(i).getAttributes();
    		// The defaults differ by element. For application_info and update_list, a missing
    		// attribute becomes "" and needs_update is true only for exactly "true". File entries
    		// default to true and accept any letter case.
    		if (nodeName.equals("file")) {
    			parseFileNode(out_info, attrs);
    		}
    		else
    		if (nodeName.equals("application_info")) {
    			String version = "";
    			Node vidValue = attrs.getNamedItem("version");
    			if (vidValue != null) version = vidValue.getNodeValue();
    			
    			String date = "";
    			Node dateValue = attrs.getNamedItem("date");
    			if (dateValue != null) date = dateValue.getNodeValue();
    			
    			String needsUpdateStr = "";
    			Node updateValue = attrs.getNamedItem("needs_update");
    			if (updateValue != null) needsUpdateStr = updateValue.getNodeValue();
    			
    			boolean needsUpdate = false;
    			if (needsUpdateStr != null && needsUpdateStr.equals("true")) needsUpdate = true;
    			
    			out_info.setVersionInfo(version, date, needsUpdate);
    		}
    		else
    		if (nodeName.equals("update_list")) {
    			String updateVersion = "";
    			Node updateVidValue = attrs.getNamedItem("version");
    			if (updateVidValue != null) updateVersion = updateVidValue.getNodeValue();
    			
    			String updateDate = "";
    			Node updateDateValue = attrs.getNamedItem("date");
    			if (updateDateValue != null) updateDate = updateDateValue.getNodeValue();
    			
    			String u_needsUpdateStr = "";
    			Node u_updateValue = attrs.getNamedItem("needs_update");
    			if (u_updateValue != null) u_needsUpdateStr = u_updateValue.getNodeValue();
    			
    			boolean u_needsUpdate = false;
    			if (u_needsUpdateStr != null && u_needsUpdateStr.equals("true")) u_needsUpdate = true;
    			
    			out_info.setUpdateInfo(updateVersion, updateDate, u_needsUpdate);
    		}
    	}
    	
    	return true;
	}
	
	/**
	 * path, version and date are required. If one is missing, getNamedItem returns null and
	 * getNodeValue throws, which ends the whole walk and makes parseXml return false.
	 */
	private static void parseFileNode(ResourceList out_info, NamedNodeMap attrs) {
		String path = attrs.getNamedItem("path").getNodeValue();
		if (path == null) path = "";
		if (!isWithinResDirectory(path)) return;
		String version = attrs.getNamedItem("version").getNodeValue();
		if (version == null) version = "";
		String date = attrs.getNamedItem("date").getNodeValue();
		if (date == null) date = "";
		// A missing or empty needs_update means true. Otherwise Boolean.parseBoolean decides, so
		// "TRUE" is true and "yes" is false.
		String needsUpdateStr = "true";
    	if (attrs.getNamedItem("needs_update") != null) {
    		needsUpdateStr = attrs.getNamedItem("needs_update").getNodeValue();
    	}
    	if (needsUpdateStr == null || needsUpdateStr.length() == 0) {
    		needsUpdateStr = "true";
    	}
		boolean needsUpdate = Boolean.parseBoolean(needsUpdateStr);
		out_info.addEntry(new ResourceEntry(path, version, date, needsUpdate));
	}
	
	/**
	 * Tracks folder depth across segments split on slash or backslash; empty and "." segments
	 * leave it unchanged. "a/../b" never drops below 0 and passes. "a/../../b" reaches -1 at the
	 * second ".." and is rejected.
	 */
	private static boolean isWithinResDirectory(String path) {
		int depth = 0;
		String[] segments = path.split("[/\\\\]");
		for (int i = 0; i < segments.length; i++) {
			String segment = segments[i];
			if (segment.equals("..")) {
				if (--depth < 0) return false;
			}
			else if (segment.length() != 0 && !segment.equals(".")) {
				depth++;
			}
		}
		return true;
	}
	
	/**
	 * Returns false for a null file name or an empty list, and on any exception while building or
	 * writing.
	 */
	protected static boolean save(ResourceList info, String fileName) {
		ResourceList m_info = info;
		int size = info.size();
		if (m_info == null) return false;
		if (fileName == null) return false;
		if (m_info.size() == 0) return false;
		
		try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();

            Element elem = doc.createElement("application_info");

            doc.appendChild(elem);
            if (m_info.getVersion() != null) elem.setAttribute("version", m_info.getVersion());
            if (m_info.getDate() != null) elem.setAttribute("date", m_info.getDate());
            elem.setAttribute("needs_update", Boolean.toString(m_info.getNeedsUpdate()));
            
            // The update_list element is appended first, so the file elements follow it as
            // siblings under application_info.
            Element updateList = doc.createElement("update_list");
            if (m_info.getUpdateVersion() != null) updateList.setAttribute("version", m_info.getUpdateVersion());
            if (m_info.getUpdateDate() != null) updateList.setAttribute("date", m_info.getUpdateDate());
            updateList.setAttribute("needs_update", Boolean.toString(m_info.getUpdateNeedsUpdate()));
            elem.appendChild(updateList);
            
            BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));

            for(int i=0; i<size; i++){
                Element subElem = doc.createElement("file");
                subElem.setAttribute("path", m_info.get(i).getPath()); 
                subElem.setAttribute("version", m_info.get(i).getVersion());
                subElem.setAttribute("date", m_info.get(i).getDate());
                subElem.setAttribute("needs_update", Boolean.toString(m_info.get(i).isUpdateRequired()));
                elem.appendChild(subElem);
            }
            
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            transformer.transform(new DOMSource(doc), new StreamResult(bw));
            bw.close();
        } catch (Exception ex) {
        	new StringBuilder("writeVersionFile() - Exception : ").append(ex);
        	return false;
        }
        
        return true;
	}
	
}
