/*
 * Keeps the markers of an old-API map overlay in a list and, when one is tapped, centers the map
 * on it and shows a dialog with its title and snippet. Items enter the list through addItem, and
 * the base overlay reads them back through size and createItem after populate. The dialog's Cancel
 * button hands the tap to AnnotationDialogListener, which reaches the map view through the
 * package-visible mapView field.
 */
package org.fenmevex.moml.core.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.ui.MOMLUIMapView;

public final class AnnotationOverlay extends ItemizedOverlay {
    private ArrayList items = new ArrayList();
    private Context context;
    private MapController controller;
    MOMLUIMapView mapView;

    public AnnotationOverlay(MOMLUIMapView mapView, Drawable defaultDrawable, Context defaultContext) {
        // boundCenterBottom sets the drawable's bounds so each marker's bottom center sits on its
        // point.
        super(boundCenterBottom(defaultDrawable));
        this.mapView = mapView;
        this.context = defaultContext;
        controller = MOMLUIMapView.getMapView(this.mapView).getController();
    }

    public void addItem(OverlayItem item) {
        items.add(item);
        try {
            // populate makes the base overlay re-read size and createItem, so it has to follow
            // each change to the list.
            populate();
        } catch (NullPointerException exc) {
        }
        int vals = items.size();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return (OverlayItem) items.get(i);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow flag is dropped, so both passes draw the markers in their non-shadow form.
        super.draw(canvas, mapView, false);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    protected boolean onTap(int i) {
        GeoPoint geoPoint = createItem(i).getPoint();
        controller.animateTo(geoPoint);
        OverlayItem item = (OverlayItem) items.get(i);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(item.getTitle());
        dialog.setMessage(item.getSnippet());
        String okString = mapView.getMomlContext().getResourceString(
                "org_fenmevex_moml_framework_ok", "OK");
        String cancelString = mapView.getMomlContext().getResourceString(
                "org_fenmevex_moml_framework_cancel", "Cancel");
        // A null listener means OK only closes the dialog; Cancel is the button that dispatches an
        // event.
        dialog.setPositiveButton(okString, null);
        dialog.setNegativeButton(cancelString, new AnnotationDialogListener(
                this, i, item));
        dialog.show();
        return true;
    }
}
