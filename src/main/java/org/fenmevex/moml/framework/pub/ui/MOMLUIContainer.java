/*
 * Renders a MOML container. It keeps per-orientation lists of UI elements and a size spec, builds
 * child views for the current display orientation, and rebuilds them when the orientation changes,
 * reusing children that share an id. drawUI runs a full draw: initContainers tears down the old
 * tree, loadContainers lays out this container and its nested ones, and then onLoad, show effects,
 * queued functions and background sound follow. Scale ratios come from the orientation spec
 * measured against the layout size, and propagateRatioChange passes them down to child views.
 * Theme lookups go through a per-container cache. Popup show and hide effects use a static target
 * list that all containers share.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.core.framework.AnimationCallbackWrapper;
import org.fenmevex.moml.core.framework.ContainerAnimateRunnable;
import org.fenmevex.moml.core.framework.ContainerShowRunnable;
import org.fenmevex.moml.core.framework.EffectController;
import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.ElementGroup;
import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.core.framework.LayoutEngine;
import org.fenmevex.moml.core.framework.MapHolder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.OrderedFunctionManager;
import org.fenmevex.moml.core.framework.OrientationConfig;
import org.fenmevex.moml.core.framework.OrientationConfigList;
import org.fenmevex.moml.core.framework.Orientation;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.StyleSheet;
import org.fenmevex.moml.core.framework.UIFrameManager;
import org.fenmevex.moml.core.framework.ViewEffectEngine;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.object.MOMLBackgroundSoundManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIContainer extends MOMLUIWindow {
	/**
	 * Queued UI function calls. They run once when the manager is set and again through
	 * executeFunctions at the end of drawUI.
	 */
	private OrderedFunctionManager uiFunctionCallManager;
	private MOMLBackgroundSoundManager backgroundSoundManager;
	/**
	 * One entry per orientation name, each holding the element list, the size spec ("w,h" or
	 * "fixed") and theme options. While this is null, the container renders nothing.
	 */
	private OrientationConfigList orientationConfigs;
	private ElementGroup functions;
	public ArrayList containerThemes;   //Container가 가지고 있는 Theme
	private boolean loadedFromFile;       //파일로부터 읽은 컨테이너인지 element로부터 만들어진 컨테이너인지
	/**
	 * Set only on the outermost container after its first initContainers pass, so later passes
	 * fire onUnLoad.
	 */
	private boolean initialized;
	/**
	 * The orientation last rendered. Null forces the next loadByCurOrientation to rebuild.
	 */
	private Orientation currentOrientation;
	private MOMLUIContainer hiddenContainer;   //layout이 재호출 되었을때 기존 UI를 숨겨놓기 위한곳
	/**
	 * Children taken off the current UI during a rebuild and waiting to be reused by id. Anything
	 * not reused ends up in hiddenContainer.
	 */
	private ArrayList pendingChildren;
	/**
	 * Scale of logical layout units to this container's real size. It stays 1.0 for a "fixed" or
	 * zero spec.
	 */
	public float mWidthRatio = 1.0f;
	public float mHeightRatio = 1.0f;
	/**
	 * For the root container, the extra pixels of layout width beyond the spec width. It is zero
	 * otherwise.
	 */
	public int mGrowWidth;
	public int mGrowHeight;

	private DataSourceManager dataSourceManager = null;
	
	/**
	 * Maps theme to item to MapHolder, so misses are cached as well as hits.
	 */
	private HashMap themeItemCache = new HashMap();

	public MOMLUIContainer(MOMLContext momlContext) {
		super(momlContext);
	}

	/**
	 * Only this constructor creates hiddenContainer and pendingChildren. An instance built with
	 * the one-argument constructor, as hiddenContainer itself is, has neither.
	 */
	public MOMLUIContainer(MOMLContext momlContext,
			MOMLUIFrameLayout parentWindow, ElementBuilder uiElement) {
		super(momlContext, parentWindow, uiElement);
		
		this.hiddenContainer = new MOMLUIContainer(momlContext);
		this.pendingChildren = new ArrayList();
	}

	@Override
	protected String getDefaultAttrValue(String attrName) {
		// An empty default for src makes onInitialUpdate skip the open call.
		if (attrName.equals("src")) {
			return "";
		}

		return super.getDefaultAttrValue(attrName);
	}
	
	/*Layout 관련 속성들의 값을 지정한다.*/
	@Override
	protected void setMOMLAttribute(){
		super.setMOMLAttribute();
		// src is parsed as a layout attribute script, in addition to the superclass's layout
		// attributes.
		parseLayoutAttrScript("src");
	}
	
	@Override
	public void setChildElement(ElementBuilder uiElement, String dsId, int dsPos) {
		// Once orientationConfigs is set, for example from a file, later child elements are ignored.
		if (this.orientationConfigs != null) {
			return;
		}

		// Both orientations share the same element children and an empty size spec. A non-file
		// container takes its ratios from its parent in calcLayoutRatios, so the spec is not used
		// for scaling.
		OrientationConfigList orientationConfigs = new OrientationConfigList();
		orientationConfigs.addConfig(new OrientationConfig("portrait", "", uiElement.getChilds(), null));
		orientationConfigs.addConfig(new OrientationConfig("landscape", "", uiElement.getChilds(), null));

		setLoadedFromFile(false);
		this.setUI(orientationConfigs);
	}

	@Override
	protected void onInitialUpdate() {
		super.onInitialUpdate();
		
		// A non-empty src loads a UI file into this container, with this container acting as both
		// caller and parent.
		String src = getAttrValue("src");
		if (MOMLMisc.isNotEmpty(src)) {
			open(new CallContext(this, this, true), src, null);
		}
	}

	public OrientationConfigList getmUI() {
		return orientationConfigs;
	}

	public void setUI(OrientationConfigList orientationConfigs) {
		this.orientationConfigs = orientationConfigs;
	}

	public void loadLayout() {
		// The orientation is decided by display width against height each time.
		loadByCurOrientation(getCurrentOrientation());
	}
	
	public void initContainer() {
		// The theme cache is cleared and the orientation reset, so the next loadByCurOrientation
		// rebuilds from scratch.
		themeItemCache.clear();
		currentOrientation = null;
		this.removeAllViews();
		hiddenContainer.removeAllViews();
		
		// The data source manager is unregistered under this context's id and then dropped, so
		// drawUI can install a new one.
		if (this.dataSourceManager != null) {
			this.dataSourceManager.removeDataSourceManager(getMomlContext().getId(),
					this.dataSourceManager.managerId);
			dataSourceManager = null;
		}
	}
	
	public void initContainers(MOMLUIFrameLayout parent) {
		// Children are visited last to first and depth first, so each subtree is torn down before
		// its parent.
		for (int i = parent.childViews.size() - 1; i >= 0; i--) {
			MOMLUIFrameLayout layout = parent.childViews.get(i);
			initContainers(layout);
		}
		
		if (parent instanceof MOMLUIContainer) {
			// 최초 초기화 시에는 onUnLoad를 발생하지 않는다.
			MOMLUIContainer container = (MOMLUIContainer)parent;
			container.initContainer();
			
			// initialized is this container's own flag, even when another container is being
			// visited. On the first pass no container fires onUnLoad; later passes fire it for
			// every container in the tree.
			if (initialized) {
				container.fireEvent("onUnLoad");
			} else if (container == this) {
				initialized = true;
			}
		} else {
			// Views that are not containers are closed instead.
			parent.momlClose();
		}
	}
	
	public void clear() {
		initContainers(this);
	}
	
	public void notifyContainers(boolean recurisveToDown, MOMLUIFrameLayout parent, String event) {
		// When recurisveToDown is false the event fires on a container before its descendants;
		// when true it fires after them.
		if (!recurisveToDown) {
			if (parent instanceof MOMLUIContainer) {
				MOMLUIContainer container = (MOMLUIContainer)parent;
				container.fireEvent(event);
			}
		}
		
		int size = parent.childViews.size();
		for (int i = 0; i < size; i++) {
			MOMLUIFrameLayout layout = parent.childViews.get(i);
			notifyContainers(recurisveToDown, layout, event);
		}

		if (recurisveToDown) {
			if (parent instanceof MOMLUIContainer) {
				MOMLUIContainer container = (MOMLUIContainer)parent;
				container.fireEvent(event);
			}
		}
	}

	private static Bitmap loadEmbedBitmap(Context context, String url) {
		try {
			do {
				// Only "embed:" URLs are read from the app's assets. Any other value returns null,
				// so the caller treats it as a color.
				if (!url.startsWith("embed:")) {
					break;
				}

				String realPath = url.substring(7);
				InputStream is = context.getAssets().open(realPath);
				if (is == null) {
					break;
				}

				FullySkippingInputStream fis = new FullySkippingInputStream(is);
				// The stream is closed even when decoding throws. The exception is then caught
				// below and null is returned.
				try {
					return BitmapFactory.decodeStream(fis);
				} finally {
					is.close();
				}
			} while (false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private static void applyBackground(Context context, View view, String bg) {
		Bitmap bm = loadEmbedBitmap(context, bg);
		// An embedded image is tiled in both directions to fill the view.
		if (bm != null) {
			BitmapDrawable bd = new BitmapDrawable(bm);
			bd.setTileModeX(Shader.TileMode.REPEAT);
			bd.setTileModeY(Shader.TileMode.REPEAT);
			
			view.setBackgroundDrawable(bd);
		} else {
			int bgColor = Color.BLACK;
			// A value that is neither an asset nor a parsable color leaves the background black.
			try {
				bgColor = MOMLColor.parseColor(bg);
			} catch (Exception e) {
			}
			
			view.setBackgroundColor(bgColor);
		}
	}

	/**
	 * Returns the letterboxed {x, y, w, h} for the root container, or null for other containers or
	 * when no configs are set.
	 */
	public int[] getAutoFitViewXYWH() {
		do {
			if (this.orientationConfigs == null) {
				break;
			}
			
			if (!this.id.equals("root")) {
				break;
			}
			
			int w = getMomlContext().getMomlView().getWidth();
			int h = getMomlContext().getMomlView().getHeight();
			int x = 0, y = 0;
			int pw = w, ph = h;
			
			String orientationSpec = getOrientationSpec();
			
			String[] split = orientationSpec.split(",");
			float pwRatio, phRatio;
			// A "fixed" spec fails to parse, which sets both ratios to 0 and keeps the whole view.
			try {
				pwRatio = Float.parseFloat(split[0]);
				phRatio = Float.parseFloat(split[1]);
			} catch (NumberFormatException e) {
				pwRatio = 0.0f;
				phRatio = 0.0f;
			}

			if (pwRatio != 0.0f && phRatio != 0.0f) {
				float physicalRatio = (float)pw / (float)ph;
				float logicalRatio = pwRatio / phRatio;
				float tolerance = getMomlContext().getApplicationInfo().getAutoFitToleranceRatio();
				// Bars are added only when the aspect mismatch is larger than the tolerance. For
				// example, a 1080x2400 view has a ratio of 0.45 and a spec of "720,1280" has
				// 0.5625. That gives 1-0.45/0.5625=0.2, which exceeds a tolerance of 0.1. The view
				// is narrower, so lh=1080/0.5625=1920 and y=(2400-1920)/2=240, returning
				// {0,240,1080,1920}.
				if (tolerance < 1.0f - Math.min(physicalRatio, logicalRatio) / Math.max(physicalRatio, logicalRatio)) {
					if (physicalRatio < logicalRatio) { 
						int lh = (int)(pw / logicalRatio);
						y = (ph - lh) / 2;
						ph = lh;
					} else {
						int lw = (int)(ph * logicalRatio);
						x = (pw - lw) / 2;
						pw = lw;
					} 
				}
			}

			return new int[] {x, y, pw, ph};
		} while (false);

		return null;
	}

	private void applyAutoFit() {
		if (this.orientationConfigs == null) {
			return;
		}
		
		do {
			if (!this.id.equals("root")) {
				break;
			}

			int[] xywh = getAutoFitViewXYWH();
			if (xywh == null) {
				break;
			}

			int x = xywh[0], y = xywh[1], w = xywh[2], h = xywh[3];

			// A zero offset means no bars, so the view's background is cleared. Otherwise the bars
			// are painted with the app's auto-fit image or color.
			if (x == 0 && y == 0) {
				getMomlContext().getMomlView().setBackgroundDrawable(null);
			} else {
				String autoFitBg = getMomlContext().getApplicationInfo().getAutoFitBackgroundImg();
				applyBackground(getWindowContext(), getMomlContext().getMomlView(), autoFitBg);
			}
			
			// Written as "x,y,w,h". calcLayoutRatios reads slots 2 and 3 from it.
			String layoutValue = String.format("%d,%d,%d,%d", x, y, w, h);
			
			setLayoutValue(layoutValue);
		} while (false);
	}

	public void loadByCurOrientation(Orientation orientation) {  //Orientation을 적용하여 UI element를 가지고 있는 OrientationConfigList(orientationConfigs)를 실제 렌더링한다.
		// This order matters. Auto-fit writes the root layout value first, because
		// calcLayoutRatios reads layout width and height from it. Ratios are then copied to
		// hiddenContainer so parked children keep the same scaling. All of this runs even when
		// orientationConfigs is null.
		applyAutoFit();
		
		calcLayoutRatios();
		
		copyRatiosToHidden();  //ratio를 hiddenContainer에 복사
		
		if (this.orientationConfigs == null) {  
			return;
		}
		
		// The orientation is mapped onto one the configs support. Rendering is skipped when it
		// matches what is already on screen.
		orientation = this.orientationConfigs.resolveOrientation(orientation);

		if (this.currentOrientation != null && orientation == this.currentOrientation) {
			return;
		}

		OrientationConfig oc = this.orientationConfigs.findConfig(OrientationConfig.orientationNames[orientation.ordinal()]);
		
		// ThemeItem 등을 container 수준에서 관리하도록 하기 위해 theme option 보관
		this.containerThemes = oc.getOptions();
		
		// 현재 UI에 추가된 child element를 숨겨놓는다. onAutoContentSize에 의해 즉시 처리된 child는 사용하지 않도록 한다.
		collectChildren(this, true);
		
		for (int i = 0, size = oc.getValues().size(); i < size; i++) {
			// 각 element로 UI를 만든다.
			MOMLElement def = (MOMLElement)oc.getValues().get(i);
			// createUI inside this call pulls children whose id matches back out of
			// pendingChildren, so only unmatched ones remain afterwards.
			makeUIFromElements(this, def, this.parentDataSourceId, this.parentDataSourcePos);
		}
		
		// 다시 사용되지 않은 child는 hiddenContainer로 옮긴다.
		for (int i = 0; i < pendingChildren.size(); i++) {
			MOMLUIFrameLayout child = (MOMLUIFrameLayout)pendingChildren.get(i);

			MOMLUIFrameLayout parent = child.getParentView();
			if (parent != null) {
				parent.removeView(child);
			}

			// Leftover children are parked in hiddenContainer rather than destroyed, so a later
			// rebuild can still find them by id.
			hiddenContainer.addView(child);
		}
		
		pendingChildren.clear();

		this.currentOrientation = orientation;
	}

	private void collectChildren(MOMLUIFrameLayout parent, boolean recursive) {
		// The loop works on a copy because removeView changes parent.childViews.
		ArrayList childViews = new ArrayList(parent.childViews);
		parent.setNextChildAddViewIndex(0);   //createUI에서 재사용되는 child를 앞에서부터 다시 배치하기 위해 초기화한다.
		Iterator iter = childViews.iterator();
		while (iter.hasNext()) {
			MOMLUIFrameLayout child = (MOMLUIFrameLayout)iter.next();
			boolean onAutoContentSize = child.id.startsWith("__");
			// Nested containers are not descended into. Their subtree moves with them as one unit.
			if (!(child instanceof MOMLUIContainer)) {
				// Below a "__" child, descendants are collected with recursive false. That
				// detaches them before the "__" child itself is removed.
				collectChildren(child, !onAutoContentSize && recursive);
			}
			
			if (!onAutoContentSize) {
				pendingChildren.add(child);
				
				// At the top level (recursive true) children stay attached and only get queued.
				// createUI or the move into hiddenContainer detaches them later.
				if (!recursive) {
					parent.removeView(child);
				}
			} else {
				// Children with a "__" id prefix are destroyed instead of being kept for reuse.
				child.remove();
				parent.removeView(child);
			}
		}
	}

	public MOMLUIFrameLayout makeUIFromElements(MOMLUIFrameLayout parent, MOMLElement def, String parentDataSourceId, int parentDataSourcePos) {
		if (def == null) {
			return null;
		}
		
		MOMLUIFrameLayout child = createUI(parent, (ElementBuilder)def);
		if (child instanceof MOMLUIElement) {
			MOMLUIElement ui = (MOMLUIElement)child;
			// The order matters: data source info and layout attributes are set and applied before
			// setChildElement. For a nested container, setChildElement builds its orientation
			// configs.
			ui.setParentDataSourceInfo(parentDataSourceId, parentDataSourcePos);
			ui.setLayoutAttrs(def.getAttributes());
			ui.updateLayoutMOMLAttribute();
			ui.setChildElement((ElementBuilder)def, parentDataSourceId, parentDataSourcePos);
		}
		
		return child;		
	}

	public MOMLUIFrameLayout createUI(MOMLUIFrameLayout parent, ElementBuilder elem) {   
		String id = elem.getAttrValue("id");

		MOMLUIFrameLayout child = null;
		/*
		* 컨테이너의 layout함수가 재호출되었을때(ex. 화면 회전...) 
		* 이전 UI구성에서 사용되었던 id가 동일한 엘리먼트이면 새로 생성하지 않고 
		* 이전 구성을 그대로 유지할 수 있도록 하기 위한 처리.... 
		* 단! id가 미리 설정된 엘리먼트에서만 유용
		*/
		for (int i = 0; i < pendingChildren.size(); i++) {
			if (((MOMLUIFrameLayout)pendingChildren.get(i)).id.equals(id)) {
				child = (MOMLUIFrameLayout)pendingChildren.get(i);
				pendingChildren.remove(i);
				break;
			}
		}
		if (child == null) {
			// Next come children parked by an earlier rebuild.
			child = hiddenContainer.findUIViewById(id, false);
		}
		
		if (child == null) {
			child = elem.createView(getMomlContext(), parent);
		} else {
			child.uiElement = elem;
			MOMLUIFrameLayout oldParent = child.getParentView();
			// A reused child under a different parent is moved over. Under the same parent, it
			// moves to the next add index instead, which collectChildren reset to 0. For example,
			// old children A,B,C with new elements C,A end up ordered C,A, and B goes to
			// hiddenContainer.
			if (oldParent != parent) {
				if (oldParent != null) {
					child.getParentView().removeView(child);
				}
				parent.addView(child);
			} else {
				parent.bringChildToFront(child);
				parent.childViews.remove(child);
				int i = parent.getNextChildAddViewIndex();
				parent.childViews.add(i, child);
				parent.setNextChildAddViewIndex(i + 1);
			}
		}

		return child;
	}
	
	private Orientation getCurrentOrientation() {
		Orientation orientation = Orientation.PORTRAIT;
		if (this.isPortraitDisplay()) {
			orientation = Orientation.PORTRAIT;
		} else {
			orientation = Orientation.LANDSCAPE;
		}

		return orientation;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	private void loadNestedLayouts(MOMLUIFrameLayout parent) {   
		int size = parent.childViews.size();
		for (int i = 0; i < size; i++) {
			MOMLUIFrameLayout child = parent.childViews.get(i);
			if (child instanceof MOMLUIContainer) {
				MOMLUIContainer container = (MOMLUIContainer)child;
				// File-loaded containers are skipped here, together with their subtrees.
				// loadFileContainers handles them.
				if (container.isLoadedFromFile()) {
					continue;
				}
				container.loadLayout();
			}

			loadNestedLayouts(child);
		}
	}
	
	/**
	 * This finds file-loaded containers below parent without entering them and gives each its own
	 * full loadContainers pass.
	 */
	private void loadFileContainers(MOMLUIFrameLayout parent) {
		int size = parent.childViews.size();
		for (int i = 0; i < size; i++) {
			MOMLUIFrameLayout child = parent.childViews.get(i);
			if (child instanceof MOMLUIContainer) {
				MOMLUIContainer container = (MOMLUIContainer)child;
				if (container.isLoadedFromFile()) {
					loadContainers(container);
					continue;
				}
			}

			loadFileContainers(child);
		}
	}
	
	public void loadContainers(MOMLUIFrameLayout parent) {  
		if (parent instanceof MOMLUIContainer) {
			MOMLUIContainer container = (MOMLUIContainer)parent;
			// This container and every non-file container inside it build their views first. Then
			// a single layout pass runs until clean over the whole subtree.
			container.loadLayout();
			loadNestedLayouts(parent);
			
			LayoutEngine engine = new LayoutEngine(container.getMomlContext());
			engine.layoutUntilClean(container);
			engine.updateLayoutTree(container);
		}

		loadFileContainers(parent);
	}
	
	private static boolean isFileLoadedContainer(MOMLUIFrameLayout parent) {
		if (parent instanceof MOMLUIContainer) {
			MOMLUIContainer container = (MOMLUIContainer)parent;
			return container.loadedFromFile;
		}
		
		return false;
	}
	
	/**
	 * File-loaded containers and everything under them are skipped, because they compute their own
	 * ratios.
	 */
	private void propagateRatioChange(MOMLUIFrameLayout parent) {
		// 파일에서 로드된 컨테이너는 제외하고 하위 child에 ratio 변경을 알린다.
		int size = parent.childViews.size();
		for (int i = 0; i < size; i++) {
			MOMLUIFrameLayout child = parent.childViews.get(i);

			if (!isFileLoadedContainer(child)) {
				child.onRatioChanged();
			
				propagateRatioChange(child);
			}
		}
	}

	public void calcLayoutRatios() {
		this.mGrowWidth = 0;
		this.mGrowHeight = 0;

		float oldWidthRatio = this.mWidthRatio;
		float oldHeightRatio = this.mHeightRatio;

		// A container built from elements just inherits its parent's scale.
		if (!this.loadedFromFile) {
			this.mWidthRatio = getParentWidthRatio();
			this.mHeightRatio = getParentHeightRatio();

			if (oldWidthRatio != this.mWidthRatio
					|| oldHeightRatio != this.mHeightRatio) {
				this.propagateRatioChange(this);
			}
			
			return;
		}
		
		String orientationSpec = getOrientationSpec();
		
		String split[] = orientationSpec.split(",");
		
		// Only the root records growth. For example, a layout width of 1080 with a spec of
		// "720,1280" gives mGrowWidth=360.
		if (id.equals("root")) {
			if (!split[0].equals("fixed")) {
				this.mGrowWidth = (int) getLayoutValue(2) - Integer.parseInt(split[0]);
			}
			if (!split[1].equals("fixed")) {
				this.mGrowHeight = (int) getLayoutValue(3) - Integer.parseInt(split[1]);
			}
		}

		// Example: a layout width of 1080, a parent ratio of 1.0 and a spec width of 720 give
		// 1080*1.0/720=1.5.
		this.mWidthRatio = this.calcWidthRatio(split[0]);
		this.mHeightRatio = this.calcHeightRatio(split[1]);

		// Children are told only when a ratio actually changed, so repeated loads with the same
		// size cost nothing.
		if (oldWidthRatio != this.mWidthRatio
				|| oldHeightRatio != this.mHeightRatio) {
			this.propagateRatioChange(this);
		}
	}
	
	private void copyRatiosToHidden() {
		hiddenContainer.mWidthRatio = mWidthRatio;
		hiddenContainer.mHeightRatio = mHeightRatio;
		hiddenContainer.mGrowWidth = mGrowWidth;
		hiddenContainer.mGrowHeight = mGrowHeight;
	}

	private float calcWidthRatio(String orientationWidthSpec) {
		float layoutWidth = 1.0f;
		float parentWidthRatio = this.getParentWidthRatio();

		// "fixed" and a zero size keep the ratio at 1.0. A negative size reports an invalidValue
		// error and also keeps 1.0.
		if (!orientationWidthSpec.equals("fixed")) {
			int width = Integer.parseInt(orientationWidthSpec.trim());
			if (width > 0) {
				layoutWidth = this.getLayoutValue(2) * parentWidthRatio / width;
			} else if (width == 0) {
				layoutWidth = 1.0f;
			} else {
				getMomlContext().setError("invalidValue", null, "<UI> layout width = " + orientationWidthSpec);
			}
		}

		return layoutWidth;
	}

	private float calcHeightRatio(String orientationHeightSpec) {
		float layoutHeight = 1.0f;
		float parentHeightRatio = this.getParentHeightRatio();

		if (!orientationHeightSpec.equals("fixed")) {
			int height = Integer.parseInt(orientationHeightSpec.trim());
			if (height > 0) {
				layoutHeight = this.getLayoutValue(3) * parentHeightRatio / height;
			} else if (height == 0) {
				layoutHeight = 1.0f;
			} else {
				getMomlContext().setError("invalidValue", null, "<UI> layout height = " + orientationHeightSpec);
			}
		}

		return layoutHeight;
	}

	private boolean isPortraitDisplay() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);		
		Display d = wm.getDefaultDisplay();
		
		int w = d.getWidth();
		int h = d.getHeight();

		// A square display counts as portrait only when its rotation reports 0.
		if (h > w) {
			return true;
		} else if (w == h) {
			if (d.getOrientation() == 0) {
				return true;
			}
		}

		return false;
	}

	private String getOrientationSpec() {
		// Without configs or a config for the current orientation, the spec falls back to
		// "fixed,fixed".
		String spec = "fixed,fixed";
		Orientation curOrientation;
		if (isPortraitDisplay()) 
			curOrientation = Orientation.PORTRAIT;
		else
			curOrientation = Orientation.LANDSCAPE;
		
		String strOrietation = OrientationConfig.orientationNames[curOrientation.ordinal()];
		
		OrientationConfig oc ;
		if(orientationConfigs != null && (oc = this.orientationConfigs.findConfig(strOrietation)) != null)
			spec = oc.getValue();
		return spec;
	}

	public int[] getOrientationSizeArray() {   //현재 컨테이너의 orientation정보를 기반으로 하여 width,height를 int array로 리턴한다.("fixed"인 경우는 현재 view의 width, height를 리턴한다.)
		int[] retVal = new int[2];		
		String spec = getOrientationSpec();		
		String[] split = spec.split(",");
		
		// For a "fixed" side, the root uses the MOML view size and other containers use their own
		// view size.
		if(split[0].equals("fixed") ){
			if(this.id.equals("root"))
				retVal[0] = getMomlContext().getMomlView().getWidth();
			else
				retVal[0] = getWidth();
		}else{
			retVal[0] = Integer.parseInt(split[0]);
		}
		
		if(split[1].equals("fixed")){
			if(this.id.equals("root"))
				retVal[1] = getMomlContext().getMomlView().getHeight();
			else
				retVal[1] = getHeight();
		}else{
			retVal[1] = Integer.parseInt(split[1]);
		}
		return retVal;
	}
	
	public float getWidthRatio() {
		return this.mWidthRatio;
	}

	public float getHeightRatio() {
		return this.mHeightRatio;
	}
	
	public void setLoadedFromFile(boolean loadedFromFile) {
		this.loadedFromFile = loadedFromFile;
	}

	public boolean isLoadedFromFile() {
		return this.loadedFromFile;
	}
	
	public HashMap getThemeItem(String theme, String item) {
		// Null theme and item become "", so they share cache slots with empty strings.
		if (item == null) {
			item = "";
		}
		
		if (theme == null) {
			theme = "";
		}
		
		HashMap themesubCache = (HashMap)themeItemCache.get(theme);
		MapHolder holder = null;
		if (themesubCache != null) {
			holder = (MapHolder)themesubCache.get(item);
		}
		// A cached holder can carry a null map, which saves repeating a lookup that failed.
		if (holder != null) {
			return holder.map;
		}
		
		// Keys are tried from most to least specific. Theme "dark" and item "button" try
		// dark"button, then dark", then "button.
		HashMap map = findThemeMap(theme.concat("\"").concat(item));
		
		if (map == null) {
			map = findThemeMap(theme + "\"");
		}

		if (map == null) {
			map = findThemeMap("\"" + item);
		}
		
		holder = new MapHolder((byte) 0);
		holder.map = map;
		
		if (themesubCache == null) {
			themesubCache = new HashMap();
			themeItemCache.put(theme, themesubCache);
		}
		
		themesubCache.put(item, holder);

		return map;
	}
	
	private HashMap findThemeMap(String name) {
		HashMap map = findContainerTheme(name);
		
		if (map == null) {
			// Container themes win over the theme manager's root styles, and those win over its
			// defaults.
			map = getMomlContext().getThemeManager().getRoot().getStyle(name);
		}
		
		if (map == null) {
			map = getMomlContext().getThemeManager().getDefault().getStyle(name);
		}
		
		return map;
	}
	
	private HashMap findContainerTheme(String name) {
		if (this.containerThemes == null) {
			return null;
		}
		
		// The search runs from the end, so the last-added style sheet takes precedence. Null
		// entries are skipped.
		for (int i = this.containerThemes.size() - 1; i >= 0; i--) {
			StyleSheet theme = (StyleSheet)this.containerThemes.get(i);
			if (theme == null) {
				continue;
			}
			
			HashMap map = theme.getStyle(name);
			if (map != null) {
				return map;
			}
		}
		
		return null;
	}
	
	private void collectPopupTargets(MOMLUIElement target) {
		// Only elements that use a popup effect and also define a hideEffect are added to the
		// shared static list. The search runs only through MOMLUIElement children.
		if (target.usePopupEffect() && MOMLMisc.isNotEmpty(target.getAttrValue("hideEffect"))) {
			popupEffectTargets.add(target);
		}
		
		for (int i = 0, size = target.childViews.size(); i < size; i++) {
			MOMLUIFrameLayout child = target.childViews.get(i);
			if (child instanceof MOMLUIElement) {
				collectPopupTargets((MOMLUIElement)child);
			}
		}
	}
	
	@Override
	public boolean momlClose() {
		collectPopupTargets(this);
		if (popupEffectTargets == null || popupEffectTargets.size() <= 0) {
			resetPopupEffects();
		} else {
			// When a target uses a popup effect, closing is deferred to ContainerAnimateRunnable
			// so the hide animation can run first. Otherwise the list is cleared and the container
			// closes right away.
			if (hasPopupEffect()) {
				getHandler().postDelayed(new ContainerAnimateRunnable(this).asRunnable(), 0);
			} else {
				resetPopupEffects();
			}
		}
		
		return true;
	}
	
	private void resetPopupEffects() {
		if (popupEffectTargets != null) {
			popupEffectTargets.clear();
		}
		
		super.momlClose();
	}
	
	@Override
	public void setPreVisibility(MOMLUIElement sender, int curVisibility, int veryOldVisibility, int oldVisibility) {
		super.setPreVisibility(sender, curVisibility, veryOldVisibility, oldVisibility);

		// Show effects start only after initial update and only when a handler exists to post the
		// runnable.
		if (!isInitialUpdated) {
			return;
		}

		if (getHandler() == null) {
			return;
		}

		if (hasPopupEffect()) {
			Handler handler = getHandler();
			if (handler == null) {
				return;
			}
			// Targets are made invisible first so they do not flash before ContainerShowRunnable
			// animates them in.
			hidePopupTargets();
			handler.postDelayed(new ContainerShowRunnable(this), 0);
		} else {
			popupEffectTargets.clear();
		}
	}
	
	/**
	 * Static because the target list is static and shared by every container.
	 */
	private static boolean hasPopupEffect() {
		if (popupEffectTargets == null) {
			return false;
		}
		
		for (int i = 0; i < popupEffectTargets.size(); i++) {
			MOMLUIElement target = (MOMLUIElement)popupEffectTargets.get(i);
			if (target.usePopupEffect()) {
				return true;
			}
		}
		
		return false;
	}
	
	private static void hidePopupTargets() {
		if (popupEffectTargets == null) {
			return;
		}
		
		for (int i = 0; i < popupEffectTargets.size(); i++) {
			MOMLUIElement target = (MOMLUIElement)popupEffectTargets.get(i);
			target.setVisibility(View.INVISIBLE);
		}
	}
	
	private static void applyPopupEffects(boolean show, EffectController controller) {
		if (popupEffectTargets == null) {
			return;
		}
		
		for (int i = 0; i < popupEffectTargets.size(); i++) {
			MOMLUIElement target = (MOMLUIElement)popupEffectTargets.get(i);
			// Each target gets its own wrapper around the shared controller. It applies either its
			// showEffect or its hideEffect attribute.
			ViewEffectEngine.registerView(target);
			
			AnimationCallbackWrapper wrapper = new AnimationCallbackWrapper(controller);
			EffectController callback = wrapper.bind(target, show);
			
			if (show) {
				target.checkAndApplyViewEffect("showEffect", callback);
			} else {
				target.checkAndApplyViewEffect("hideEffect", callback);
			}
		}
		
		// The list is emptied after dispatch, so each batch of targets is animated once.
		popupEffectTargets.clear();
	}
	
	public void setDataSourceManager(DataSourceManager dsManager) {  //컨테이너에 바인딩 되어 있는 데이터 소스 정보들
		this.dataSourceManager = dsManager;
	}
	
	public DataSourceManager getDataSourceNativeList() {
		return this.dataSourceManager;
	}
	
	public void setUiFunctionCallManager(OrderedFunctionManager uiFunctionCallManager) {   
		// A null manager is ignored and any previous one is kept. A new manager runs its items
		// immediately.
		if (uiFunctionCallManager == null) {
			return;
		}
		
		this.uiFunctionCallManager = uiFunctionCallManager;
		this.uiFunctionCallManager.executeItems(new CallContext(this, this, true));
	}
	
	public void drawUI(DataSourceManager dsManager) {
		UIFrameManager uiManager = this.getMomlContext().getUIManager();
		// All teardown and loading happens between beginUpdate and endUpdate, and this container's
		// pending layout is dropped before the update ends.
		uiManager.beginUpdate();
		
		this.initContainers(this);
		this.setDataSourceManager(dsManager);
		this.loadContainers(this);
		
		this.fireEvent("onLoad");
		
		uiManager.removePendingLayout(this);
		uiManager.endUpdate();
		
		initialUpdate();		
		// The current visibility is passed for all three values to start any popup show effects
		// after the first draw.
		this.setPreVisibility(this, this.getVisibility(),this.getVisibility(),this.getVisibility());
		new StringBuilder("drawUI() end....   ").append(this.id);
		if (uiFunctionCallManager != null) {
			this.uiFunctionCallManager.executeFunctions();
		}
		// check background sound
		backgroundSoundManager = getMomlContext().getMomlViewInternal().getBackgroundSound();
		// The search covers the grandchildren of the main container depth first, and only the
		// first backgroundSound found is played.
		if (backgroundSoundManager != null) {
			MOMLUIContainer mainWindow = getMomlContext().getMomlViewInternal().getContainer();
			for (int i = 0, size = mainWindow.childViews.size(); i < size; i++) {
				if (playBackgroundSound(mainWindow.childViews.get(i))) {
					break;
				}
			}
		}
	}
	
	private boolean playBackgroundSound(MOMLUIFrameLayout target) {
		for (int j = 0, childSize = target.childViews.size(); j < childSize; j++) {
			MOMLUIFrameLayout child = target.childViews.get(j);
			// Only MOMLUIWindow children are checked and descended into. A child's own attribute
			// is checked before its subtree.
			if (child instanceof MOMLUIWindow) {
				String backgroundSound = ((MOMLUIWindow)child).getAttrValue("backgroundSound");
				if (backgroundSound != null && !backgroundSound.equals("")) {
					backgroundSoundManager.play(backgroundSound);
					return true;
				}
				
				if (playBackgroundSound(child)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public void setFunctions(ElementGroup functions) {
		if (functions == null) {
			return;
		}
		
		this.functions = functions;
		// The group runs at once, with this container as caller and no parent.
		this.functions.execute(new CallContext(this, null, true));
	}
	
	public ElementGroup getFunctions() {
		return this.functions;
	}
	
	@Override
	public void remove() {
		// onUnLoad fires after the superclass removal, and the data source manager is unregistered
		// last.
		super.remove();
		
		fireEvent("onUnLoad");
		
		if (this.dataSourceManager != null) {
			this.dataSourceManager.removeDataSourceManager(getMomlContext().getId(),
					this.dataSourceManager.managerId);
		}
	}
	
	public void open(CallContext context, String uri, String callback) {
		// The uri is resolved against the path of the calling context's parent element. An empty
		// callback defaults to "caller".
		String parentPath = context.getParent().uiElement.getRelativePath();
		String path = MOMLMisc.resolveUrl(parentPath, uri);

		CallContext callContext = new CallContext(this, this, true);
		ScriptEvaluator.loadUi(callContext, path, MOMLMisc.isNotEmpty(callback) ? callback : "caller", null);
	}
	
	public boolean isExist(CallContext context, String uri) {
		// looked up from this container (the parent slot); the script's caller stays the caller
		CallContext callContext = new CallContext(context.getCaller(), this, true);
		getMomlContext().getUIManager();

		// True when UIFrameManager can resolve the uri to a target from this container.
		if (UIFrameManager.resolveCallTarget(callContext, uri, false) == null) {
			return false;
		}
		
		return true;
	}
	
	public void close() {
		momlClose();
	}
	
	public void setSrc(String path) {
		// The attribute is stored before opening, so src reflects the requested path.
		setAttrValue("src", path);
		open(new CallContext(this, this, true), path, null);
	}
	
	// popup effect 처리가 끝난 뒤 컨테이너를 닫는다.
	public static void resetPopupEffectsOf(MOMLUIContainer container) {
		container.resetPopupEffects();
	}
	
	/**
	 * Effects are applied to the shared static target list.
	 */
	public static void applyPopupEffectsOf(MOMLUIContainer container, boolean show, EffectController controller) {
		applyPopupEffects(show, controller);
	}
	
	public static ObjectApiInfo objApiInfo;
	/**
	 * Built lazily on first call and then cached. It describes the script API for this type: four
	 * methods and the src property, with the superclass given as the base.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("CONTAINER", "1.1.5", "1.0.0", "", MOMLUIContainer.class.getSuperclass());
			objApiInfo.registerMethod("open", null, true, 2, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("clear", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("close", null, 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("src", null, "1.1.0", "1.0.0", "");
			objApiInfo.registerMethod("isExist", null, true, 1, "1.1.5", "1.1.5", "");
		}
		return objApiInfo;
	}
}
