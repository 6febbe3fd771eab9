package org.fenmevex.moml.core.framework;

final class NavigationLoadCallback implements LoadCallback {
    
    NavigationLoadCallback(NavigationWindowManager navigationWindowManager) {
        this.navigator = navigationWindowManager;
    }

    @Override
    public final void onLoaded(boolean success) {
        // The decrement always happens, which balances the increment made in prepareItem.
        if (success) {
            navigator.onNodeChanged();
        }
        
        NavigationWindowManager.getContext(navigator).getBusyCounter().decrease();
    }
    
    private NavigationWindowManager navigator;
}
