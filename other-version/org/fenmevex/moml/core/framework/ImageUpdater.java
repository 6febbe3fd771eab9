/*
 * Routes a drawable to an ImageTarget. A non-null drawable for a target with a view is wrapped by
 * ImageDrawableFactory and set as that view's background; every other case goes to the target's
 * own updateImage.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ImageUpdater
{	
	private ImageTarget target;

	public ImageUpdater(ImageTarget target)
	{
		this.target = target;
	}	
	
	public final void updateImage(String key, Drawable drawable, String tag)
	{	
		if(drawable == null)
		{
			target.updateImage(key, drawable, tag);
		}
		else
		{			
			View view = ViewUtil.getView(target);		
			
			if(view != null)
			{
				Drawable results = new ImageDrawableFactory().create(target, key, drawable, tag);
				ViewUtil.setBackground(view, results);
			}
			else
			{
				target.updateImage(key, drawable, tag);
			}
		}
		
	}
	public final ImageTarget getTarget() {
		return target;
	}
	
	
}
