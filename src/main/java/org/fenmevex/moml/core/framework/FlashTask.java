/*
 * A reusable Runnable that calls highlightSlice on its pie chart view three times for one slice.
 * withIndex sets that slice and returns the same instance, so each reuse overwrites the index.
 */
package org.fenmevex.moml.core.framework;

final class FlashTask implements Runnable {
    private int _sliceNum;
    private PieChartView _view;

    FlashTask(PieChartView view) {
        _view = view;
    }

    final Runnable withIndex(int index) {
        _sliceNum = index;
        return this;
    }

    @Override
    public final void run() {
        _view.highlightSlice(_sliceNum, 50L, 500L);
        _view.highlightSlice(_sliceNum, 100L, 80L);
        _view.highlightSlice(_sliceNum, 50L, 50L);
    }
}
