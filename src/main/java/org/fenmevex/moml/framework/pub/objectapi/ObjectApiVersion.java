/*
 * Records the three version strings given when an API set or entry is registered: modified, added
 * and deleted.
 */
package org.fenmevex.moml.framework.pub.objectapi;

public class ObjectApiVersion {
	
	public ObjectApiVersion(String modified, String added, String deleted) {
		modifiedVersion = modified;
		addedVersion = added;
		deletedVersion = deleted;
	}
	
	private String modifiedVersion;
	private String addedVersion;
	private String deletedVersion;
	
	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		if(o == null || !(o instanceof ObjectApiVersion)) {
			return false;
		}
		ObjectApiVersion rhs = (ObjectApiVersion) o;
		// Equality needs all three strings to match under String.equals, compared in the order
		// modified, added, deleted.
		if(!this.modifiedVersion.equals(rhs.modifiedVersion)) {
			return false;
		}
		if(!this.addedVersion.equals(rhs.addedVersion)) {
			return false;
		}
		if(!this.deletedVersion.equals(rhs.deletedVersion)) {
			return false;
		}
		return true;		
	}
	
	public String getModifiedVersion() { return modifiedVersion; }
	public String getAddedVersion() { return addedVersion; }
	public String getDeletedVersion() { return deletedVersion; }
}
