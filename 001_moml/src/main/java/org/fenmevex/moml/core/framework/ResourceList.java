package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * One version list (server_res_ver_info.xml or its local copy): the application_info and
 * update_list values and the file entries in document order. updated is the overall flag set after
 * comparing with the server list.
 */
public final class ResourceList {
	private String appName;
	private String appVersion;
	private String appDate;

	private String resName;
	private String resVersion;
	private String resDate;

	private boolean updated;

	private ArrayList entries = new ArrayList();

	public ResourceList() {
	}

	final void clear() {
		entries.clear();
	}

	final void setAppInfo(String name, String version, String date) {
		this.appName = name;
		this.appVersion = version;
		this.appDate = date;
	}

	final void setResInfo(String name, String version, String date) {
		this.resName = name;
		this.resVersion = version;
		this.resDate = date;
	}

	final String getAppName() {
		return appName;
	}

	final String getAppVersion() {
		return appVersion;
	}

	final String getAppDate() {
		return appDate;
	}

	final String getResName() {
		return resName;
	}

	final String getResVersion() {
		return resVersion;
	}

	final String getResDate() {
		return resDate;
	}

	final boolean isUpdated() {
		return updated;
	}

	final void setUpdated(boolean updated) {
		this.updated = updated;
	}

	final int size() {
		return entries.size();
	}

	/** i must be between 0 and size() - 1. */
	final ResourceEntry get(int i) {
		return (ResourceEntry) entries.get(i);
	}

	/** The live list: changes through it change this object. */
	final List getEntries() {
		return entries;
	}

	final void addEntry(ResourceEntry entry) {
		entries.add(entry);
	}

	final void addEntry(String path, String version, String date, boolean updateRequired) {
		entries.add(new ResourceEntry(path, version, date, updateRequired));
	}

	/** Exact, case-sensitive match, so "a.png" and "/a.png" differ. */
	final boolean contains(String path) {
		for (int i = 0; i < entries.size(); i++) {
			if (get(i).getPath().equals(path)) {
				return true;
			}
		}
		return false;
	}
}
