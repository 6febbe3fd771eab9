/*
 * Draws a paged image gallery as a single View. The current drawable is painted shifted by the
 * live drag offset, with the next or previous one beside it, and in dot mode a page indicator runs
 * along the bottom. touchEvent turns horizontal drags into dragOffset and a flick speed. On
 * release it either snaps back itself or posts a numbered message to a GalleryHandler, and the
 * static accessors expose currentIndex, dragOffset and the flicking flag for changes from outside.
 * Drawables, paths, the thumbnail scroll view and its step width are supplied through setters.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import org.fenmevex.moml.core.framework.GalleryHandler;
import org.fenmevex.moml.core.framework.ImageManager;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIBaseGallery extends View {
	// Image
	private String[] imagePaths;
	/**
	 * Indexed by page; null entries are skipped when drawing.
	 */
	private Drawable[] drawables;
	private ImageManager imageCache;

	// View
	private HorizontalScrollView scrollView;
	private MOMLContext momlContext;
	private MOMLUIGallery gallery;

	// Gallery View Properties
	private String scaleType;
	/**
	 * Selects extra behaviour: dot draws the indicator, and thumbnail raises aspect-fit images.
	 */
	private String galleryType;

	// 등록한 board에 대한 이미지 개수
	private int dotCount;

	private int currentIndex = 0;
	/**
	 * Horizontal pixel shift of the current page: negative while dragging left toward the next
	 * page, positive toward the previous one, 0 at rest.
	 */
	private int dragOffset;
	/**
	 * Pixels per millisecond between the last two move events; raised to 1 when it truncates to 0.
	 */
	private float flickSpeed;

	// flickDistance - 손가락을 떼었을 때의 page change 기준 거리
	private int flickDistance = 0;

	/**
	 * touchDownTime starts the hold time checked on release; lastMoveTime is the timestamp of the
	 * previous move.
	 */
	private long touchDownTime;
	private long lastMoveTime;

	// 움직임 거리(one of half)
	private int scrollMoveWidth = 0;

	private Paint bgPaint, dotPaint;

	/**
	 * Cleared on each release and set again by a snap-back or by enableFlicking, so drags are
	 * ignored while a slide is being handled.
	 */
	private boolean flickingEnabled = true;

	/**
	 * Set once a move passes the horizontal threshold and cleared on release.
	 */
	private boolean scrolling;
	private float touchStartX;
	private float touchStartY;

	private Handler slideHandler = new GalleryHandler(this);

	public MOMLUIBaseGallery(MOMLUIGallery gallery, String type, ImageManager cache) {
		super(gallery.getContext());
		
		this.galleryType = type;
		this.imageCache = cache;
		this.gallery = gallery;
		this.momlContext = gallery.getMomlContext();
		
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

		// Paints exist only in dot mode, and onDraw uses them only for that type.
		if(this.galleryType.equals("dot")){
			bgPaint = new Paint();
			dotPaint = new Paint();

			// onDraw에서 일정 사이즈를 기반으로 구현되었는데 width/height로 변환해서 개선해야 함.
			bgPaint.setColor(Color.GRAY);
			dotCount = 10;
		}
	}

	// Dynamic scale / position
	public Rect scaleRect(int w, int h, int l, int t, int r, int b){

		// scaleType must be set before a BitmapDrawable is drawn, because it is compared here
		// without a null check.
		if (scaleType.equals("fill")){
			return new Rect(l, t, r, b);
		}else if(scaleType.equals("fitTop")) {
			return MOMLMisc.computeTopAlignedRect(w, h, l, t, r, b);
		}else{
			Rect dst = MOMLMisc.computeAspectFitRect(w, h, l, t, r, b);

			// Thumbnail mode lifts a centred image by up to an eighth of the height; for example,
			// a rect 800 high with a top gap of 150 moves up 100.
			if (galleryType.equals("thumbnail")){
				int topOffset = dst.top - t;

				if (topOffset > 0){
					dst.offset(0, -Math.min(topOffset, (b - t) / 4 / 2));
				}				
			}

			return dst;
		}
	}

	/**
	 * Only bitmaps are fitted by scaleType; any other drawable stretches over the whole rect. The
	 * bitmap rect uses top 0, which matches every caller.
	 */
	private void setScaledBounds(Drawable d, int l, int t, int r, int b){
		if (d instanceof BitmapDrawable){
			Bitmap bmp = ((BitmapDrawable) d).getBitmap();
			Rect dst = scaleRect(bmp.getWidth(), bmp.getHeight(), l, 0, r, b);

			l = dst.left;
			t = dst.top;
			r = dst.right;
			b = dst.bottom;
		}

		d.setBounds(l, t, r, b);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn, not even dots, until drawables are supplied.
		if(drawables == null || drawables.length == 0){
			return;
		}

		int pos_g;

		int off = dragOffset;
		if(drawables != null){
			// Dragging left: with width 480 and offset -100, the current page covers -100..380 and
			// the next covers 380..860.
			if(off < 0){
				pos_g = off;

				int fx = pos_g;
				int sx = pos_g + getWidth();
				int h = getHeight();

				if(currentIndex < drawables.length && drawables[currentIndex] != null){
					setScaledBounds(drawables[currentIndex], fx, 0, sx, h);
					drawables[currentIndex].draw(canvas);
				}

				// 다음 이미지
				if(currentIndex + 1 < drawables.length && drawables[currentIndex+1] != null){
					setScaledBounds(drawables[currentIndex+1], sx, 0, sx + getWidth(), h);
					drawables[currentIndex + 1].draw(canvas);
				}
			}else if(off > 0){	
				// Dragging right: with width 480 and offset 100, pos_g is -380, so the previous
				// page covers -380..100 and the current one 100..580.
				pos_g = -this.getWidth() + off;

				if(drawables.length > currentIndex){

					int fx = pos_g;
					int sx = pos_g + getWidth();
					int h = getHeight();

					// 현재 이미지
					if(currentIndex < drawables.length && drawables[currentIndex] != null){
						setScaledBounds(drawables[currentIndex], sx, 0, sx + getWidth(), h);
						drawables[currentIndex].draw(canvas);
					}

					// 이전 이미지
					if(currentIndex - 1 >= 0 && drawables[currentIndex-1] != null){
						setScaledBounds(drawables[currentIndex-1], fx, 0, sx, h);
						drawables[currentIndex - 1].draw(canvas);
					}
				}
			}else if(off == 0){ // 손 안댔을 처음 상태.

				if(currentIndex <= drawables.length - 1 && drawables[currentIndex] != null){
					setScaledBounds(drawables[currentIndex], 0, 0, getWidth(), getHeight());
					drawables[currentIndex].draw(canvas);
				}
			}
		}

		// Draw dots
		if(this.galleryType.equals("dot")){

			// The indicator band is the bottom tenth of the height.
			int pgnH = getHeight() / 10;
			int pgnH2 = pgnH / 2;

			// 현재 dot(정지이미지용 - position 단위에 대한 깜빡임 표현 안됨)
			canvas.drawRect(0, getHeight() - pgnH, getWidth(), getHeight(), bgPaint);

			// length setting
			// =>(어두운 회색 circle의 x좌표 + dot사이, 버튼1개 길이)*총개수 - dot사이
			int dotSize = getWidth() / 20;
			// Dot radius is width/80, diameter twice that, with one radius between dots. Width 800
			// gives radius 10, so 5 dots span 5*20+4*10=140 and the first centre sits at
			// 400-70+10=340.
			int dotSize2 = dotSize / 4;
			int dotSize3 = dotSize2 * 2;

			int len = (dotSize3 * drawables.length) + ((dotSize2) * (drawables.length -1));

			// 전체이미지 개수가 10이 넘을때..
			if(drawables.length > 10 ){
				// Over 10 images, dots show one group of 10 at a time; pageCnt is the last group's
				// index and lastCnt its size. With 23 images, pageCnt is 2 and lastCnt is 3; index
				// 21 falls in group 2 at dot 1, so 3 dots are drawn with the second highlighted.
				int pageCnt = (drawables.length - 1) / 10;
				int lastCnt = (drawables.length - 1) % 10 + 1;
				int current = currentIndex/10;
				int dotNum = currentIndex%10;
				if(currentIndex/10 == pageCnt)	dotCount = lastCnt;
				else	dotCount = 10;
				int len_ = (dotSize3 * dotCount) + ((dotSize2) * (dotCount - 1));

				for(int i = 0; i < dotCount; i++){
					if(i == dotNum){
						dotPaint.setColor(Color.parseColor("#cd1039"));
					}else{
						dotPaint.setColor(Color.WHITE);
					}
					canvas.drawCircle((getWidth() / 2) - (len_ / 2) + dotSize2 + (i * (dotSize2 + dotSize3)), this.getHeight() - pgnH + (pgnH / 2), dotSize2, dotPaint);
				}

				// 전 dot 있을때
				dotPaint.setColor(Color.parseColor("#cd1039"));
				// Three small circles on the left mean an earlier group exists, and three on the
				// right mean a later one exists.
				for(int i=1; i<4; i++){
					if(current > 0){
						canvas.drawCircle(dotSize2*i, this.getHeight() - pgnH + (pgnH / 2), (dotSize2/2), dotPaint);
					}

					// 후 dot 있을때
					if(current < pageCnt){
						canvas.drawCircle(this.getWidth() - dotSize2*i, this.getHeight() - pgnH + (pgnH / 2), (dotSize2/2), dotPaint);
					}
				}
				// Returns so the single-group loop below does not draw as well.
				return;
			}

			for(int i = 0; i < drawables.length; i++){
				if(i == currentIndex){
					dotPaint.setColor(Color.parseColor("#cd1039"));
				}else{
					dotPaint.setColor(Color.WHITE);
				}

				canvas.drawCircle((getWidth() / 2) - (len / 2) + dotSize2 + i * (dotSize2 + dotSize3), this.getHeight() - pgnH + pgnH2, dotSize2, dotPaint);
			}			
		}
	}

	public boolean touchEvent(MotionEvent e) {

		if (e.getAction() == MotionEvent.ACTION_DOWN) {	
			if(flickingEnabled){
				// A down event is only recorded and never consumed, so other handlers still
				// receive it; flickDistance starts at one eighth of the width.
				flickDistance = getWidth() / 8;
				touchDownTime = System.currentTimeMillis();
				dragOffset = 0;
				flickSpeed = 1;
				touchStartX = e.getX();
				touchStartY = e.getY();
			}
			return false;
		}
		else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			if(!scrolling){
				float distanceX = Math.abs(touchStartX - e.getX());
				float distanceY = Math.abs(touchStartY - e.getY());
				// A drag becomes a page scroll only after moving more than 5 px horizontally and
				// more horizontally than vertically; until then moves are not consumed.
				if(distanceX > 5 && distanceX > distanceY){
					scrolling = true;
				}
			}
			if(!scrolling){
				return false;
			}
			
			if(flickingEnabled){
				int dragOffsetPre = dragOffset;
				long lastMoveTimTmp = lastMoveTime;
				lastMoveTime = System.currentTimeMillis();
				dragOffset = (int)(e.getX() - touchStartX);

				// Flick speed
				flickSpeed = Math.abs(((float)(dragOffset-dragOffsetPre)/(float)(lastMoveTime-lastMoveTimTmp)));
				if((int)flickSpeed == 0){
					flickSpeed = 1f;
				}

				// turning effect : 마지막 장 아닌데 더 이전으로 움직이려 할때...
				if((currentIndex == 0 && dragOffset >0)
						|| (currentIndex == drawables.length -1 && dragOffset <0)) {
					dragOffset = dragOffset/2;
				}

				invalidate();
				return true;
			}else{
				return true;
			}						
		}
		else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
			if(!scrolling){
				return false;
			}else{
				scrolling = false;
			}

			if(flickingEnabled){
				// Further drags are blocked until the snap-back below or enableFlicking turns
				// flicking on again.
				flickingEnabled = false;
			}

			// flickSpeed가 너무 클 때 조정
			if(flickSpeed > 10){
				flickSpeed = 5;
			}

			flickDistance = (int)(flickDistance*flickSpeed);
			final long upTime = System.currentTimeMillis();
			float time = upTime - touchDownTime;

			// Rightward or zero offsets go to case 1, leftward ones to default.
			switch (dragOffset < 0 ? 0 : 1) {
			case 1:
				// With width 480: a 150 px drag held 500 ms posts 2, and 20 px snaps back. 300 px,
				// or 150 px released within 200 ms, posts 1. The default branch mirrors this with
				// 3 and 0.
				if((dragOffset <= getWidth()/2 && time >= 200) || dragOffset <= 5){
					if(dragOffset > 30){
						slideHandler.sendEmptyMessage(2);						
					}else {
						dragOffset = 0;
						invalidate();
						flickingEnabled = true;
						return true;
					}
				} else {
					slideHandler.sendEmptyMessage(1);
				}
				break;
			default:
				if((dragOffset >= -getWidth()/2 && time >= 200) || dragOffset >= -5){
					if(dragOffset < -30){
						slideHandler.sendEmptyMessage(3);						
					}else {
						dragOffset = 0;
						invalidate();
						flickingEnabled = true;
						return true;
					}
				}else {
					slideHandler.sendEmptyMessage(0);
				}
				break;
			}

			return true;
		}
		else{
			return false;
		}
	}

	
	/**
	 * Scrolls the thumbnail strip to page minus two times the step; page 5 with step 100 scrolls
	 * to 300, and pages 0 to 2 scroll to 0. The scroll animates only when the strip is visible and
	 * not already animating.
	 */
	private void scrollToPage(int page){
		int index = Math.max(page - 2, 0);
		int offset = index * scrollMoveWidth;

		if (scrollView != null){
			if(scrollView.getVisibility() == View.VISIBLE && scrollView.getAnimation() == null){
				scrollView.smoothScrollTo(offset, 0);
			}else{
				scrollView.scrollTo(offset, 0);
			}
		}
	}

	/**
	 * Jumps straight to a page with no slide: the offset resets and the strip follows.
	 */
	public void goPostiton(int indx) {		
		currentIndex = indx;
		dragOffset = 0;
		invalidate();
		
		if(scrollView != null){
			scrollToPage(currentIndex);
		}
	}

	public void setPrevImg(ImageView thumbImg){		
		// Needs drawables to be set and currentIndex to be in range.
		thumbImg.setBackgroundDrawable(drawables[currentIndex]);
	}

	public int getIndex() {
		return currentIndex;
	}

	public void setIndex(int i) {
		currentIndex = i;
	}

	public void setScaleType(String s) {
		scaleType = s;
	}

	public String getScaleType() {
		return scaleType;
	}

	public HorizontalScrollView getM_scroll() {
		return scrollView;
	}

	public void setScroll(HorizontalScrollView scroll) {
		scrollView = scroll;
	}

	public void setScrollMoveWidth(int width){
		scrollMoveWidth = width;
	}

	public void setDrawImg(Drawable[] bmp) {
		drawables = bmp;
	}

	public String[] getImgPath() {
		return imagePaths;
	}

	public void setImgPath(String[] is_path) {
		imagePaths = is_path;
	}

	public boolean isFlickingMoveControl() {
		return flickingEnabled;
	}

	public void setFlickingMoveControl(boolean flickMoveControl) {
		this.flickingEnabled = flickMoveControl;
	}
	
	/**
	 * These accessors let outside code read and change the private paging state directly.
	 */
	public static int getCurrentIndex(MOMLUIBaseGallery g) {
		return g.currentIndex;
	}
	
	public static Drawable[] getDrawables(MOMLUIBaseGallery g) {
		return g.drawables;
	}

	/**
	 * Sets flickDistance to a fixed 50, replacing any value based on the width.
	 */
	public static void initFlickDistance(MOMLUIBaseGallery g) {
		g.flickDistance = 50;
	}
	
	public static Handler getSlideHandler(MOMLUIBaseGallery g) {
		return g.slideHandler;
	}
	
	public static int getDragOffset(MOMLUIBaseGallery g) {
		return g.dragOffset;
	}
	
	public static void setDragOffset(MOMLUIBaseGallery g, int offset) {
		g.dragOffset = offset;
	}

	public static ImageManager getImageCache(MOMLUIBaseGallery g) {
		return g.imageCache;
	}

	public static String[] getImagePaths(MOMLUIBaseGallery g){
		return g.imagePaths;
	}
	
	public static MOMLContext getMomlContext(MOMLUIBaseGallery g) {
		return g.momlContext;
	}
	
	public static void setCurrentIndex(MOMLUIBaseGallery g, int index) {
		g.currentIndex = index;
	}

	public static void scrollGalleryToPage(MOMLUIBaseGallery g, int index) {
		g.scrollToPage(index);
	}
	
	public static void enableFlicking(MOMLUIBaseGallery g) {
		g.flickingEnabled = true;
	}
	
	public static MOMLUIGallery getGallery(MOMLUIBaseGallery g) {
		return g.gallery;
	}

	public static int getFlickDistance(MOMLUIBaseGallery g) {
		return g.flickDistance;
	}
	
	public static HorizontalScrollView getScrollView(MOMLUIBaseGallery g) {
		return g.scrollView;
	}
}
