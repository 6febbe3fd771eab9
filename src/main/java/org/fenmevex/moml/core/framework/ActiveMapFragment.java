/*
 * Map fragment that calls an optional OnActiveListener each time it resumes, after the base map
 * fragment has finished resuming.
 */
package org.fenmevex.moml.core.framework;

import com.google.android.gms.maps.SupportMapFragment;

public final class ActiveMapFragment extends SupportMapFragment {
	private OnActiveListener listener;

	public ActiveMapFragment() {
		// With no listener, onResume skips the callback.
		this.listener = null;
	}

	public ActiveMapFragment(final OnActiveListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(this.listener != null) {
			this.listener.onActive();
		}
	}
}
