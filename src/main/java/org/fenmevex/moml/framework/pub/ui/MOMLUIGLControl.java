/*
 * Hosts an OpenGL surface drawn by a lazily created MOMLGLRenderer and bridges it to the markup
 * runtime. Each attach creates the GameSurfaceView and registers it with the context's surface
 * manager, or swaps in a fresh one. The renderer calls back for textures: requestTexture queues
 * GLImageLoadThread jobs, and startNextTextureLoad starts them newest-first under a concurrency
 * cap tracked by activeLoads. Script calls go to the renderer through callObjectFunction.
 * Data-source rows are read through XpathManager, and images are decoded into Bitmaps with
 * fit-scaling helpers.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import java.io.InputStream;
import java.util.ArrayList;

import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLGLRenderer;
import org.fenmevex.moml.core.framework.GLImageLoadThread;
import org.fenmevex.moml.core.framework.GameSurfaceView;
import org.fenmevex.moml.core.framework.ResourceLocation;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.FunctionHandler;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIGLControl extends MOMLUIElement implements FunctionHandler {
	private MOMLGLRenderer controller;

	private GameSurfaceView surfaceView;
	
	/**
	 * Queue of texture jobs not yet started; each job is a thread, started at most once when it is
	 * taken off the queue.
	 */
	private ArrayList pendingTextureRequests = new ArrayList();
	private int activeLoads = 0;


	public void onPause() {
		surfaceView.onPause();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setupSurfaceView();
	}

	/**
	 * On first attach, creates the surface, registers it, sets the manager's surface state to
	 * false, and honours zOrderTop="true". On later attaches, the manager swaps the old view for a
	 * new one on the same renderer, and the old view is removed from this layout. Either way the
	 * view ends up added to fill the control.
	 */
	public final void setupSurfaceView() {
		if( surfaceView == null ){
			surfaceView = new GameSurfaceView( getWindowContext(), getController() );
			getMomlContext().surfaceManager.addSurfaceView(surfaceView);
			
			getMomlContext().surfaceManager.setSurfaceViewState(false);
			if( MOMLMisc.isSameString(uiElement.getAttrValue("zOrderTop"), "true") == true)
			{
				surfaceView.setZOrderOnTop(true);
			}
		}else{
			GameSurfaceView tmp;
			tmp = (GameSurfaceView) getMomlContext().surfaceManager.changeSurfaceView(surfaceView, new GameSurfaceView( getWindowContext(), controller ));
			removeView(surfaceView);
			surfaceView = tmp;
		}
		
		surfaceView.setFocusable(true);
		// With RENDERMODE_WHEN_DIRTY the surface draws only when requestRender is called, as
		// controlInitFinished and requestRender do.
		surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        
	    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
	    addView(surfaceView, lp);
	}

	public MOMLUIGLControl(MOMLContext momlContext, MOMLUIFrameLayout context, ElementBuilder child) {
		super(momlContext, context, child);
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Once the renderer is ready, a zero right or bottom edge collapses the surface to a 1×1
		// box at the origin instead of leaving it at zero size.
		if (controller.isReady() && (r == 0 || b == 0)) {

			surfaceView.layout(0, 0, 1, 1);
			
		}		
	}

	@Override
	protected final String getDefaultAttrValue(String attr) {
		return null;
	}
	
	public void setDataSource(String datasourceId) {
		if(datasourceId == null) {
			return;
		}
		CallContext callContext = new CallContext(this);
		super.setDataSource(callContext, datasourceId);
	}
	
	/**
	 * Returns one value per node in the bound data source; an empty source gives an empty array.
	 * The xpath argument names an attribute whose value is the expression evaluated for each node,
	 * and nodeRef is not used.
	 */
	public String[] getDataList(String nodeRef, String xpath) {
		
		int size = DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), this.dataSourceId);
		
		String [] dl = new String[size];
		
		for (int i =0;i < size; i++ ) {
			XpathManager xm = new XpathManager();
			xm.xpathSaveDataSource(getMomlContext().getId(), this.dataSourceId, i);
			dl[i] = xm.xpathEvaluate(getMomlContext().getId(), getAttrValue(xpath));
		}
		
		return dl;
	}
	/**
	 * Requests with an empty source or a zero width or height are dropped. The source is resolved
	 * against the element's relative path before the job is queued and a start is attempted.
	 */
	public synchronized void requestTexture(int key, String imgSrc, int width, int height) {
		if(MOMLMisc.isNotEmpty(imgSrc) == false) {
			return;
		}
		
		if(width == 0 || height == 0) {
			return;
		}
				
		imgSrc = MOMLMisc.resolveUrl(uiElement.getRelativePath(), imgSrc);
		pendingTextureRequests.add(new GLImageLoadThread(this, key, imgSrc, width, height));
		startNextTextureLoad();
	}

	/**
	 * Drops queued jobs and resets the count of active loads to 0.
	 */
	public synchronized void clearTextLoadingRequest() {
		pendingTextureRequests.clear();
		activeLoads = 0;
	}
	
	/**
	 * A BASEURL path is first joined with the application's base URL and then tested for the EMBED
	 * scheme; the STORAGE scheme is tested on the unmodified source.
	 */
	private boolean isLocalPath(String imgSrc) {
		String reflectImgPath = imgSrc;
		
		if(MOMLMisc.matchesScheme(ResourceLocation.BASEURL, reflectImgPath)) {
			reflectImgPath = MOMLMisc.joinPath(getMomlContext().getApplicationInfo().getBaseUrl(), reflectImgPath);
		}  
		if(MOMLMisc.matchesScheme(ResourceLocation.STORAGE, imgSrc) || MOMLMisc.matchesScheme(ResourceLocation.EMBED, reflectImgPath)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Starts at most one job per call, always the most recently queued. For example, with 4 loads
	 * active and a remote newest job, it returns and the job stays queued; with a local newest job
	 * it needs fewer than 1 active load.
	 */
	private synchronized void startNextTextureLoad() {
		// limit of concurrent loads; local images are loaded one at a time
		int int8 = 1 << 2; 
				
		int top;
		top = pendingTextureRequests.size() - 1;
				
		if(top >= 0) {
			GLImageLoadThread textRequest = (GLImageLoadThread) pendingTextureRequests.get(top);
			if(isLocalPath(textRequest.imageName)) {
				int8 = 1;
			}

			if(activeLoads >= int8) return;
			
			activeLoads++;
			pendingTextureRequests.remove(top);
						
			textRequest.setPriority(Thread.MIN_PRIORITY);
			textRequest.start();
		}
	}
	
	public void setTexture(int[] loadedImg) {
		getController().nativeControl.setTexture(loadedImg);
	}
	
	/**
	 * Shrinks only; an image that already fits is returned as is. The limiting side is chosen by
	 * cross-multiplying, keeping the aspect ratio. For example, 400×200 into 100×100: 400·100 >
	 * 100·200, so width 100 and height 200·100/400 = 50. Integer division truncates.
	 */
	public static Bitmap createFitScaledBitmap(Bitmap src, int dstWidth, int dstHeight) {
		int srcHeight = src.getHeight();
		int srcWidth = src.getWidth();
		
		if(srcWidth <= dstWidth && srcHeight <= dstHeight) {
			return src;
		}
				
		int newHeight = 0;
		int newWidth = 0;
	
		if( (srcWidth * dstHeight) > (dstWidth * srcHeight) ) {   
			newWidth = dstWidth; 
			newHeight = (srcHeight * newWidth) / srcWidth;
		} else {	
			newHeight = dstHeight; 
			newWidth  = (srcWidth * newHeight) / srcHeight;
		}
		
		return Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
	};
	
	/**
	 * With a 200-pixel-wide bitmap and percentWidth 50, onePercentW is 2, the ratio 25, and the
	 * width 200 × 0.25 = 50. A size that truncates to 0 returns null instead of a bitmap.
	 */
	public Bitmap resizingBmp(Bitmap bmp, int percentWidth, int percentHeight){
		
		float bmpWidth = bmp.getWidth(), bmpHeight = bmp.getHeight();
		
		float onePercentW = bmpWidth/100f, onePercentH = bmpHeight/100f;
		
		float resizeRatioW = percentWidth/onePercentW, resizeRatioH = percentHeight/onePercentH;
		
		float setWidthF = bmpWidth*(resizeRatioW/100), setHeightF = bmpHeight*(resizeRatioH/100);
		
		int setWidth = (int)setWidthF;
		int setHeight = (int)setHeightF;
		
		if(setWidth==0 || setHeight==0)
			return null;
		
		return Bitmap.createScaledBitmap(
								bmp, setWidth, setHeight, true);
		
	}
	
	/**
	 * Opens the path through the script evaluator and decodes it through a
	 * FullySkippingInputStream. The stream is closed in finally, and close errors are ignored. A
	 * missing stream or any exception gives null.
	 */
	public Bitmap getImageResource(String path){
		
		
		try{
			CallContext callContext = new CallContext(this);			
			ScriptEvaluator evaluator = new ScriptEvaluator(getMomlContext(), callContext);
			InputStream inputStream = evaluator.openResource(path);
			
			if(inputStream==null)
				return null;	
			
			try {
				return BitmapFactory.decodeStream(new FullySkippingInputStream(inputStream));
			} finally {
				try {
					inputStream.close();
				} catch (Exception closeError) {
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public void functionExecute(String handler) {
		runAction(handler);
	}
	
	public void registerProperty(String propName) {
	}
	
	/**
	 * Marks the renderer ready, which also enables the 1×1 collapse in onLayout, and then asks for
	 * a first frame.
	 */
	public void controlInitFinished() {
		getController().setReady();		
    	surfaceView.requestRender();
		
	}
	
	public void requestRender() {
    	surfaceView.requestRender();		
	}

	@Override
	public boolean callObjectFunction(String funcName, Return returnValue, Object[] params){
		return getController().callObjectFunction(funcName, returnValue, params);
	}
	
	/**
	 * Created on first use, so the renderer exists before the surface view that needs it is built.
	 */
	private MOMLGLRenderer getController(){
		if(controller==null)
			controller = new MOMLGLRenderer(this);
		
		return controller;
	}

	/**
	 * These static accessors let code outside the class read and set the active load count,
	 * trigger the next queued load, and reach the surface and renderer.
	 */
	public static int getActiveLoads(MOMLUIGLControl glControl) {
		return glControl.activeLoads;
	}
	
	public static void setActiveLoads(MOMLUIGLControl glControl, int activeLoadCount) {
		glControl.activeLoads = activeLoadCount;
	}
	
	public static void triggerNextTextureLoad(MOMLUIGLControl glControl) {
		glControl.startNextTextureLoad();		
	}
	
	public static GameSurfaceView getSurfaceView(MOMLUIGLControl glControl) {
		return glControl.surfaceView;
	}

	public static MOMLGLRenderer getControllerFor(MOMLUIGLControl glControl) {
		return glControl.getController();
	}
}
