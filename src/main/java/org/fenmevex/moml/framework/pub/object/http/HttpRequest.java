package org.fenmevex.moml.framework.pub.object.http;

import java.util.AbstractMap;
import java.util.ArrayList;

/**
 * One request as HttpTransfer sends it: url, parameters (Map.Entry items; an entry with key ""
 * is sent as the raw body), content type, header fields (String[2] name/value items) and the
 * files of an upload.
 */
public class HttpRequest {

	private final int requestId;
	private String url;
	private String contentType;
	private ArrayList parameters = new ArrayList();
	private ArrayList hederFields = new ArrayList();
	private ArrayList postFileInfos = new ArrayList();

	public HttpRequest(int requestId) {
		this.requestId = requestId;
	}

	public int getRequestId() {
		return requestId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public ArrayList getParameters() {
		return parameters;
	}

	/**
	 * "a=1&b=2" becomes the entries a=1, b=2. With a content type set (e.g. xml) the whole text is
	 * the body, kept under key "".
	 */
	public void setParameters(String parameters) {
		this.parameters = new ArrayList();
		if (parameters == null || parameters.length() == 0) {
			return;
		}
		if (contentType != null && contentType.length() > 0) {
			this.parameters.add(new AbstractMap.SimpleEntry("", parameters));
			return;
		}
		String[] pairs = parameters.split("&");
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].length() == 0) {
				continue;
			}
			int idx = pairs[i].indexOf('=');
			if (idx == -1 && pairs.length == 1) {
				this.parameters.add(new AbstractMap.SimpleEntry("", pairs[i]));
			} else if (idx == -1) {
				this.parameters.add(new AbstractMap.SimpleEntry(pairs[i], ""));
			} else {
				this.parameters.add(new AbstractMap.SimpleEntry(pairs[i].substring(0, idx), pairs[i].substring(idx + 1)));
			}
		}
	}

	public ArrayList getHederFields() {
		return hederFields;
	}

	public void addHederField(String name, String value) {
		hederFields.add(new String[] { name, value });
	}

	public ArrayList getPostFileInfos() {
		return postFileInfos;
	}

	public void addPostFileInfo(HttpPostFileInfo info) {
		postFileInfos.add(info);
	}

	public int getPostFileInfoSize() {
		return postFileInfos.size();
	}
}
