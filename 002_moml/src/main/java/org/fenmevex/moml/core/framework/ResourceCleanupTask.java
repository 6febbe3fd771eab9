package org.fenmevex.moml.core.framework;

/**
 * Defers ResourceCleaner.cleanUp on the given cleaner until execute runs.
 */
public final class ResourceCleanupTask {
   private ResourceCleaner target;

   public final void execute() {
      ResourceCleaner.cleanUp(this.target);
   }

   public ResourceCleanupTask(ResourceCleaner resourceCleaner) {
      this.target = resourceCleaner;
   }
}
