/*
 * Defines a window element on top of the MOML base UI element. When its attributes are applied, it
 * registers itself as its own touch listener unless the element is being built for layout reuse.
 * Removing children goes through removeView one child at a time. Image updates set defaultDw as
 * the background between the base class's pre- and post-update steps.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLUIWindow extends MOMLUIElement {

  public MOMLUIWindow(MOMLContext context, MOMLUIFrameLayout viewGroup,
      ElementBuilder uiElement) {
    super(context, viewGroup, uiElement);
  }

  public MOMLUIWindow(MOMLContext context) {
    super(context);
  }

  public MOMLUIWindow(MOMLContext context, ElementBuilder uiElement) {
    super(context, null, uiElement);
  }

  @Override
  protected void setMOMLAttribute() {
    super.setMOMLAttribute();

    initBackgroundSound();

    // The masked test is nonzero only when the reuse flag is set, so reused layouts skip
    // touch-listener registration.
    if ((getFunctionCallType() & FUNCTION_CALLTYPE_LAYOUT_REUSE) == 0)
    	setTouchListener(this);
  }

  private void initBackgroundSound() {
    getAttrValue("backgroundSound");
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }  

  @Override
  protected String getDefaultAttrValue(String key) {
    // Returning null gives every attribute key no default value.
    return null;
  }

  @Override
  public void removeAllViews() {
    List views = new ArrayList<MOMLUIFrameLayout>(this.childViews); // iterate over a copy of childViews
    // Each child goes through removeView individually instead of the list being cleared, so
    // per-view removal runs for every child.
    for (Iterator itr=views.iterator(); itr.hasNext();)
      removeView((MOMLUIFrameLayout)itr.next());
  }
  @Override
  public void updateImage (String url, Drawable drawable, String bgrepeat)  {
      super.preUpdateImage (url, drawable);
      // The background is set after preUpdateImage and before postUpdateImage receives the url and
      // bgrepeat.
      getImgView().setBackgroundDrawable(defaultDw);
      super.postUpdateImage (url, bgrepeat);
  }
}
