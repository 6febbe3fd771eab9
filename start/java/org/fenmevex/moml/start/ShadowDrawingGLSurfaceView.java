package org.fenmevex.moml.start;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.View;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Robolectric's GLSurfaceView never calls its renderer. This plays the device's part: the view's
 * surface is created and sized when the view is laid out (SurfaceView's part), and a GL thread of
 * its own calls the renderer's onSurfaceCreated, onSurfaceChanged with that size, and onDrawFrame
 * on each requestRender or, in RENDERMODE_CONTINUOUSLY, about 60 times a second (GLSurfaceView's
 * GLThread). The GL10 it hands over draws nothing.
 */
@Implements(GLSurfaceView.class)
public class ShadowDrawingGLSurfaceView extends ShadowGLSurfaceView {
	/** Each call does nothing and answers 0, false or null. */
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> method.getReturnType().isPrimitive()
					&& method.getReturnType() != void.class
					? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null);
	private static final Set<ShadowDrawingGLSurfaceView> drawing = ConcurrentHashMap.newKeySet();

	@RealObject private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private Thread thread;
	private boolean detached;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private final ArrayList<Runnable> events = new ArrayList<>();
	private boolean paused;
	private boolean hasSurface;
	private boolean created;
	private boolean sizeChanged;
	private boolean requested;
	private int width;
	private int height;
	/** SurfaceView's part: the surface is created when the view is laid out, sized as the view. */
	private final View.OnLayoutChangeListener surface = (v, left, top, right, bottom, l, t, r, b) -> {
		boolean create = !hasSurface;
		if (right - left > 0 && bottom - top > 0 && (create || right - left != width || bottom - top != height)) {
			FakeSurfaceHolder holder = getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				if (create) {
					callback.surfaceCreated(holder);
				}
				callback.surfaceChanged(holder, holder.getRequestedFormat(), right - left, bottom - top);
			}
		}
	};

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		start();
	}

	@Implementation
	protected synchronized void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
		notifyAll();
	}

	@Implementation
	protected synchronized int getRenderMode() {
		return renderMode;
	}

	@Implementation
	protected synchronized void requestRender() {
		requested = true;
		notifyAll();
	}

	@Implementation
	protected synchronized void queueEvent(Runnable event) {
		events.add(event);
		notifyAll();
	}

	/** Paused, a device lets go of the GL context: after the resume the renderer gets onSurfaceCreated again. */
	@Implementation
	protected synchronized void onPause() {
		paused = true;
		created = false;
		sizeChanged = true;
	}

	@Implementation
	protected synchronized void onResume() {
		paused = false;
		requested = true;
		notifyAll();
	}

	@Implementation
	protected synchronized void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		notifyAll();
	}

	@Implementation
	protected synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.width = width;
		this.height = height;
		sizeChanged = true;
		requested = true;
		notifyAll();
	}

	@Implementation
	protected synchronized void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Implementation
	protected void onAttachedToWindow() {
		if (detached && renderer != null) {
			start();
		}
		detached = false;
		view.addOnLayoutChangeListener(surface);
	}

	/** The GL thread ends before the surface goes, as on a device. */
	@Implementation
	protected void onDetachedFromWindow() {
		view.removeOnLayoutChangeListener(surface);
		stop();
		detached = true;
		if (hasSurface) {
			for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
				callback.surfaceDestroyed(getFakeSurfaceHolder());
			}
		}
	}

	private synchronized void start() {
		// Robolectric calls no resetter of a harness shadow: the GL threads an earlier test left end here.
		for (ShadowDrawingGLSurfaceView other : drawing) {
			if (other.view.getContext().getApplicationContext() != RuntimeEnvironment.getApplication()) {
				other.stop();
			}
		}
		created = false;
		thread = new Thread(this::draw, "GLThread");
		drawing.add(this);
		thread.start();
	}

	private void stop() {
		Thread ending;
		synchronized (this) {
			ending = thread;
			thread = null;
			notifyAll();
		}
		drawing.remove(this);
		if (ending != null && ending != Thread.currentThread()) {
			try {
				ending.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The GL thread: runs queued events, and draws when there is a surface and a frame is due. */
	private void draw() {
		Thread self = Thread.currentThread();
		try {
			while (true) {
				Runnable event = null;
				boolean create = false;
				boolean change = false;
				int w;
				int h;
				synchronized (this) {
					while (thread == self && events.isEmpty() && !(hasSurface && !paused && width > 0 && height > 0
							&& (requested || sizeChanged || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY))) {
						wait();
					}
					if (thread != self) {
						return;
					}
					if (!events.isEmpty()) {
						event = events.remove(0);
					} else {
						create = !created;
						created = true;
						change = sizeChanged;
						sizeChanged = false;
						requested = false;
					}
					w = width;
					h = height;
				}
				if (event != null) {
					event.run();
					continue;
				}
				if (create) {
					renderer.onSurfaceCreated(GL, null);
				}
				if (change) {
					renderer.onSurfaceChanged(GL, w, h);
				}
				renderer.onDrawFrame(GL);
				if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
					Thread.sleep(16);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
