/*
 * Completion callback for an item's load. On success it lets the navigator swap in the pending
 * item, and in every case it lowers the busy count raised before the load.
 */
package org.fenmevex.moml.core.framework;

final class NavigationLoadCallback implements ChangeListener {
    
    NavigationLoadCallback(NavigationWindowManager navigationWindowManager) {
        this.navigator = navigationWindowManager;
    }

    @Override
    public final void onChanged(boolean success) {
        if (success) {
            navigator.onNodeChanged();
        }
        
        navigator.momlContext.getBusyCounter().decrement();
    }
    
    private NavigationWindowManager navigator;
}
