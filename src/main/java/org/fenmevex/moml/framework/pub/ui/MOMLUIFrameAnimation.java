/*
 * Plays a frame-by-frame image animation inside an ImageView, with the frames and their delays
 * read from the element's child items. onInitialUpdate builds the frame list and either starts the
 * animation, shows frame 0, or only marks it to run once shown. Frames load lazily through
 * imgCache: loadFrame requests a missing drawable, and the result comes back through updateImage,
 * which hops to the constructing thread before applyImageUpdate stores and shows it. nextFrame and
 * scheduleNextFrame post one delayed step at a time, guarded by the running, hidden,
 * frameScheduled and removed flags. Visibility changes switch frames between the SHOW and HIDE
 * cache states.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.StateDrawables;
import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.FrameAnimationRunnable;
import org.fenmevex.moml.core.framework.FrameAnimationSetRunnable;
import org.fenmevex.moml.core.framework.DrawableItem;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIFrameAnimation extends MOMLUIElement {
	public static final String IMG_CACHE_SHOW = "SHOW";
	public static final String IMG_CACHE_HIDE = "HIDE";

	private ImageView imageView;
	/**
	 * Holds one DrawableItem per frame whose src was non-empty; name is the resolved URL and
	 * position the delay in milliseconds before the next frame.
	 */
	private ArrayList frames;
	/**
	 * -1 means no frame is current; otherwise an index into frames.
	 */
	private int currentFrame = -1;
	private int frameCount = 0;
	private boolean hidden;
	private boolean running;
	/**
	 * Set when a step has been posted and cleared through clearFrameScheduled, so at most one step
	 * is pending at a time.
	 */
	private boolean frameScheduled;
	private boolean removed;

	/**
	 * Captured at construction, so updateImage treats the constructing thread as the UI thread.
	 */
	private long uiThreadId = Thread.currentThread().getId();
	/**
	 * Created with no Looper argument, so it posts to the constructing thread's looper.
	 */
	private Handler uiHandler = new Handler();

	public static ObjectApiInfo objApiInfo;

	/**
	 * Builds the script API table lazily on first call and caches it in the static field.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {

			objApiInfo = ObjectApiInfo.createObjectApiInfo("FRAMEANIMATION", "1.1.2", "1.0.5", "", MOMLUIFrameAnimation.class.getSuperclass());

			objApiInfo.registerMethod("start", "animationStart", 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("stop", "animationStop", 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("autoStart", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("repeat", null, "1.1.2", "1.1.2", "");
		}

		return objApiInfo;
	}

	public MOMLUIFrameAnimation(MOMLContext momlContext, MOMLUIFrameLayout context, ElementBuilder child) {
		super(momlContext, context, child);

		imageView = new ImageView(getContext());
		addView(imageView);

		frames = new ArrayList();
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		setTouchListener(imageView);
	}

	@Override
	protected final void onInitialUpdate() {
		super.onInitialUpdate();

		frameCount = uiElement.getItemSize();

		int fa_duration = MOMLMisc.parseLenientInt(getAttrValue("duration"));
		if (fa_duration <= 0) {
			fa_duration = 100;
		}

		// Items with an empty src are skipped, so a frame's index in frames can differ from its
		// child item index.
		for (int i = 0; i < uiElement.getItemSize(); i++) {
			ElementBuilder item = (ElementBuilder) uiElement.getItem(i);
			String img = MOMLMisc.resolveUrl(uiElement.getRelativePath(), item.getAttrValue("src"));

			if (img != null && !img.equals("")) {
				DrawableItem animFrame = new DrawableItem();
				animFrame.name = img;
				animFrame.position = MOMLMisc.parseLenientInt(item.getAttrValue("duration"));
				if (animFrame.position <= 0) {
					animFrame.position = fa_duration;
				}
				frames.add(animFrame);
			}
		}
		// Replaces the child count with the number of usable frames, because loadFrame and
		// nextFrame bound their indexes by frameCount.
		frameCount = frames.size();

		String hideValue = getAttrValue("visible");
		if (hideValue == null || hideValue.equals("visible")) {
			String autoStart = getAttrValue("autoStart");
			if (autoStart == null || autoStart.equals("true")) {
				animationStart();
			} else {
				loadFrame(0);
			}
		} else {
			// When hidden but set to autoStart, nothing loads now; running and frame 0 are only
			// marked, so that cacheFrames(SHOW) later loads frame 0 and schedules the next step.
			String autoStart = getAttrValue("autoStart");
			if (autoStart == null || autoStart.equals("true")) {
				running = true;
				currentFrame = 0;
			}
		}

		if (MOMLMisc.isViewVisible(this) == false) {
			hidden = true;
		}
	}

	@Override
	protected final String getDefaultAttrValue(String attr) {

		return null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);

	}

	@Override
	public float getMOMLAutoSize(int type) {
		float result = super.getMOMLAutoSize(type);

		// Types 2 and 3 take the measured width and height of the view from getImgView; any other
		// type keeps the superclass size.
		if (type == 2) {
			result = getImgView().getMeasuredWidth();
		}
		else if (type == 3) {
			result = getImgView().getMeasuredHeight();
		}

		return result;
	}

	/**
	 * Out-of-range indexes and the already current index do nothing. A frame without a drawable is
	 * only requested from the cache under the id "frameAnimation_<index>"; it is shown later when
	 * applyImageUpdate receives it.
	 */
	public void loadFrame(int index) {
		if (removed) {
			return;
		}

		if (index >= 0 && index < frameCount) {
			if (currentFrame != index) {
				currentFrame = index;
			} else {
				return;
			}

			DrawableItem anim = (DrawableItem) frames.get(index);
			if (anim.drawable == null) {
				imgCache.loadImage(getMomlContext(), anim.name, "frameAnimation_" + index, getLayoutParams().width, getLayoutParams().height, IMG_CACHE_SHOW);
				return;
			}

			setFrameDrawable(anim.drawable);
		}
	}

	private static int parseFrameIndex(String id) {
		if(id.startsWith("frameAnimation_")) {
			try {
				// 15 is the length of the "frameAnimation_" prefix
				return Integer.parseInt(id.substring(15));
			} catch(NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}
	
	/**
	 * Advances by one frame and wraps to 0 after the last. With 3 frames and currentFrame 2, index
	 * becomes 3 and then 0. Wrapping continues only if repeat is non-empty and not "false";
	 * otherwise the animation stops with currentFrame -1 and the last frame still displayed.
	 */
	public void nextFrame() {
		int index = currentFrame + 1;
		if (index >= frameCount) {
			index = 0;
			String repeat = getAttrValue("repeat");
			if (MOMLMisc.isNotEmpty(repeat) == false || repeat.equals("false")) {
				currentFrame = -1;
				running = false;
			}
		}


		if (running == true) {
			loadFrame(index);
			scheduleNextFrame();
		}
	}

	/**
	 * Posts one FrameAnimationRunnable after the current frame's delay. It does nothing once
	 * removed, while hidden, when a step is already pending, or when no frame is current.
	 */
	private void scheduleNextFrame() {
		if (removed) {
			return;
		}

		if (hidden) {
			return;
		}

		if (frameScheduled) {
			return;
		}

		if (currentFrame < 0 || frameCount <= currentFrame) {
			return;
		}
		DrawableItem anim = (DrawableItem) frames.get(currentFrame);
		new Handler().postDelayed(new FrameAnimationRunnable(this), anim.position);
		frameScheduled = true;
	}

	public void setFrameDrawable(Drawable frameDrawable) {
		String pressedImg = getAttrValue("pressedImg");
		Drawable frameImg = frameDrawable;
		// The pressed-state selector is built only once pressedDw has been loaded; until then the
		// plain frame is shown.
		if (pressedImg != null && pressedImg.equals("") == false) {
			if (pressedDw != null) {
				StateDrawables statePressedDw = new StateDrawables();
				frameImg = statePressedDw.buildPressSelector(frameDrawable, pressedDw);
			}
		}

		// Clearing the background first makes the new drawable take effect even when it is the
		// same object as before.
		imageView.setBackgroundDrawable(null);
		imageView.setBackgroundDrawable(frameImg);

	}

	public void animationStart() {
		if (running) {
			return;
		}
		running = true;
		nextFrame();
	}

	public void animationStop() {
		running = false;
	}

	@Override
	public void setChildElement(ElementBuilder element, String elementName, int i) {
	}

	@Override
	public void remove() {
		removed = true;
		super.remove();
	}

	@Override
	public void setMomlVisibility(String visibility) {
		super.setMomlVisibility(visibility);

		// The resulting state is read after super applies the change; states other than
		// "invisible" and "visible" leave the cache alone.
		if (visibility != null) {
			String state = getMomlVisibility();

			if (state.equals("invisible")) {
				cacheFrames(IMG_CACHE_HIDE);
			} else if (state.equals("visible")) {
				cacheFrames(IMG_CACHE_SHOW);
			}
		}
	}

	@Override
	public void updateImage(final String id, final Drawable drawable, final String animState) {
		// Calls from other threads are posted to uiHandler, so frame state and the ImageView are
		// only changed on the constructing thread.
		if (Thread.currentThread().getId() != uiThreadId) {
			uiHandler.post(new FrameAnimationSetRunnable(this).setFrame(id, drawable, animState));
		} else {
			applyImageUpdate(id, drawable, animState);
		}
	}

	private void applyImageUpdate(String id, Drawable drawable, String animState) {
		super.preUpdateImage(id, drawable);

		// Ids such as "frameAnimation_3" map to frame 3; any other id gives -1.
		int frameIndex = parseFrameIndex(id);
		if (frameIndex != -1) {
			DrawableItem anim = (DrawableItem) frames.get(frameIndex);
			anim.drawable = drawable;
			// If the awaited current frame has just arrived, the chain of steps continues from
			// here.
			if (currentFrame == frameIndex && running == true) {
				scheduleNextFrame();
			}
		}

		// A "pressedImg" update redraws the current frame so the selector picks up the new pressed
		// drawable.
		if (currentFrame >= 0 && (currentFrame == frameIndex || id.equals("pressedImg"))) {
			DrawableItem anim = (DrawableItem) frames.get(currentFrame);
			setFrameDrawable(anim.drawable);
		}

		super.postUpdateImage(id, animState);
	}

	@Override
	protected final void preVisibility(MOMLUIElement parented, int visibility, int momlLeft, int momlTop) {
		super.preVisibility(parented, visibility, momlLeft, momlTop);
		if (isInitialUpdated == false) {
			return;
		}

		// Frames are shown only when visibility, momlLeft and momlTop are all zero; any other
		// combination moves them to the HIDE state.
		if (visibility == 0 && momlLeft == 0 && momlTop == 0) {
			cacheFrames(IMG_CACHE_SHOW);
		} else {
			cacheFrames(IMG_CACHE_HIDE);
		}
	}

	/**
	 * Requests the current frame from the cache again in the SHOW state, even if its drawable is
	 * already stored.
	 */
	private void refreshCurrentFrame() {
		if (removed) {
			return;
		}
		
		if (currentFrame >= 0) {
			DrawableItem anim = (DrawableItem) frames.get(currentFrame);
			imgCache.loadImage(getMomlContext(), anim.name, "frameAnimation_" + currentFrame, getLayoutParams().width, getLayoutParams().height, IMG_CACHE_SHOW);
		}
	}

	private void cacheFrames(String animState) {

		if (animState.equals(IMG_CACHE_SHOW)) {
			hidden = false;
			refreshCurrentFrame();
			if (running == true) {
				scheduleNextFrame();
			}
		} else {
			// Hiding stops scheduling through the hidden flag and hands every frame to imgCache
			// with the HIDE state.
			hidden = true;
			for (int i = 0; i < frameCount; i++) {
				DrawableItem anim = (DrawableItem) frames.get(i);
				imgCache.applyImage(anim.name, "frameAnimation_" + i, animState);
			}
		}

	}

	/**
	 * These static accessors let code outside the class read and reset the private scheduling and
	 * hidden flags and apply an image update directly.
	 */
	public static boolean isFrameScheduled(MOMLUIFrameAnimation frameAnim) {
		return frameAnim.frameScheduled;
	}

	public static void clearFrameScheduled(MOMLUIFrameAnimation frameAnim) {
		frameAnim.frameScheduled = false;
	}

	public static boolean isHidden(MOMLUIFrameAnimation frameAnim) {
		return frameAnim.hidden;
	}
	
	public static void applyImageUpdate(MOMLUIFrameAnimation frameAnim, String id, Drawable drawable, String animState) {
		frameAnim.applyImageUpdate(id, drawable, animState);
	}
}
