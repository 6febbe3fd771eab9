/*
 * Mutable record of one overlay: its name, its view, its position and size, and the page URL it
 * belongs to.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController;

public final class OverlayEntry
{
    // creator
    OverlayEntry(MOMLWebViewOverlayController paramOverlayController, String name, View view, int left, int top, int width, int height, String url)
    {
        this.name = name;
        this.view = view;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        // A null url falls back to the current URL of the controller's web view.
        this.url = (url == null ? MOMLWebViewOverlayController.getWebViewOf(paramOverlayController).getUrl() : url);
    }

    public String name;
    public int left, top, width, height;
    public View view;
    public String url;
}
