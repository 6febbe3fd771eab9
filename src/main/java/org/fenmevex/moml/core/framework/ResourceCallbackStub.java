package org.fenmevex.moml.core.framework;

/**
 * Made once by ResourceUpdater and kept by no one; it carries no state or behaviour.
 */
final class ResourceCallbackStub {
	ResourceCallbackStub() {
	}
}
