/*
 * Holds one registered property or method entry: its kind, public and internal names, call-context
 * flag, parameter count and version. Its equality decides matching during ObjectApiInfo merges and
 * removals.
 */
package org.fenmevex.moml.framework.pub.objectapi;

public class ObjectApi {
	public enum ObjectApiType {
		Property, Method,
	}
	
	public ObjectApi(ObjectApiType type, String name, String internalName, boolean useCallContext, int parameterCount, ObjectApiVersion version) {
		this.type = type;
		this.name = name;
		this.internalName = internalName;
		this.useCallContext = useCallContext;
		this.parameterCount = parameterCount;
		this.version = version;
	}
	
	private ObjectApiType type;
	public ObjectApiType getType() { return type; }
	
	private String name;
	public String getName() { return name; }
	
	private String internalName;
	public String getInternalName() { return internalName; } 
	
	private boolean useCallContext; 
	public boolean isUseCallContext() { return useCallContext; }
	
	private int parameterCount;
	public int getParameterCount() { return parameterCount; }
	
	private ObjectApiVersion version;
	public ObjectApiVersion getVersion() { return version; }
	
	/**
	 * Internal name, call-context flag and version are ignored, so a later registration with the
	 * same key replaces the earlier one.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		if(o == null || !(o instanceof ObjectApi)) {
			return false;
		}

		ObjectApi rhs = (ObjectApi) o;
		
		if(this.type != rhs.type) {
			return false;
		}
		
		if(!this.name.equals(rhs.name)) {
			return false;
		}
		
		// Parameter count separates methods only, e.g. foo/1 and foo/2 are distinct, while
		// properties match by name alone.
		if(this.type == ObjectApiType.Method) {
			if(this.parameterCount != rhs.parameterCount) {
				return false;
			}
		}
		
		return true;
	}
	
}
