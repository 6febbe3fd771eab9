/*
 * Holds one overlay layer's stack index and its pixel insets, parsed from "left,top,right,bottom"
 * text and scaled by the parent's width and height ratios.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

final class LayerInsets
{
    int layerIndex, left, top, right, bottom;

    /**
     * With fewer than four parts the insets keep their old values, and extra parts are ignored;
     * "10,4,10,4" at width ratio 1.5 gives left 15, truncated.
     */
    final void parseInsets(int index, String param, MOMLUIFrameLayout frameLayout)
    {
        layerIndex = index;
        if (param == null)
        {
            return;
        }
        String[] arr = param.split(",");
        if (arr.length > 3)
        {
            left = (int)((float)Integer.parseInt(arr[0]) * frameLayout.getParentWidthRatio());
            top = (int)((float)Integer.parseInt(arr[1]) * frameLayout.getParentHeightRatio());
            right = (int)((float)Integer.parseInt(arr[2]) * frameLayout.getParentWidthRatio());
            bottom = (int)((float)Integer.parseInt(arr[3]) * frameLayout.getParentHeightRatio());
        }
    }
}
