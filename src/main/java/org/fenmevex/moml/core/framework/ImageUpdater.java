package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

public final class ImageUpdater {
  private MOMLUIElement target;

  public ImageUpdater(MOMLUIElement target) {
    this.target = target;
  }

  /**
   * Updates an image in the UI.
   */
  public final void updateImage(String id, Drawable d, String source) {
    // Pending transitions tagged with this id or target are cancelled so an older image cannot
    // land after this one.
    ArrayList killTags = new ArrayList(2);
    killTags.add(id);
    killTags.add(target);
    TransitionManager.cancelForTag(killTags);
    // A null drawable is applied at once; a non-null one is animated when an ancestor is
    // transitioning.
    if (d == null) {
      target.updateImage(id, d, source);
    } else {
      View ancestor = TransitionManager.findTransitioningAncestor(target);
      if (ancestor != null) {
        TransitionManager.register(ancestor, new ImageTask(killTags).createTransition(target, id, d, source));
      } else {
        target.updateImage(id, d, source);
      }
    }
  }

  /**
   * Returns the target element that the ImageUpdater is bound to.
   * 
   * @return the target element
   */
  public final MOMLUIElement getTarget() {
    return target;
  }

  /**
   * The target's view, on whose thread loaded images are delivered.
   */
  public final View getView() {
    return target;
  }
}
