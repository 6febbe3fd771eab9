/*
 * Holds one resource's path, version, date and needs-update flag, plus a matched flag that the
 * four-argument constructor starts as false. The path can be set only through that constructor.
 */
package org.fenmevex.moml.core.framework;

/**
 * ResourceEntry class.
 * @exclude
 */
public final class ResourceEntry {

	private String path;
	private String version;
	private String date;
	private boolean needsUpdate;
	private boolean matched;
	
	/**
	 * Leaves all strings null and both flags false.
	 */
	public ResourceEntry() {
	}
	
	protected ResourceEntry(String path, String version, String date, boolean needsUpdate) {
		this.setPath(path);
		this.setVersion(version);
		this.setDate(date);
		this.setUpdateRequired(needsUpdate);
		this.setMatched(false);
	}

	protected final String getPath() {
		return path;
	}
	private void setPath(String path) {
		this.path = path;
	}
	protected final String getVersion() {
		return version;
	}
	protected final void setVersion(String version) {
		this.version = version;
	}
	protected final String getDate() {
		return date;
	}
	protected final void setDate(String date) {
		this.date = date;
	}
	protected final boolean isUpdateRequired() {
		return needsUpdate;
	}
	protected final void setUpdateRequired(boolean needsUpdate) {
		this.needsUpdate = needsUpdate;
	}
	protected final boolean isMatched() {
		return matched;
	}
	protected final void setMatched(boolean matched) {
		this.matched = matched;
	}
}
