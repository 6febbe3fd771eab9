/*
 * Holds the application-level version, date and flag, a separate update-list version, date and
 * flag, and an ordered list of ResourceEntry objects. Entries keep insertion order and duplicate
 * paths are allowed. contains looks entries up by path and get looks them up by index.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * ResourceList class.
 * @exclude
 */
public final class ResourceList {
	
	// application detail
	private String version;
	private String date;
	private boolean needsUpdate;
	
	private String updateVersion;
	private String updateDate;
	private boolean updateNeedsUpdate;
	
	private ArrayList entries;
	
	public ResourceList() { entries = new ArrayList(); }
	
	protected final void clearEntries() { this.entries.clear(); }
	
	protected final String getVersion() {
		return version;
	}
	protected final String getDate() {
		return date;
	}
	protected final boolean getNeedsUpdate() { return this.needsUpdate; }
	
	protected final void setVersionInfo(String version, String date, boolean needsUpdate) {
		this.version = version;
		this.date = date;
		this.needsUpdate = needsUpdate;
	}

	protected final String getUpdateVersion() {
		return updateVersion;
	}
	protected final String getUpdateDate() {
		return updateDate;
	}
	protected final boolean getUpdateNeedsUpdate() { return this.updateNeedsUpdate; }
	
	/**
	 * Changes only the update-list flag, leaving its version and date as they are.
	 */
	protected final void setUpdated(boolean updateNeedsUpdate) {
		this.updateNeedsUpdate = updateNeedsUpdate;
	}
	protected final void setUpdateInfo(String updateVersion, String updateDate, boolean updateNeedsUpdate) {
		this.updateVersion = updateVersion;
		this.updateDate = updateDate;
		this.updateNeedsUpdate = updateNeedsUpdate;
	}

	protected final int size() { return this.entries.size(); }
	
	protected final void addEntry(ResourceEntry entry) {
		this.entries.add(entry);
	}
	
	protected final void addEntry(String path, String version, String date, boolean needsUpdate) {
		ResourceEntry entry = new ResourceEntry(path, version, date, needsUpdate);
		this.entries.add(entry);
	}
	
	/**
	 * Returns the backing list itself, so changes made through it change this object.
	 */
	protected final List getEntries() { return this.entries; }
	/**
	 * i must be between 0 and size() - 1.
	 */
	protected final ResourceEntry get(int i) { return (ResourceEntry) this.entries.get(i); }
	
	/**
	 * A linear scan with exact string equality; stops at the first entry whose path matches.
	 */
	public final boolean contains(String pathSought) {
		for (ResourceEntry entry : (ArrayList<ResourceEntry>) this.entries) {
			if (entry.getPath().equals(pathSought)) return true;
		}
		
		return false;
	}
}
