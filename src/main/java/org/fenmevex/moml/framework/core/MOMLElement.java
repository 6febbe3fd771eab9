/*
 * Holds one parsed markup element as a tree node: its name, an attribute map, an ordered child
 * list and a parent link, plus a document id, an index and a source position set by whoever builds
 * the tree. addElement only appends, so a builder must call setParentElement on the child itself.
 * The generic getters cast the shared child list to whatever element subtype the caller asks for.
 */
package org.fenmevex.moml.framework.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One parsed XML element: its name, its attributes in a map, its children, the document it came
 * from and where in that file it starts.
 */
public class MOMLElement {
	private String name;
	private HashMap<String, String> attributes = new HashMap<String, String>();
	private ArrayList<MOMLElement> childs = new ArrayList<MOMLElement>();
	private MOMLElement parentElement;
	private int documentId;
	private int elementIndex;
	private String filePath;
	private int lineNumber;
	private int columnNumber;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	public void addAttr(String key, String value) {
		attributes.put(key, value);
	}

	/** The attribute's value, or null when the element has none. */
	public String getAttrValue(String key) {
		return attributes.get(key);
	}

	/**
	 * A key stored with a null value looks the same as a missing key, so both return defValue.
	 */
	public String getAttrValue(String key, String defValue) {
		String value = attributes.get(key);
		return value == null ? defValue : value;
	}

	public void addElement(MOMLElement child) {
		childs.add(child);
	}

	public int getItemSize() {
		return childs.size();
	}

	@SuppressWarnings("unchecked")
	public <T extends MOMLElement> T getItem(int index) {
		// The cast is unchecked, so asking for the wrong subtype fails with ClassCastException
		// where the caller assigns the result.
		return (T) childs.get(index);
	}

	@SuppressWarnings("unchecked")
	public <T extends MOMLElement> ArrayList<T> getChilds() {
		// This is the live list, so changes the caller makes show up in this element.
		return (ArrayList<T>) childs;
	}

	@SuppressWarnings("unchecked")
	public void setChilds(ArrayList<? extends MOMLElement> childs) {
		// The given list is kept as it is, not copied, so the caller and this element share it.
		this.childs = (ArrayList<MOMLElement>) childs;
	}

	public MOMLElement getParentElement() {
		return parentElement;
	}

	public void setParentElement(MOMLElement parentElement) {
		this.parentElement = parentElement;
	}

	public int getDocumentId() {
		return documentId;
	}

	public void setDocumentId(int documentId) {
		this.documentId = documentId;
	}

	public int getElementIndex() {
		return elementIndex;
	}

	public void setElementIndex(int elementIndex) {
		this.elementIndex = elementIndex;
	}

	public void setSrcFileInfo(String filePath, int lineNumber, int columnNumber) {
		this.filePath = filePath;
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	/** The folder of the source file, against which the element's relative urls resolve. */
	public String getRelativePath() {
		if (filePath == null) {
			return "";
		}
		// For example, "app/ui/main.xml" gives "app/ui/"; a path with no '/' gives "" because
		// lastIndexOf returns -1.
		return filePath.substring(0, filePath.lastIndexOf('/') + 1);
	}
}
