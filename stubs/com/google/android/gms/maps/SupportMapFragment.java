// Stand-in for Google Play Services' maps.SupportMapFragment, which is not served: a support
// Fragment whose view shows its GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	/**
	 * Always gives the same map, even before the view exists; Google's getMap gives null until the
	 * fragment's view is ready.
	 */
	public final GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map.view = new MapSurface(inflater.getContext(), map);
		return map.view;
	}

	@Override
	public void onDestroyView() {
		map.view = null;
		super.onDestroyView();
	}

	private static final class MapSurface extends View {
		private final GoogleMap map;

		MapSurface(Context context, GoogleMap map) {
			super(context);
			this.map = map;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			map.draw(canvas);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			return map.onTouch(e) || super.onTouchEvent(e);
		}
	}
}
