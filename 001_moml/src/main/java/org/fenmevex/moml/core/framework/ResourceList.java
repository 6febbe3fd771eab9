package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * ResourceVersionInfo class.
 * @exclude
 */
public final class ResourceVersionInfo {
	
	// application detail
	private String version;
	private String date;
	private boolean needsUpdate;
	
	/**
	 * These mirror the update_list element. updateNeedsUpdate is the overall flag set after
	 * comparison.
	 */
	private String updateVersion;
	private String updateDate;
	private boolean updateNeedsUpdate;
	
	/**
	 * Holds ResourceEntry objects. getEntries returns this live list, so changes made through it
	 * change this object.
	 */
	private ArrayList entries;
	
	public ResourceVersionInfo() { entries = new ArrayList(); }
	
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
	
	protected final void setUpdateNeedsUpdate(boolean updateNeedsUpdate) {
		this.updateNeedsUpdate = updateNeedsUpdate;
	}
	protected final void setUpdateInfo(String updateVersion, String updateDate, boolean updateNeedsUpdate) {
		this.updateVersion = updateVersion;
		this.updateDate = updateDate;
		this.updateNeedsUpdate = updateNeedsUpdate;
	}

	protected final int getEntryCount() { return this.entries.size(); }
	
	protected final void addEntry(ResourceEntry entry) {
		this.entries.add(entry);
	}
	
	protected final void addEntry(String path, String version, String date, boolean needsUpdate) {
		ResourceEntry entry = new ResourceEntry(path, version, date, needsUpdate);
		this.entries.add(entry);
	}
	
	protected final List getEntries() { return this.entries; }
	/**
	 * i must be between 0 and getEntryCount() - 1.
	 */
	protected final ResourceEntry getEntry(int i) { return (ResourceEntry) this.entries.get(i); }
	
	/**
	 * Linear, exact, case-sensitive match, so "a.png" and "/a.png" are treated as different.
	 */
	public final boolean containsPath(String pathSought) {
		for (ResourceEntry entry : (ArrayList<ResourceEntry>) this.entries) {
			if (entry.getPath().equals(pathSought)) return true;
		}
		
		return false;
	}
}
