/*
 * Handles orientation changes without animation: prepare only marks the manager as resizing, and
 * apply clears that mark and then rebuilds the layout at the view's new size.
 */
package org.fenmevex.moml.core.framework;

final class NoOpOrientationHandler implements OrientationHandler {
    private OrientationManager manager;

    NoOpOrientationHandler(OrientationManager orientationManager) {
        this.manager = orientationManager;
    }

    @Override
    public final void prepare(int newOrientation) {
        this.manager.resizing = true;
    }
    
    @Override
    public final void apply() {
        this.manager.resizing = false;
        this.manager.relayout();
    }


}
