/*
 * Last step of the snapshot cover sequence: it removes the snapshot image from the web view
 * container, makes the inner web view fully visible again, and clears the owner's cover state.
 */
package org.fenmevex.moml.core.framework;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

final class CoverRestoreTask implements Runnable {

        private SnapshotWebViewClient owner;

        CoverRestoreTask(SnapshotWebViewClient owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            // Does nothing if the cover is already gone, so a second run changes nothing.
            if (owner.snapshotView != null) {
                owner.webView.removeView(owner.snapshotView);

                View inner = owner.webView.getWebView();
                // Without setAlpha, this undoes the corner margins set when the cover went up by
                // giving the view new top-left params at its current size; the INVISIBLE then
                // VISIBLE toggle makes the view lay out and draw again.
                if (!SnapshotWebViewClient.setViewAlpha(inner, 1f)) {
                    int width = inner.getWidth();
                    int height = inner.getHeight();
                    FrameLayout.LayoutParams innerParams = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
                    inner.setLayoutParams(innerParams);
                    inner.setVisibility(View.INVISIBLE);
                    inner.setVisibility(View.VISIBLE);
                }
                // Resetting both fields lets the next page start build a new cover with a new
                // duration.
                owner.snapshotView = null;
                owner.transitionDuration = 0;
            }
        }
    }
