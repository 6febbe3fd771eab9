/*
 * Keeps a tree of group and view nodes behind a navigation window and switches the visible view
 * among them. syncElement builds the tree once; addItem, removeItem and setItemAttribute edit it
 * later. selectItem records a resolvable name in pendingId and, unless a transition is running,
 * switchTo descends through groups to a view node. prepareTarget builds and loads that view's
 * container, then onNodeChanged makes it current and shows it at once or through an animated
 * transition. releaseUnused afterwards closes the containers the cache rules no longer keep.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUINavigationWindow;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Navigation tree manager for MOMLUINavigationWindow.
 */
public final class NavigationWindowManager {
	
	/**
	 * Unnamed root group. findNode returns it for any empty name, and its groupName follows the
	 * last requested selection.
	 */
	private LayoutNode rootNode = new GroupNode();
	
	MOMLUINavigationWindow navigationWindow;

	/**
	 * Passed to TransitionManager as the host layer for animated transitions.
	 */
	FrameLayout frameLayout;
	
	/**
	 * targetNode is the view being prepared or shown next; currentNode is the one on screen. They
	 * differ while the target's container is loading.
	 */
	private ViewNode targetNode;
	private ViewNode currentNode;

	private MOMLUIContainer navigationContainer;

	private static String TAG = "MOMLUINavigationWindowManager";

	MOMLContext momlContext;
	/**
	 * Last resolvable name given to selectItem. It is replayed when a transition ends and reported
	 * by getCurrentId while no view is current.
	 */
	String pendingId;

	/**
	 * Set when an animated transition is queued and cleared by TransitionEndCallback. While it is
	 * true, selectItem only records pendingId.
	 */
	boolean transitioning;

	public NavigationWindowManager(MOMLContext momlContext, MOMLUINavigationWindow navigationWindow) {
		this.momlContext = momlContext;
		this.navigationWindow = navigationWindow;

		frameLayout = new FrameLayout(navigationWindow.getContext());
		// -1, -1 are MATCH_PARENT for width and height, so the layer covers the whole window.
		navigationWindow.addView(frameLayout, -1, -1);
		frameLayout.setVisibility(View.VISIBLE);
		new Handler();
	}

	/**
	 * Builds the tree only while the root has no children. Later calls only refit the target's
	 * container to full screen, and do nothing before a target exists.
	 */
	public void syncElement(ElementBuilder elmDef) {
		if (rootNode.getChildren().size() > 0) {
			if (targetNode == null) {
				// 트리가 이미 구성되었지만, targetNode 가 null 인 경우 구성을 처리 하지 않게 한다.
				return;
			}
			MOMLUIContainer container;

			if ((container = targetNode.getContainer()) != null) {
				container.setLayoutValue(getFullscreenLayout());
			}

			return;
		}

		if (!MOMLMisc.isNotEmpty(elmDef.getAttrValue("selectedItem"))) {
			elmDef.getAttrValue("selectItem");
		}
		for (int i = 0; i < elmDef.getItemSize(); i++) {
			ElementBuilder item = (ElementBuilder) elmDef.getItem(i);
			buildTree(rootNode, item);
		}
	}

	/**
	 * Recurses depth-first. When createNode returns null for an unknown element, its children get
	 * a null parent, which createNode also rejects, so the whole subtree is dropped.
	 */
	private void buildTree(LayoutNode parentNode, ElementBuilder elmDef) {
		LayoutNode node = createNode(parentNode, elmDef);

		if (elmDef.getItemSize() > 0) {
			for (int i = 0; i < elmDef.getItemSize(); i++) {
				buildTree(node, (ElementBuilder) elmDef.getItem(i));
			}
		}
	}

	// 자식을 관리하기 위한 노드가 아닌 경우에는 null 리턴.
	private static LayoutNode createNode(LayoutNode parentNode, ElementBuilder elmDef) {
		LayoutNode node = null;
		if (parentNode != null) {
			String method = elmDef.getAttrValue("src");
			String id = elmDef.getAttrValue("id");
			// Only VIEWITEMGROUP and VIEWITEM become nodes, named by their id; src becomes a
			// view's url.
			if (elmDef.getName().equals("VIEWITEMGROUP")) {
				node = new GroupNode();
				node.setName(id);
				node.setKind(0);
				node.setParent(parentNode);
				node.setElement(elmDef);
				parentNode.addChild(node);
			} else if (elmDef.getName().equals("VIEWITEM")) {
				node = new ViewNode();
				node.setName(id);
				node.setKind(ViewNode.defaultType);
				((ViewNode) node).setUrl(method);
				node.setParent(parentNode);
				node.setElement(elmDef);
				parentNode.addChild(node);
			}
			// The first child added to a group becomes its default selection. This also runs when
			// no node was created, so an unknown element's id can become the default.
			if (parentNode.getKind() == 0) {
				GroupNode groupNode = (GroupNode) parentNode;
				if (groupNode != null) {
					if (groupNode.getGroupName() == null) {
						groupNode.setGroupName(id);
					}
				}
			}
		}
		return node;
	}

	/**
	 * Adds under the node named ptnName, searched from the root; an empty ptnName means the root.
	 * A null ndcdMothd makes a group, otherwise a view whose url is ndcdMothd. Each new node gets
	 * an empty element of the matching name so later attribute edits have a target.
	 */
	public void addItem(String ptnName, String ndcdNm, String ndcdMothd) {
		LayoutNode parentNode = findNode(rootNode, ptnName);
		if (parentNode != null) {
			if (ndcdMothd == null) {
				GroupNode group = new GroupNode();
				group.setName(ndcdNm);
				group.setKind(0);
				group.setParent(parentNode);
				ElementBuilder elmDef = new ElementBuilder();
				elmDef.setName("VIEWITEMGROUP");
				group.setElement(elmDef);
				parentNode.addChild(group);
			} else {
				ViewNode node = new ViewNode();
				node.setName(ndcdNm);
				node.setKind(ViewNode.defaultType);
				node.setUrl(ndcdMothd);
				node.setParent(parentNode);
				ElementBuilder elmDef = new ElementBuilder();
				elmDef.setName("VIEWITEM");
				node.setElement(elmDef);
				parentNode.addChild(node);
			}
			if (parentNode.getKind() == 0) {
				GroupNode groupNode = (GroupNode) parentNode;
				if (groupNode != null) {
					if (groupNode.getGroupName() == null) {
						groupNode.setGroupName(ndcdNm);
					}
				}
			}
		}
	}

	/**
	 * The name is resolved relative to the current node first, so a name used in several branches
	 * hits the nearest match.
	 */
	public void setItemAttribute(String name, String attrName, String attrValue) {
		LayoutNode node = resolveNode(currentNode, name);
		if (node != null) {
			node.getElement().addAttr(attrName, attrValue);
		}
	}

	/**
	 * Returns false for the root, the current node or any ancestor of it, so the view on screen
	 * never loses its place in the tree. Otherwise it detaches the node with its subtree.
	 */
	public boolean removeItem(String name) {
		LayoutNode node = resolveNode(currentNode, name);

		if ((node == null) || (node.getParent() == null)) {
			return false;
		}

		if ((node != currentNode) && !isAncestor(currentNode, node)) {
			node.getParent().removeChild(node);
			return true;
		}

		return false;
	}

	/**
	 * An empty name returns the group's own name. Otherwise only a direct child counts, e.g. group
	 * menu with child home gives "home", and a deeper home gives null.
	 */
	public String getItemValue(String groupName, String name) {
		LayoutNode node = findNode(rootNode, groupName);
		if (node != null) {
			if (!MOMLMisc.isNotEmpty(name)) {
				return node.getName();
			}
			if ((node = findChild(node, name)) != null) {
				return node.getName();
			}
		}
		return null;
	}

	/**
	 * Pre-order depth-first search from parentNode, including parentNode itself. An empty name
	 * yields the root, not parentNode.
	 */
	private LayoutNode findNode(LayoutNode parentNode, String name) {
		LayoutNode node;
		if (!MOMLMisc.isNotEmpty(name)) {
			return rootNode;
		} else {
			if ((parentNode.getName() != null) && (parentNode.getName().equals(name))) {
				return parentNode;
			} else {
				for (int i = 0; i < parentNode.getChildren().size(); i++) {
					if ((node = findNode((LayoutNode) parentNode.getChildren().get(i), name)) != null) {
						return node;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Searches direct children only; an empty name matches nothing.
	 */
	private static LayoutNode findChild(LayoutNode parentNode, String name) {
		if (!MOMLMisc.isNotEmpty(name)) {
			return null;
		}

		for (int i = 0; i < parentNode.getChildren().size(); i++) {
			LayoutNode child = (LayoutNode) parentNode.getChildren().get(i);
			if (child.getName().equals(name)) {
				return child;
			}
		}

		return null;
	}

	public String getCurrentId() {
		if (currentNode != null) {
			return currentNode.getName();
		} else {
			return pendingId;
		}
	}

	/**
	 * Search order: the subtree under nodeFrom, then nodeFrom's ancestors by name up to but
	 * excluding the root, then the whole tree. From view a/b/c, the name b matches ancestor b
	 * before any other b.
	 */
	private LayoutNode resolveNode(LayoutNode nodeFrom, String name) {
		LayoutNode node = null;

		if (nodeFrom != null) {
			node = findNode(nodeFrom, name);
			if (node == null) {
				LayoutNode parent = nodeFrom.getParent();
				while (parent != rootNode) {
					if (MOMLMisc.isSameString(parent.getName(), name)) {
						node = parent;
						break;
					}
					parent = parent.getParent();
				}
			}
		}

		if (node == null) {
			node = findNode(rootNode, name);
		}

		return node;
	}

	/**
	 * The name is stored and written to the root before the transitioning check. A request made
	 * mid-animation is therefore kept and replayed when it ends, and the last such request wins.
	 */
	public void selectItem(String name) {
		if (!MOMLMisc.isNotEmpty(name)) {
			return;
		}

		LayoutNode targetNode = resolveNode(currentNode, name);

		if (targetNode != null) {
			pendingId = name;

			((GroupNode) rootNode).setGroupName(pendingId);

			if (transitioning) {
				return;
			}

			switchTo(pendingId);
		}
	}

	private void switchTo(String name) {

		LayoutNode targetNode = resolveNode(currentNode, name);

		// ＃1. 그룹 노드들의 선택 이름(groupName)을 현재 targetNode와 일치하도록 조정
		GroupNode groupNode = findParentGroup(targetNode);
		groupNode.setGroupName(targetNode.getName());

		// ＃2. VIEW 노드를 만났거나 그룹의 리프일때 까지 들어가며 targetNode 를 선택.
		if (targetNode.getKind() == 0) {
			groupNode = (GroupNode) targetNode;
			targetNode = MOMLMisc.isNotEmpty(groupNode.getGroupName()) ? findNode(groupNode, groupNode.getGroupName()) : null;
			if (targetNode != null)
				switchTo(targetNode.getName());
		} else {
			prepareTarget((ViewNode) targetNode);
		}

	}

	/**
	 * Walks upward past view nodes to the nearest enclosing group; null when there is none.
	 */
	private static GroupNode findParentGroup(LayoutNode node) {

		GroupNode parentGroup = null;

		while (node != null) {
			if (node.getParent() == null) {
				break;
			}

			if (node.getParent().getKind() == 0) {
				parentGroup = (GroupNode) node.getParent();
				break;
			} else {
				node = node.getParent();
			}
		}

		return parentGroup;
	}

	/**
	 * reverse means moving back to an ancestor view. It then uses the source's transitionOutEffect
	 * or the window default with direction back. Otherwise it uses the target's transitionInEffect
	 * or the window default with direction forward.
	 */
	private void runTransition(final ViewNode srcNode, ViewNode targetNode,
			boolean reverse) {
		String effect = null;
		String effectDirection;
		String effectName;

		if(reverse) {
			if (srcNode != null && srcNode.getElement() != null) {
				effect = srcNode.getElement().getAttributes()
						.get("transitionOutEffect");
			}

			if (effect == null) {
				effect = navigationWindow.getTransitionOutEffect();
			}

			effectDirection = "back";
		}
		else {
			if (targetNode != null && targetNode.getElement() != null) {
				effect = targetNode.getElement().getAttributes()
						.get("transitionInEffect");
			}

			if (effect == null) {
				effect = navigationWindow.getTransitionInEffect();
			}
			effectDirection = "forward";
		}

		// "name:direction" overrides the default direction
		int index = effect.indexOf(':');
		if (index < 0) {
			effectName = effect;
		} else {
			effectName = effect.substring(0, index);
			effectDirection = effect.substring(index + 1);
		}
		// Any effect but none locks input and queues the transition on the busy counter. none
		// swaps visibility at once and finishes here without setting transitioning.
		if (!effectName.equals("none")) {
			transitioning = true;

			navigationWindow.getMomlContext().getApplicationInfo()
					.showTransparentLockScreen("navigation");

			momlContext
					.getBusyCounter()
					.submit(new TransitionStarter(this).prepare(effectName,
							effectDirection, srcNode, targetNode));

		} else {
			targetNode.container.setVisibility(View.VISIBLE);

			srcNode.container.setVisibility(View.INVISIBLE);
			srcNode.getContainer().setPreVisibility(srcNode.getContainer(),
					View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);

			releaseUnused();

			fireNavigationEvent("onFinishTransition");
		}
	}

	/**
	 * True only for a strict ancestor: node itself does not count, and a null node gives false.
	 */
	private static boolean isAncestor(LayoutNode node, LayoutNode ancestor) {
		while (node != null) {
			if (node.getParent() == null) {
				break;
			}
			if (node.getParent() == ancestor) {
				return true;
			}
			node = node.getParent();
		}

		return false;
	}

	/**
	 * Returns early if the view is current or already the target, so repeated selections do not
	 * reload it. Selecting the current view also resets targetNode, so a different target still
	 * loading is ignored when its LoadCallback reaches onNodeChanged.
	 */
	private void prepareTarget(ViewNode targetNode) {
		if (targetNode == currentNode) {
			this.targetNode = targetNode;
		}
		if ((this.targetNode == targetNode) || (targetNode == currentNode)) {
			return;
		}

		this.targetNode = targetNode;

		// Builds a container from a generated CONTAINER element that copies the view's sound, show
		// and hide attributes and fills the parent. It stays invisible until onNodeChanged shows
		// it.
		if (this.targetNode.getContainer() == null) {
			ElementBuilder containerBuilder = new ElementBuilder();
			containerBuilder.setName("CONTAINER");

			// copy some attributes
			containerBuilder.getAttributes().put("backgroundSound",
					this.targetNode.getElement().getAttributes().get("backgroundSound"));
			containerBuilder.getAttributes().put("onShow",
					this.targetNode.getElement().getAttributes().get("onShow"));
			containerBuilder.getAttributes().put("onHide",
					this.targetNode.getElement().getAttributes().get("onHide"));
			containerBuilder.getAttributes().put("id", this.targetNode.getName());
			containerBuilder.getAttributes().put("layout",
					getFullscreenLayout());
			containerBuilder.addAttr("align", "relative");
			containerBuilder.addAttr("resize", "0,0,100,100");
			containerBuilder.addAttr("isNavigationContainer", "true");

			navigationContainer = (MOMLUIContainer) navigationWindow
					.createUI(navigationWindow, containerBuilder);
			navigationContainer.setLayoutAttrs(containerBuilder.getAttributes());
			navigationContainer.updateLayoutMOMLAttribute();
			navigationContainer.setChildElement(containerBuilder, null, -1);
			navigationContainer.setVisibility(View.INVISIBLE);

			this.targetNode.setContainer(navigationContainer);
			navigationContainer.loadLayout();

			ScriptEvaluator tempEval = new ScriptEvaluator(momlContext,
					new CallContext(navigationContainer),
					navigationContainer.id);
			String method = this.targetNode.getUrl();
			// A url already starting with url: is used as is; otherwise the prefix is added.
			if (!method.startsWith("url:")) {
				method = "url:" + method;
			}

			// Balanced by the decrement in LoadCallback, which also calls onNodeChanged on
			// success.
			momlContext.getBusyCounter().increment();

			tempEval.evaluateTextWithCallback(navigationWindow.uiElement
					.getRelativePath(), method, new LoadCallback(this));

			ScriptEvaluator.clearScriptState();
		} else {
			// The container is still cached, so the view is shown without loading again.
			onNodeChanged();
		}
	}

	/**
	 * Runs the window's handler first, then the current view's own handler for the same event,
	 * both with the current view's id, or an empty string when there is none.
	 */
	final void fireNavigationEvent(String eventName) {
		String onNavigationEvent = navigationWindow.getAttrValue(eventName);
		String currentEventCode = null;
		ViewNode current = currentNode;
		String currentId = "";
		if (current != null) {
			currentEventCode = current.getElement().getAttrValue(eventName);
			currentId = current.getName();
		}

		if (currentId == null) {
			currentId = "";
		}

		if (MOMLMisc.isNotEmpty(onNavigationEvent)) {
			navigationWindow.fireEventWithScript(eventName,
					onNavigationEvent, currentId);
		}

		if (MOMLMisc.isNotEmpty(currentEventCode)) {
			navigationWindow.fireEventWithScript(eventName,
					currentEventCode, currentId);
		}
	}

	/**
	 * Makes targetNode current, then picks how to show it. With no attached previous view, it is
	 * shown at once. If the new container is detached, the old one is simply hidden. If the window
	 * is not visible, the two swap instantly. Only a visible window with both attached records
	 * history and animates. The non-animated paths release unused views and fire
	 * onFinishTransition here.
	 */
	final void onNodeChanged() {
		if (currentNode == targetNode) {
			return;
		}

		fireNavigationEvent("onStartTransition");

		ViewNode srcNode = currentNode;

		currentNode = targetNode;

		if (currentNode != null) {
			currentNode.getContainer().setPreVisibility(currentNode.getContainer(), View.VISIBLE, View.VISIBLE, View.VISIBLE);
		}

		if ((srcNode != null) && (srcNode.getContainer().getParent() != null)) {
			if ((currentNode == null) || ((currentNode.getContainer().getParent() == null))) {
				// 이전 view는 화면에서 사라지게 된다.
				srcNode.getContainer().setVisibility(MOMLUIContainer.INVISIBLE);
				releaseUnused();
				fireNavigationEvent("onFinishTransition");
			} else if (MOMLMisc.isViewVisible(navigationWindow)) {
				momlContext.getActionHistoryManager().pushEntry(
						"NAVIGATION_SELECT",
						(Object) navigationWindow.getFullId());

				// Moving to an ancestor of the previous view counts as going back and uses the out
				// effect.
				runTransition(srcNode, currentNode, isAncestor(srcNode, currentNode));

			} else {
				currentNode.getContainer().setVisibility(MOMLUIContainer.VISIBLE);

				srcNode.getContainer().setVisibility(MOMLUIContainer.INVISIBLE);

				releaseUnused();
				fireNavigationEvent("onFinishTransition");
			}
		} else {
			currentNode.getContainer().setVisibility(MOMLUIContainer.VISIBLE);

			releaseUnused();
			fireNavigationEvent("onFinishTransition");
		}
	}

	/**
	 * Back means the nearest enclosing view node, skipping groups. Returns false at the top level;
	 * otherwise it selects that view, which waits if a transition is running.
	 */
	public boolean goBack() {
		ViewNode node = findParentView(currentNode);
		if (node == null) {
			// root.
			return false;
		}

		selectItem(node.getName());
		return true;
	}

	public boolean canGoBack() {
		LayoutNode node = findParentView(currentNode);
		if (node == null) {
			// root.
			return false;
		}
		return true;
	}

	private static ViewNode findParentView(LayoutNode node) {
		ViewNode parentViewNode = null;
		while (node != null) {
			if (node.getParent() == null) {
				break;
			}

			if (node.getParent().getKind() == ViewNode.defaultType) {
				parentViewNode = (ViewNode) node.getParent();
				break;
			} else {
				node = node.getParent();
			}
		}

		return parentViewNode;
	}

	/**
	 * For every view except the current one: cacheMode always keeps the container and none frees
	 * it. Any other value keeps it only while the view is an ancestor of the current one, so back
	 * navigation can reuse it. A freed container is closed, removed and nulled so prepareTarget
	 * rebuilds it.
	 */
	private void releaseCachedViews(LayoutNode treeNode) {
		if (treeNode == null) {
			return;
		}

		if ((treeNode.getKind() == ViewNode.defaultType)) {
			ViewNode viewNode = (ViewNode) treeNode;

			if (viewNode.container != null) {
				if (viewNode != currentNode) {
					String cacheMode = viewNode.getElement().getAttrValue(
							"cacheMode");

					boolean shouldFree = false;
					if (MOMLMisc.isSameString(cacheMode, "always")) {
						shouldFree = false;
					} else {
						if (MOMLMisc.isSameString(cacheMode, "none")) {
							// 더이상 존재하지 않아야 한다.
							shouldFree = true;
						} else {
							if (isAncestor(currentNode, viewNode)) {
								shouldFree = false;
							} else {
								shouldFree = true;
							}
						}
					}

					if (shouldFree) {
						viewNode.container.momlClose();

						navigationWindow.removeView(viewNode.container);

						viewNode.container = null;
					}
				}
			}
		}

		for (int i = 0; i < treeNode.getChildren().size(); i++) {
			LayoutNode child = (LayoutNode) treeNode.getChildren().get(i);
			releaseCachedViews(child);
		}
	}

	// cache 되지 않은 child view는 삭제된다.
	void releaseUnused() {
		releaseCachedViews(rootNode);
	}

	/**
	 * Yields 0,0,parent.width,parent.height, the layout given to every navigation container.
	 */
	private static String getFullscreenLayout() {
		return "0,0," + "parent.width" + "," + "parent.height";
	}

	/**
	 * Falls back to the first top-level node when selectedItem is empty. With an empty tree the
	 * name stays empty and selectItem ignores it.
	 */
	public void refreshSelection() {
		String selectedItem = navigationWindow.getAttrValue("selectedItem");
		if (!MOMLMisc.isNotEmpty(selectedItem)) {
			if (rootNode.getChildren().size() > 0) {
				selectedItem = ((LayoutNode) rootNode.getChildren().get(0)).getName();
			}
		}

		selectItem(selectedItem);
	}
}
