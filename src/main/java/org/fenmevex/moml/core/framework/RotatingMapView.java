/*
 * Frame layout that shows a map bitmap turned by a set angle and moves marker image views so they
 * follow the turn. Each draw reloads and rotates the map drawable, then recomputes every marker's
 * position by turning its stored offset around the view's centre.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.util.ArrayList;

public final class RotatingMapView extends FrameLayout {

    private ImageView mapImage;
    private ImageView overlayImage;
    private ArrayList markers;
    private float mapRotation = 0;
    /**
     * Holds "x,y" strings parallel to markers; entry i gives the unrotated top-left corner of
     * marker i.
     */
    private ArrayList markerPositions;

    public RotatingMapView(Context context, ArrayList markers, ArrayList markerPos) {
        super(context);

        this.markers = markers;
        this.mapImage = new ImageView(context);
        addView(this.mapImage);
        this.overlayImage = new ImageView(context);
        addView(this.overlayImage);

        markerPositions = markerPos;
    }

    /**
     * Takes effect on the next draw; nothing is invalidated here.
     */
    public void setMapRotation(float mapRotation) {
        this.mapRotation = mapRotation;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.save();
        canvas.rotate(mapRotation, this.getWidth() / 2, this.getHeight() / 2);

        // The drawable note_mapimg must resolve, as the decoded bitmap is used directly.
        int identifier = getResources().getIdentifier("note_mapimg", "drawable",
                        "org.fenmevex.moml.framework");
        Bitmap picture = BitmapFactory.decodeResource(this.getResources(),
                        identifier);
        int baseWidth = picture.getWidth();
        int baseHeight = picture.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(mapRotation);
        // Rotating with a matrix yields a bitmap whose bounds grow to fit the turned image; CENTER
        // scaling shows it unscaled in the middle.
        Bitmap mapImageNew = Bitmap.createBitmap(picture, 0, 0, baseWidth,
                        baseHeight, matrix, true);

        BitmapDrawable drawable = new BitmapDrawable(mapImageNew);
        mapImage.setImageDrawable(drawable);
        mapImage.setScaleType(ScaleType.CENTER);

        int centerX = this.getWidth() / 2;
        int centerY = this.getHeight() / 2;
        // markers and markerPositions need matching entries, each an ImageView and an integer
        // "x,y" pair, or the loop throws.
        for (int i = 0, imax = markers.size(); i < imax; i++) {
            ((ImageView) markers.get(i)).getLayoutParams();
            String str = (String) markerPositions.get(i);
            String[] xy = str.split(",");
            // Adding 5 moves from the 10-pixel marker's top-left to its centre; the later minus 5
            // moves back.
            int x = Integer.parseInt(xy[0]) + 5;
            int y = Integer.parseInt(xy[1]) + 5;
            int r = (int) (Math.sqrt(
                            Math.pow((double) (x - centerX), 2) + Math.pow((double) (y
                                            - centerY), 2)));
            double theta = Math.toRadians(mapRotation);
            // theta is the marker's angle clockwise from straight up plus the rotation; e.g.
            // centre (100,100) and "95,45" give x=100, y=50, r=50, angle 0, and at 90 degrees
            // newX=145, newY=95, right of centre.
            theta += Math.atan2(x - centerX, -(y - centerY));
            int newX = (int) (centerX + r * Math.sin(theta)) - 5;
            int newY = (int) (centerY - r * Math.cos(theta)) - 5;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(10,
                            10);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.topMargin = newY;
            params.leftMargin = newX;
            ((ImageView) markers.get(i)).setLayoutParams(params);
        }

        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

}
