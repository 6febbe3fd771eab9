/*
 * Redraws the pie chart view with invalidate, then clears the view's flashRedrawPending flag.
 */
package org.fenmevex.moml.core.framework;

final class PieChartInvalidateTask implements Runnable {
    private PieChartView _view;

    PieChartInvalidateTask(PieChartView view) {
        _view = view;
    }

    @Override
    public final void run() {
        _view.invalidate();
        _view.flashRedrawPending = false;        
    }
}
