/*
 * Holds one ViewCore and, when execute is called, passes it to ViewCore.startLoading.
 */
package org.fenmevex.moml.core.framework;

public final class ResourceCleanupTask {
   private ViewCore target;

   public final void execute() {
      ViewCore.startLoading(this.target);
   }

   public ResourceCleanupTask(ViewCore resourceCleaner) {
      this.target = resourceCleaner;
   }
}
