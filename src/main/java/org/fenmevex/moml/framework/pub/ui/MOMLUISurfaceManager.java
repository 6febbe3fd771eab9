package org.fenmevex.moml.framework.pub.ui;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Keeps the GL surface views of one context, so transitions can pause and resume them together,
 * and whether their surfaces are live.
 */
public class MOMLUISurfaceManager {
	private MOMLContext momlContext;
	private ArrayList surfaceViews = new ArrayList();
	private boolean surfaceViewState = false;

	public MOMLUISurfaceManager(MOMLContext momlContext) {
		this.momlContext = momlContext;
	}

	public void addSurfaceView(GLSurfaceView surfaceView) {
		if (!surfaceViews.contains(surfaceView)) {
			surfaceViews.add(surfaceView);
		}
	}

	/**
	 * Puts newView in the place of oldView and returns it.
	 */
	public GLSurfaceView changeSurfaceView(GLSurfaceView oldView, GLSurfaceView newView) {
		int index = surfaceViews.indexOf(oldView);
		if (index >= 0) {
			surfaceViews.set(index, newView);
		} else {
			surfaceViews.add(newView);
		}
		return newView;
	}

	public void setSurfaceViewState(boolean state) {
		surfaceViewState = state;
	}

	public boolean getSurfaceViewState() {
		return surfaceViewState;
	}

	public void onPause() {
		for (int i = 0; i < surfaceViews.size(); i++) {
			((GLSurfaceView) surfaceViews.get(i)).onPause();
		}
	}

	public void onResume() {
		for (int i = 0; i < surfaceViews.size(); i++) {
			((GLSurfaceView) surfaceViews.get(i)).onResume();
		}
	}
}
