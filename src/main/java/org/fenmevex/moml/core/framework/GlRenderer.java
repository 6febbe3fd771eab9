/*
 * A GLSurfaceView renderer that draws nothing itself. On the first frame it asks a
 * GlSurfaceStarter for a runnable built from the surface and layout, and posts it to the given
 * Handler with a 100 ms delay. Later frames only set the clear color and return.
 */
package org.fenmevex.moml.core.framework;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class GlRenderer implements GLSurfaceView.Renderer
{
	private Handler handler;
	private FrameLayout layout;
	private GLSurfaceView surfaceView;
	private boolean rendered;

	public GlRenderer(Handler handler, FrameLayout ownLayout, GLSurfaceView surfaceView)
	{
		this.handler = handler;
		this.layout = ownLayout;
		this.surfaceView = surfaceView;
	}
	
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {

    }

    public final void onDrawFrame(GL10 gl) 
    {
    	gl.glClearColor(0.0f, 0.0f, 0.0f, 1f);
    	
    	// The flag is read and set only on the render thread, so each renderer posts the runnable
    	// once.
    	if(rendered)
    	{
    		return;
    	}
    	
    	rendered = true;
    	GlSurfaceStarter starter = new GlSurfaceStarter();
    	handler.postDelayed(starter.create(surfaceView, layout), 100);
    }

    public final void onSurfaceChanged(GL10 gl, int width, int height)
    {
    }    	
	
}
