package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

/**
 * 카메라에서 사용하는 셔터 이미지 : 
 * 프레임 넘김 방식을 사용하지 않고, 계속 변환되는 이미지를 흘려 보내는 방식.
 *
 */
public final class ShutterAnimationView extends ImageView {
		
	private Bitmap shutterImage1;
	private Bitmap shutterImage2;
	/**
	 * Written by the animation thread and read in onDraw. It moves in steps of 2 between 0 and 70
	 * degrees.
	 */
	float rotation;
	MOMLUICamera camera;
	/**
	 * True while opening and false while closing. ShutterAnimationLoop reads it on each step to
	 * choose the direction.
	 */
	boolean animating;
	Runnable endCallback;
	Thread animThread;
	
	/**
	 * 생성자
	 * @param camera 카메라 
	 * @param context 안드로이드 컨텍스트 
	 */
	public ShutterAnimationView(MOMLUICamera camera, Context context) {
		super(context);
		
		this.camera = camera;
		
		shutterImage1 = camera.getImageResource("org_fenmevex_moml_framework/camera/shutter1.png");
		shutterImage2 = camera.getImageResource("org_fenmevex_moml_framework/camera/shutter2.png");
		
		rotation = 0;
		
	}

	/**
	 * Draws six copies of the blade image, each turned 60 degrees further, then turned by rotation
	 * and scaled so the image width spans shutterSize. A null image draws nothing.
	 */
	private void drawBlades(Canvas canvas, Bitmap image) {
					
		if (image == null) {
			return ;
		}
		
		int width = getWidth();
		int height = getHeight();
				
		/*
		 *  셔터 크기는 뷰의 긴 변 길이로...
		 */
		float shutterSize = Math.max(width, height) / 2 * 2;
		
		int cx = image.getWidth();

		/*
		 *  셔터 6 면을 그린다.
		 */
		for (int i = 0; i < 6; i++) {
			
			/*
			 * transform 계산
			 */
			Matrix imageMatrix = new Matrix();

			imageMatrix.postRotate(60 * i, 0, cx);
			// (x, cx - y) is the pivot for the opening turn. For i = 0, cx * sqrt(2) * cos 45 and
			// sin 45 both give cx, so the pivot is (cx, 0).
			int x = (int) (cx * Math.sqrt(2) * Math.cos((45 + -60 * (float) i) * Math.PI / 180));
			int y = (int) (cx * Math.sqrt(2) * Math.sin((45- 60 * i ) * Math.PI / 180));
			imageMatrix.postRotate(this.rotation, x, cx-y);
			imageMatrix.postScale(shutterSize / cx, shutterSize / cx);
			// After scaling, the first pivot (0, cx) lands at (width / 2, height / 2), so all six
			// blades turn around the view centre.
			imageMatrix.postTranslate(width / 2, height/2 - shutterSize);

			canvas.drawBitmap(image, imageMatrix, null);
		}
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
		// shutterImage2 is drawn second, so it sits on top of shutterImage1.
		drawBlades(canvas, shutterImage1);
		drawBlades(canvas, shutterImage2);
	}
	
	/**
	 *  100 ms 뒤에 셔터 날개를 회전시키는 애니메이션을 시작한다. 
	 */
	public final void openShutter() {
		// Set before the delayed start so that the loop counts rotation up (opening) rather than
		// down.
		this.animating = true;
	
		camera.getMomlContext().mainUIHandler.postDelayed( new ShutterStartRunnable(this), 100);
		
	}

	/**
	 * 애니메이션 스레드 시작 
	 */
	final void startAnimationThread() {
		
		// Only one animation thread runs at a time. A call while one is running leaves that thread
		// to follow the current animating value.
		if (this.animThread != null) {
			return ;
		}

		this.animThread = new Thread( new ShutterAnimationLoop(this));

		this.animThread.start();
		
	}
		
	/**
	 * 셔터 날개를 처음 위치로 되돌리는 애니메이션을 시작하고, 끝나면 endCallback 을 실행한다.
	 */
	public final void closeWithCallback(Runnable endCallback) {
		// Clearing animating makes the loop count rotation down to 0. Only reaching 0 posts
		// endCallback.
		this.animating = false;

		this.endCallback = endCallback;
		
		startAnimationThread();
	}

}
