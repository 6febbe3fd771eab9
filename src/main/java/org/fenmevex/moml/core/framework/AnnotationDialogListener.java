/*
 * Turns the Cancel choice of an annotation's dialog into an onAnnTouched event on the overlay's
 * map view, carrying the tapped item's index and title.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

final class AnnotationDialogListener implements
        OnClickListener {

    private final int index;
    private final OverlayItem item;
    private AnnotationOverlay overlay;

    AnnotationDialogListener(AnnotationOverlay overlay, int i,
                             OverlayItem item) {
        this.overlay = overlay;
        this.index = i;
        this.item = item;
    }

    public void onClick(DialogInterface di, int which) {
        // The event data is a flat list of alternating keys and values, so index 3 with the title
        // Park gives [index, 3, title, Park].
        ArrayList annInfo = new ArrayList();
        annInfo.add("index");
        annInfo.add(index + "");
        annInfo.add("title");
        annInfo.add(item.getTitle());
        overlay.mapView.dispatchEvent("onAnnTouched", annInfo);
    }
}
