/*
 * Colour drawable that redraws with an alpha tied to its owner's loading progress.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;

final class AlphaColorDrawable extends ColorDrawable {
    private LoadingProgressIndicator owner;
    /*package*/ AlphaColorDrawable(LoadingProgressIndicator _owner, int color) {
        super(color);
        owner = _owner;
    }

    @Override
    public final void draw(Canvas canvas) {
        // Progress 0 gives alpha 40 and 100 gives 255; 50 gives 40 + 10750/100 = 147.
        setAlpha(40 + (215 * owner.progress) / 100);
        super.draw(canvas);
    }
}
