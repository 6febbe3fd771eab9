/*
 * Shows a swipeable photo gallery whose image paths come from a data source. The paths are read
 * node by node into imagePaths, and the drawables array holds only the photos near the current
 * index. Images are requested from imgCache under keys "gallery_<i>". They come back through
 * updateImage, which stores them and hands the array to baseGallery for drawing. The "thumbnail"
 * previewStyle adds a bottom strip of small images loaded under bare numeric keys. prevPhoto and
 * nextPhoto shift the loaded window, step index, and run the slide animations on baseGallery and
 * previewView.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.GalleryAnimationListener;
import org.fenmevex.moml.core.framework.GalleryClickListener;
import org.fenmevex.moml.core.framework.ThumbnailClickListener;
import org.fenmevex.moml.core.framework.GalleryHideAnimationListener;
import org.fenmevex.moml.core.framework.GalleryImageView;
import org.fenmevex.moml.core.framework.GalleryTouchListener;
import org.fenmevex.moml.core.framework.ImageManager;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * 갤러리 태그에 대응하는 클래스.
 */
public class MOMLUIGallery extends MOMLUIElement {

	/**
	 * Prefix for full-size photo cache keys; its eight characters are what updateImage strips to
	 * recover the photo index.
	 */
	public static final String GALLERY_IMG = "gallery_";
	public static final String GALLERY_PREV_IMG = "gallery_prev";
	
	// for img cache
	public static final String IMG_CACHE_SHOW = "SHOW";
	/**
	 * Mode passed to imgCache.applyImage when a photo leaves the loaded window in prevPhoto or
	 * nextPhoto.
	 */
	public static final String IMG_CACHE_HIDE = "HIDE";
	
	/**
	 * 화면에 그려지게 될 view 를 scaleType 으로 조절.
	 */
	public static final String ATTR_scaleType = "scaleType";
	public static final String ATTR_scaleType_fill = "fill";	// 화면에 딱 들어오도록 scaling. ratio 무시.
	public static final String ATTR_scaleType_fit = "fit";	// 화면에 딱 들어오도록 scaling. ratio 유지.
	public static final String ATTR_scaleType_fitTop = "fitTop";	// 갤러리 너비로 이미지 크기를 맞춤. ratio 는 유지.

	/**
	 * Read from the "previewStyle" attribute; an empty or absent value becomes "none", and
	 * "thumbnail" enables the thumbnail strip.
	 */
	private String previewStyle = "none";
	/** baseGallery 에서 보여주고 있는 index. */
	private int index = 0;
	private ImageView previewView = null;

	/** initial java 혹은 XPATH 로 넣어줘야 함. */
	private String[] imagePaths;
	/**
	 * 유지할 photo 에 대해서만 bitmap 을 유지한다.
	 * @see #imagePaths
	 */
	private Drawable drawables[];
	private MOMLUIBaseGallery baseGallery;
	
	// for thumbnail
	private LinearLayout thumbnailContainer;
	private HorizontalScrollView thumbnailScroll;
	
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Built lazily on the first call and reused afterwards; it registers "index" and scaleType as
	 * object API properties.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("GALLERY", "1.1.2.dev", "1.0.0", "", MOMLUIGallery.class.getSuperclass());
			
			objApiInfo.registerProperty("index", null, "1.0.0.dev", "1.0.0", "");
			objApiInfo.registerProperty(MOMLUIGallery.ATTR_scaleType, null, "1.1.2.dev", "1.1.2", "");
		}
		
		return objApiInfo;
	}


	public MOMLUIGallery(MOMLContext momlContext, MOMLUIFrameLayout size,
			ElementBuilder impl) {
		super(momlContext, size, impl);
	}

	@Override
	protected final String getDefaultAttrValue(final String attrName) {
		// When no scaleType is given, the gallery scales with "fit", which keeps the aspect ratio.
		if (attrName.equals(MOMLUIGallery.ATTR_scaleType)){
			return MOMLUIGallery.ATTR_scaleType_fit;
		}

		return super.getDefaultAttrValue(attrName);
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		// previewView and baseGallery are created only when still null, so a repeated attribute
		// pass keeps the same views.
		previewStyle = getAttrValue("previewStyle");
		if (previewView == null) {
			previewView = new GalleryImageView(this, getContext());
		}

		if (previewStyle == null || previewStyle.equals("")) {
			previewStyle = "none";
		}

		String dataSource = getAttrValue("dataSource");
		setDataSource(new CallContext(this), dataSource);
		if (baseGallery == null){
			baseGallery = new MOMLUIBaseGallery(this, previewStyle,imgCache);
		}

		// Runs after baseGallery is created, because setScaleType only delegates to it.
		setScaleType(parseLayoutAttrScript(ATTR_scaleType));

		XpathManager xpath = new XpathManager();
		if (dataSourceId != null) {
			int childCount = DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), dataSourceId);
			imagePaths = new String[childCount];
			// initial.
			drawables = new Drawable[childCount];
			
			// For each data source node, the node is first selected as the xpath context, so the
			// "imagePath" expression is evaluated against node i. The result is then resolved
			// against the element's relative path.
			for (int i = 0; i < childCount;i++){

				xpath.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, i);
				String imgPath = xpath.xpathEvaluate(getMomlContext().getId(), getAttrValue("imagePath"));
				imagePaths[i] = MOMLMisc.resolveUrl(uiElement.getRelativePath(), imgPath);
				
			}

			// The drawables array starts with every slot null and is shared with baseGallery;
			// updateImage fills its slots later.
			baseGallery.setImgPath(imagePaths);
			baseGallery.setDrawImg(drawables);
		}

		// Click and touch listeners are attached only when paths were loaded from a data source.
		if (imagePaths != null) {
			baseGallery.setOnClickListener(clickListener);
			baseGallery.setOnTouchListener(new GalleryTouchListener(this));
		}
	}

	/**
	 * index 설정.
	 * @param index
	 */
	public void setIndex(final int index) {
		// The field is set before loading so that onLayout reloads around the same index; the
		// cache requests are issued before baseGallery moves.
		this.index = index;
		
		loadImagesAround(index, getLayoutParams().width, getLayoutParams().height);
		
		baseGallery.setIndex(index);
	}

	public int getIndex() {
		// Reads the position from baseGallery rather than from the index field.
		return baseGallery.getIndex();
	}

	/**
	 * set scale type.
	 * @param scaleType
	 */
	public void setScaleType(final String scaleType) {
		baseGallery.setScaleType(scaleType);
	}

	public void onClick(View v) {
		fireEvent("onClick");
	}

	/**
	 * cache 에서 관리하는 이미지들을 설정. (index 앞뒤 2장까지)
	 */
	private void loadImagesAround(final int index, final int w, final int h){
		// Requests indices index-2 through index+2, clipped to the array. For example, index 0
		// with 10 photos loads 0, 1 and 2, and index 9 loads 7, 8 and 9. Nothing is requested when
		// drawables is null.
		for (int i = index - 2; i < index + 3; i++){

			if (drawables != null && i <= drawables.length - 1 && i >= 0){
				imgCache.loadImage(getMomlContext(), imagePaths[i], GALLERY_IMG + i, w, h, IMG_CACHE_SHOW);
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// The cache is asked for the window again at the new size r-l by b-t, so the photos match
		// the laid-out dimensions.
		if (changed) {
			// 바뀐 크기로 이미지를 다시 로드
			loadImagesAround(index, r - l, b - t);
		}
	}
	
	@Override
	public void updateImage(final String key, final Drawable drawable,final String originalURL){
		super.updateImage(key, drawable, originalURL);

		// Three key shapes reach this method. "gallery_prev" goes to previewView, "gallery_<i>" to
		// the photo array, and bare numeric keys from the thumbnail loads to the strip.
		if (key.equals(GALLERY_PREV_IMG)){
			previewView.setBackgroundDrawable(drawable);
		} else if (key.length() > 8) {
			if (key.substring(0, 8).equals(GALLERY_IMG) && drawables != null) {
				// For example, "gallery_7" gives substring "7", and indexKey 7 stores the drawable
				// in slot 7 if that slot exists.
				int indexKey = Integer.parseInt(key.substring(8, key.length()));
				if (drawables.length - 1 >= indexKey && indexKey>= 0){
					drawables[indexKey] = drawable;
				}

				if (baseGallery != null){
					baseGallery.setDrawImg(drawables);
					// A redraw is forced only while baseGallery reports flicking movement control;
					// otherwise the new array is picked up on its next draw.
					if (baseGallery.isFlickingMoveControl())
						baseGallery.invalidate();
				}
			}
		
		} else if (previewStyle.equals("thumbnail")){
			// Thumbnail keys are the plain index, which was stored in each thumbnail's tag when
			// the strip was built.
			int indexKey = Integer.parseInt(key);
			if ((thumbnailContainer != null) 
					&& (thumbnailContainer.getChildCount() >= indexKey)){
				final ImageView img = (ImageView) ((LinearLayout) thumbnailContainer.getChildAt(indexKey)).getChildAt(0);
				if (img != null)
					img.setBackgroundDrawable(drawable);
			}
		}
	}
	
	public Bitmap getBitmap(Drawable drawable) {
		// Renders the drawable into a fixed 59 by 73 ARGB bitmap, stretching it to those bounds.
		Bitmap bitmap = Bitmap.createBitmap(59, 73, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, 59, 73);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * round corner bitmap.
	 * @param bitmap
	 * @return
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
			.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		final float roundPx = 10.0f;

		paint.setAntiAlias(true);
		// Clears to transparent, then paints an opaque rounded rectangle with a 10-pixel corner
		// radius. Drawing the source with SRC_IN then keeps its pixels only inside that shape, so
		// the corners stay transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	@Override
	public void destroyView() {
		if (drawables != null){
			// Each held slot is emptied and its "gallery_<i>" cache entry removed before the
			// element itself is torn down.
			for (int i = 0; i < drawables.length; i++){
				if (drawables[i] != null){
					drawables[i] = null;
					
					imgCache.removeImage(GALLERY_IMG + i);
				}
			}
			drawables = null;
			imagePaths = null;
		}
		
		super.destroyView();
	}
	
	private View.OnClickListener clickListener =  new GalleryClickListener(this);
	private Animation.AnimationListener animationListener =  new GalleryAnimationListener(this);
	
	@Override
	protected final void onInitialUpdate() {
		super.onInitialUpdate();
		
		// previewView is added first, so baseGallery and later the thumbnail strip are drawn above
		// it.
		this.addView(previewView);
		this.addView(baseGallery);
		final ViewGroup.LayoutParams paramParent = this.getLayoutParams();
		
		// index is declared ?
		final String sIndex = getAttrValue("index");
		// The declared "index" attribute is parsed only when isNotEmpty reports it non-empty;
		// otherwise the index field keeps its value.
		if (!MOMLMisc.isNotEmpty(sIndex) == false) {
			index = Integer.parseInt(sIndex);
		}
		
		loadImagesAround(index, paramParent.width, paramParent.height);
		
		// for thumbnail style
		if (previewStyle.equals("thumbnail")){
			// The strip is a quarter of the gallery height, and each cell is a fifth of its width,
			// so five cells fit across. For example, a 500 by 400 gallery gives 100-pixel cells in
			// a 100-pixel strip.
			final int scrollHeightTemp = paramParent.height * 25 / 100;
			final int scrollWidth = paramParent.width;
			final int imageWidth = scrollWidth / 5;
			
			final FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,scrollHeightTemp);
			scrollParams.gravity = Gravity.BOTTOM;
			
			final LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			containerParams.gravity = Gravity.BOTTOM;
			
			thumbnailScroll = new HorizontalScrollView(getContext());
			thumbnailScroll.setLayoutParams(scrollParams);
			thumbnailContainer = new LinearLayout(getContext());
			thumbnailContainer.setLayoutParams(containerParams);
			
			// Each padding is 5% of the dimension, doubled to cover both sides. In the 500 by 400
			// example both paddings are 10, so each thumbnail is 90 by 90.
			final int padding = (scrollHeightTemp * 5 / 100) << 1;
			final int padding2 = (imageWidth * 5 / 100) << 1;
			
			for (int i=0;imagePaths != null && i<imagePaths.length;i++){
				final LinearLayout.LayoutParams tempParam = new LinearLayout.LayoutParams(imageWidth,scrollHeightTemp);
				
				final LinearLayout tempVi = new LinearLayout(getContext());
				tempVi.setLayoutParams(tempParam);
				tempVi.setBackgroundColor(Color.parseColor("#aa787878"));
				
				final LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(imageWidth - padding2,scrollHeightTemp - padding);
				imageParam.gravity = Gravity.CENTER;
				final ImageView thumbnail = new ImageView(getContext());
				thumbnail.setLayoutParams(imageParam);
				// The tag holds the photo index that this thumbnail stands for.
				thumbnail.setTag(i);
				
				thumbnail.setOnClickListener(new ThumbnailClickListener(this));
				
				tempVi.addView(thumbnail);
				thumbnailContainer.addView(tempVi);
			}
			
			// The strip is added to the view tree only when there is at least one path.
			// baseGallery receives the scroll view and cell width so it can move the strip.
			if (imagePaths != null && imagePaths.length != 0 && previewStyle.equals("thumbnail")){
				final int thWidth = imageWidth - padding2;
				final int thHeight = scrollHeightTemp - padding;
				
				for (int i = 0; i < imagePaths.length; i++){
					// Every thumbnail is requested at once at thumbnail size. The bare index key
					// routes each result to the thumbnail branch of updateImage.
					imgCache.loadImage(getMomlContext(), imagePaths[i], String.valueOf(i), thWidth, thHeight, IMG_CACHE_SHOW);
				}
				
				thumbnailScroll.addView(thumbnailContainer);
				
				
				baseGallery.setScroll(thumbnailScroll);
				baseGallery.setScrollMoveWidth(imageWidth);
				
				this.addView(thumbnailScroll);
			}
		}
		
	// initialize slide show
		setIndex(index);
	}
	
	
	/**
	 * Slide View Animation : animation set.
	 */
	private AnimationSet slideOutSet; 
	private AnimationSet slideInSet; 
	
	/**
	 * 갤러리 애니메이션 객체 생성
	 */
	private AnimationSet showSet = null;
	private AnimationSet hideSet = null;
	private TranslateAnimation showTranslate = null;
	private TranslateAnimation hideTranslate = null;
	private AlphaAnimation showAlpha = null;
	private AlphaAnimation hideAlpha = null;
	/**
	 * Built once and reused. It plays on previewView for 700 ms, fading alpha from 1 to 0, with a
	 * zero-distance translate. Fill-after keeps the faded state.
	 */
	private AnimationSet getShowAnimation(){
		if (showSet == null){
			showSet = new AnimationSet(true);
			showSet.setFillAfter(true);
		}
		
		if (showTranslate == null){
			showTranslate = new TranslateAnimation(0, 0, 0, 0);
			showTranslate.setDuration(700L);
			showSet.addAnimation(showTranslate);
		}
		
		if (showAlpha == null){
			showAlpha = new AlphaAnimation(1,0);
			showAlpha.setDuration(700L);
			showSet.addAnimation(showAlpha);
		}
		
		return showSet;
	}
	/**
	 * The counterpart played on baseGallery. It fades alpha from 0 to 1 over 700 ms, and
	 * GalleryHideAnimationListener receives its animation events.
	 */
	private AnimationSet getHideAnimation(){
		if (hideSet == null){
			hideSet = new AnimationSet(true);
			hideSet.setFillAfter(true);
			hideSet.setAnimationListener(new GalleryHideAnimationListener(this));
		}
		
		if (hideTranslate == null){
			hideTranslate = new TranslateAnimation(0, 0, 0, 0);
			hideTranslate.setDuration(700L);
			hideSet.addAnimation(hideTranslate);
		}
		
		if (hideAlpha == null){
			hideAlpha = new AlphaAnimation(0,1);
			hideAlpha.setDuration(700L);
			hideSet.addAnimation(hideAlpha);
		}
		
		return hideSet;
	}
	
	private boolean touchEnabled = true;
	/**
	 * 애니메이션을 시작하고 pos 위치로 이동한다.
	 * @param main
	 * @param pos
	 */
	private void slideTo(final MOMLUIBaseGallery main,final int pos){
		// Both animations start before goPostiton moves baseGallery to pos.
		main.startAnimation(getHideAnimation());
		previewView.startAnimation(getShowAnimation());
		
		main.goPostiton(pos);
	}

	/**
	 * 이전 photo로 이동
	 */
	public void prevPhoto() {
		
		if (index == 0)
			return;
		
		// Going back, slot index-3 is requested if not yet held, and slot index+3 is released and
		// marked hidden in the cache if held.
		int key = index - 3;
		
		if (key <= drawables.length - 1  && key >= 0 && drawables[key] == null){
			imgCache.loadImage(getMomlContext(), imagePaths[key], GALLERY_IMG + key, getWidth(), getHeight(), IMG_CACHE_SHOW);
		}
		
		key = index + 3;
		if (key <= drawables.length - 1  && key >= 0 && drawables[key] != null){
			drawables[key] = null;
			imgCache.applyImage(imagePaths[key], GALLERY_IMG + key, IMG_CACHE_HIDE);
		}
		
		index--;
		
		slideTo(baseGallery, index);
	}

	/**
	 * 다음 photo로 이동
	 */
	public void nextPhoto() {
		// Stops at the last photo. Going forward, index+3 is requested and index-3 is released,
		// the mirror of prevPhoto.
		if (index == drawables.length - 1)
			return;
		
		int key = index + 3;
		
		if (key <= drawables.length - 1  && key >= 0 && drawables[key] == null){
			imgCache.loadImage(getMomlContext(), imagePaths[key], GALLERY_IMG + key, getWidth(), getHeight(), IMG_CACHE_SHOW);
		}
		
		key = index - 3;
		if (key <= drawables.length - 1  && key >= 0 && drawables[key] != null){
			drawables[key] = null;
			
			imgCache.applyImage(imagePaths[key], GALLERY_IMG + key, IMG_CACHE_HIDE);
		}
		
		index++;
		
		slideTo(baseGallery, index);
	}
	

	/**
	 * Thumbnail strip state used by the gallery listeners: its show/hide animations (built
	 * lazily by the listeners) and whether it is shown. The strip starts out visible.
	 */
	private AnimationSet stripShowSet = null;
	/**
	 * Read and written only through the static accessors below; the two sets stay null until a
	 * setter stores them.
	 */
	private AnimationSet stripHideSet = null;
	private boolean stripShown = true;

	/**
	 * Static bridges used by the Gallery* listeners in core.framework.
	 */
	public static String getMode(MOMLUIGallery g) {
		// Returns previewStyle, for example "none" or "thumbnail".
		return g.previewStyle;
	}

	public static AnimationSet getShowAnimation(MOMLUIGallery g) {
		return g.stripShowSet;
	}

	public static void setShowAnimation(MOMLUIGallery g, AnimationSet set) {
		g.stripShowSet = set;
	}

	public static AnimationSet getHideAnimation(MOMLUIGallery g) {
		return g.stripHideSet;
	}

	public static void setHideAnimation(MOMLUIGallery g, AnimationSet set) {
		g.stripHideSet = set;
	}

	public static Animation.AnimationListener getAnimationListener(MOMLUIGallery g) {
		return g.animationListener;
	}

	public static boolean isShown(MOMLUIGallery g) {
		return g.stripShown;
	}

	public static void setShown(MOMLUIGallery g, boolean shown) {
		g.stripShown = shown;
	}

	/** The thumbnail strip, null unless previewStyle is "thumbnail". */
	public static HorizontalScrollView getGalleryView(MOMLUIGallery g) {
		// Null unless onInitialUpdate built the thumbnail strip.
		return g.thumbnailScroll;
	}

	public static MOMLUIBaseGallery getGestureHandler(MOMLUIGallery g) {
		// getGestureHandler and getState both return the same baseGallery instance.
		return g.baseGallery;
	}

	public static MOMLUIBaseGallery getState(MOMLUIGallery g) {
		return g.baseGallery;
	}

	public static int getCurrentIndex(MOMLUIGallery g) {
		return g.index;
	}

	public static void setCurrentIndex(MOMLUIGallery g, int index) {
		// Writes the index field only. It does not load images or move baseGallery, unlike
		// setIndex.
		g.index = index;
	}

	public static Drawable[] getImageViews(MOMLUIGallery g) {
		// Returns the live array, not a copy, so changes to its slots are seen by the gallery and
		// by baseGallery.
		return g.drawables;
	}

	public static String[] getImageNames(MOMLUIGallery g) {
		return g.imagePaths;
	}

	public static ImageManager getHelper(MOMLUIGallery g) {
		return g.imgCache;
	}

	/** The preview view, which shows the "gallery_prev" image during a slide. */
	public static ImageView getActiveView(MOMLUIGallery g) {
		return g.previewView;
	}

	public static void layoutImage(MOMLUIGallery g, int index, int w, int h) {
		// Loads the index-2 to index+2 window at the given size without changing the stored index.
		g.loadImagesAround(index, w, h);
	}

	public static void applyState(MOMLUIGallery g, MOMLUIBaseGallery main, int pos) {
		g.slideTo(main, pos);
	}
}
