package org.fenmevex.moml.core.framework;

import android.view.View;

public final class ViewHolder {
	private View view;
	
	
	/**
     * Holds the given object if it is a View; anything else is ignored.
     * @param view the object to hold
     */
    public final void setView(Object view) {
    	// A null argument returns early and keeps the view already held.
    	if(view == null){
    		return;
    	}
    	
    	if(view instanceof View){
    		this.view = (View)view;
    	}
    	
    }
    
    /**
     * Get the view for a view holder. 
     *  
     * @return the view
     */
    public final Object getView() {
        // Null until a View has been set.
        return view;
    }
}
