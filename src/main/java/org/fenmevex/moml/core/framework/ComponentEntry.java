package org.fenmevex.moml.core.framework;

/**
 * One registered component of ComponentManager: its name, the implementing class, the name of
 * the component it builds on and the data given at registration.
 */
final class ComponentEntry {
	String name;
	String baseName;
	String className;
	Object data;
}
