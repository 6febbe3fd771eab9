package org.fenmevex.moml.core.framework;

/**
 * Made once by ResourceUpdater for itself and kept by no one; it only holds its updater.
 */
final class ResourceObserver {
	private final ResourceUpdater updater;

	ResourceObserver(ResourceUpdater updater) {
		this.updater = updater;
	}
}
