/*
 * Creates or moves a native overlay view placed over a web view, using the position and size
 * reported for an overlay id. setArgs stores the request and returns the task to run. run looks
 * the overlay up in the outer controller. If it is absent, run builds it from the layout
 * registered under that id or from one matched by class name. Otherwise run reattaches the view if
 * needed and moves it. New containers go into the controller's overlay list, the web view and the
 * pending-close list together.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;
import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController;

public final class OverlayUpdateTask implements Runnable
{
    private String  overlayId;
    private String  elementId;
    private String  className; /* element_class_name */
    private int     left, top, width, height;
    private MOMLWebViewOverlayController.OverlayLayoutScriptObject scriptObject;

    public OverlayUpdateTask(MOMLWebViewOverlayController.OverlayLayoutScriptObject scriptObject)
    {
        this.scriptObject = scriptObject;
    }

    public final Runnable setArgs(String overlayId, String elementId, String className, int left, int top, int width, int height)
    {
        this.overlayId = overlayId;
        this.elementId = elementId;
        this.className = className;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        return this;
    }

    @Override
    public final void run() {

        // Requests with no element id do nothing.
        if (elementId != null)
        {
            // if overlay exists, update overlay position (and size)
            OverlayEntry entry = MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject).findOverlay(overlayId);

            // not found
            if (entry == null)
            {
                // find the element
                OverlayHolder holder = (OverlayHolder) MOMLWebViewOverlayController.OverlayLayoutScriptObject.getController(scriptObject).getNamedOverlayEntries().get(overlayId);
                // Lookup order: first the layout registered under the overlay id, then the first
                // layout whose class attribute equals className.
                ElementBuilder foundNamedElem = holder != null?holder.element:null;

                // When no named layout exists, findElementByClass needs a non-null className.
                if (foundNamedElem == null)
                    foundNamedElem = findElementByClass(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getController(scriptObject).getOverlayEntries(), className);

                // 오버레이를 새로 만드는 경우 
                if (foundNamedElem != null)
                {
                    // A new entry takes its position and size from this task's arguments.
                    entry = createOverlay( foundNamedElem);
                    MOMLWebViewOverlayController.updateOverlayLayoutOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject), entry);
                }
            } else
            {
                // this is refresh... reuse
                if (MOMLWebViewOverlayController.getWebViewOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject)).indexOfChild(entry.view) == -1
                        && MOMLWebViewOverlayController.getPageUrlOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject)).equals(entry.url)) {
                    // Reached only when the view is not a child of the web view and the entry
                    // belongs to the current page URL; entries from another page are moved here
                    // but not added back.
                    MOMLUIContainer overlayView = (MOMLUIContainer) entry.view;
                    MOMLUIFrameLayout parentView = overlayView.getParentView();
                    // A view still held by a MOMLUI container is moved under the web view's UI
                    // element; otherwise the entry is marked pending close, and then the view is
                    // added back to the web view.
                    if (parentView instanceof MOMLUIContainer)
                    {
                        parentView.removeView(overlayView);
                        overlayView.superView = MOMLWebViewOverlayController.getUiWebViewOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject));
                        MOMLWebViewOverlayController.getUiWebViewOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject)).childViews.add(overlayView);
                    } else
                    {
                        MOMLWebViewOverlayController.getPendingCloseOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject)).add(entry);
                    }

                    MOMLWebViewOverlayController.getWebViewOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject)).addView(entry.view);
                }

                // Position and size always take the latest reported values, and then the
                // controller lays the entry out again.
                entry.left = left;
                entry.top = top;
                entry.width = width;
                entry.height = height;
                MOMLWebViewOverlayController.updateOverlayLayoutOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject), entry);
            }

            if (entry == null)
                return;
        }

    }

    /**
     * Builds a CONTAINER element around the named layout's children, creates its view under the
     * web view's UI element and registers the resulting entry. The layout needs at least one
     * child, because the first child is read without a check.
     */
    private OverlayEntry createOverlay( ElementBuilder namedElement) {
        View dummy = new View(MOMLWebViewOverlayController.getWebViewOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject)).getContext());
        dummy.setBackgroundColor(Color.argb(80, MOMLWebViewOverlayController.OverlayLayoutScriptObject.getRandomValue(), MOMLWebViewOverlayController.OverlayLayoutScriptObject.getRandomValue(), MOMLWebViewOverlayController.OverlayLayoutScriptObject.getRandomValue()));


        // 2. make overlay container
        ArrayList<MOMLElement> childs = namedElement.getChilds();
        MOMLElement c0 = childs.get(0);
        String c0layout = c0.getAttrValue("layout");
        // A first child with no layout of its own is stretched to the overlay: width 320 and
        // height 100 give the layout 0,0,320,100, and the child is marked as fill-size.
        if (c0layout == null)
        {
            c0.addAttr("layout", "0,0," + width + "," + height);
            c0.addAttr("isOverlayFillSizeLayout", "true");
        }
        ElementBuilder containerBuilder = new ElementBuilder();
        containerBuilder.setChilds(childs);
        containerBuilder.setName("CONTAINER");
        containerBuilder.addAttr("id", elementId);
        // Pixel sizes are divided by the parent container's ratios to get layout units; for
        // example, width 320 with a width ratio of 2 becomes 160.
        containerBuilder.addAttr("layout", "0,0," + (width / MOMLWebViewOverlayController.getUiWebViewOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject)).getParentContainer().getWidthRatio()) + "," + (height / MOMLWebViewOverlayController.getUiWebViewOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject)).getParentContainer().getHeightRatio()));
        containerBuilder.addAttr("align", "relative:");
        containerBuilder.setDocumentId(namedElement.getDocumentId());
        // No parent view is passed, so the container is linked to the web view's UI element by
        // hand below.
        MOMLUIContainer overlayContainer = (MOMLUIContainer)containerBuilder.createView(MOMLWebViewOverlayController.getUiWebViewOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject)).getMomlContext(), null);
        // The computed layout becomes the container's default layout.
        overlayContainer.setDefaultLayout(overlayContainer.uiElement.getAttrValue("layout"));

        // add (no need to register here)
        overlayContainer.superView = MOMLWebViewOverlayController.getUiWebViewOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject));
        MOMLWebViewOverlayController.getUiWebViewOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject)).childViews.add(overlayContainer);

        OverlayEntry entry = new OverlayEntry(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject), overlayId, overlayContainer, left, top, width, height,
                MOMLWebViewOverlayController.getPageUrlOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject)));
        MOMLWebViewOverlayController.getOverlaysOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject)).add(entry);
        MOMLWebViewOverlayController.getWebViewOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject)).addView(overlayContainer);
        MOMLWebViewOverlayController.getPendingCloseOf(MOMLWebViewOverlayController.OverlayLayoutScriptObject.getOuterController(scriptObject)).add(entry); // initially pending

        // A container that is also a MOMLUIElement gets the container's attributes as layout
        // attributes, updates its layout attribute and builds its children from the container
        // builder.
        if (overlayContainer instanceof MOMLUIElement) {
            MOMLUIElement uiElement = (MOMLUIElement)overlayContainer;
            uiElement.setLayoutAttrs(containerBuilder.getAttributes());
            uiElement.updateLayoutMOMLAttribute();
            uiElement.setChildElement(containerBuilder, null, -1);
        }

        overlayContainer.setLoadedFromFile(true);
        return entry;
    }

    /**
     * Scans the list in order and returns the element of the first holder whose class attribute
     * equals className, or null; a null className throws on any non-empty list.
     */
    private static ElementBuilder findElementByClass(ArrayList<OverlayHolder> overlayEntries, String className) {
        for (OverlayHolder holder : overlayEntries) {
            ElementBuilder namedElement = holder.element;
            if (className.equals(namedElement.getAttrValue(MOMLUIAgateWebView.ATTR_CLASS)))
                return namedElement;
        }
        return null;
    }
}
