/*
 * Keeps overlays aligned with page content. Each draw compares content height and scale with the
 * previous draw: a change refreshes the overlay layout at once, and no change schedules a single
 * delayed refresh through RedrawTask.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Canvas;

import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

public final class ScaleAwareWebView extends MOMLUIAgateWebView.AgateWebView {

    private int lastContentHeight;
    private float lastScale;
    /**
     * settled records that the latest draw saw no change; redrawPending keeps at most one
     * RedrawTask queued.
     */
    boolean settled, redrawPending;
    MOMLUIAgateWebView owner;

   public ScaleAwareWebView(MOMLUIAgateWebView parent, MOMLUIAgateWebView owner, Context context) {
      super(parent, context);
      this.owner = owner;
   }

   @Override
   protected final void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      int contentHeight = getContentHeight();
      float scale = getScale();
      // Both fields start at zero, so the first draw with real content counts as a change.
      if ((contentHeight != this.lastContentHeight)
              || (this.lastScale != scale)) {
          this.lastContentHeight = contentHeight;
          this.lastScale = scale;
          MOMLUIAgateWebView.getOverlayController(
                  this.owner).updateLayout();
          this.settled = false;
      } else {
          this.settled = true;
          if (!this.redrawPending) {
              this.redrawPending = true;
              getHandler().postDelayed(
                      new RedrawTask(this),
                      100L);
          }
      }
   }

}
