package org.fenmevex.moml.core.framework;

import android.view.View;

/** 회전 후 화면 전환 animation을 시작하는 class
 * user에게 보여지는 화면을 새로운 보여지는 화면으로 대체하고, 필요 시 animation 처리를 수행.
 */
final class RotateEndTask implements Runnable {
    private RotationOverlay overlay;

    RotateEndTask(RotationOverlay overlay) {
        this.overlay = overlay;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        overlay.host.getView().getRoot().getFrameLayout().setVisibility(View.INVISIBLE);
        // The transition only starts while the backdrop shares a parent with the root frame
        // layout. Its argument is the angle followed by the duration, e.g. "90duration=300".
        if (overlay.backdropLayer.getParent() == overlay.host.getView().getRoot().getFrameLayout().getParent()) {
            TransitionManager.transition("rotateScreen", overlay.rotationAngle + "duration=" + overlay.host.designWidth,
                    overlay.contentLayer, overlay.backdropLayer, overlay.host.getView().getRoot().getFrameLayout(), null);
        }
    }
}
