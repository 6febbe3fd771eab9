/*
 * Runnable that calls showSnapshotCover on its owning SnapshotWebViewClient, the delayed step
 * after a page finishes.
 */
package org.fenmevex.moml.core.framework;

final class CoverStartTask implements Runnable
    {
        private SnapshotWebViewClient owner;

        CoverStartTask(SnapshotWebViewClient owner)
        {
            this.owner = owner;
        }

        @Override
        public final void run() {
            owner.showSnapshotCover();
        }
    }
