/*
 * Builds a tree of navigation groups and items from the window's UI element and shows one item at
 * a time, each in its own container that is created and loaded on its first selection. A selection
 * flows from selectItem through showNode, which descends groups along their remembered child id
 * until it reaches an item. prepareItem then either starts an asynchronous load or, when the
 * container already exists, calls onNodeChanged at once. onNodeChanged moves pendingItem into
 * activeItem, fires the transition actions and either switches visibility directly or hands off to
 * a TransitionTask that runs once the busy counter is idle. pendingItem and activeItem are shared
 * between these steps and the load callback.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUINavigationWindow;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class NavigationWindowManager {

    /**
     * Owns the item containers; TransitionTask also reads it to reach the lock screen.
     */
    MOMLUINavigationWindow window;
    /**
     * Full-size layer added in the constructor; TransitionTask passes it to
     * TransitionUtil.startTransition.
     */
    FrameLayout frameLayout;

    /**
     * Root of the node tree. It has no id set here, so findNode returns it only for a null id.
     * selectItem stores the last selected id as its nodeId.
     */
    private NavigationNode rootGroup = new NavigationGroup();
    private MOMLContext context;

    /**
     * Item chosen by prepareItem whose container may still be loading; onNodeChanged copies it
     * into activeItem.
     */
    private NavigationItem pendingItem;
    /**
     * Item currently shown, and the starting point of every findNodeByName lookup.
     */
    private NavigationItem activeItem;

    /**
     * The id last accepted by selectItem, after evaluation.
     */
    private String selectedName;
    private MOMLUIContainer container;

    private static String TAG = "MOMLUINavigationWindowManager";

    public NavigationWindowManager(MOMLContext context, MOMLUINavigationWindow window) {
        this.context = context;
        this.window = window;
        frameLayout = new FrameLayout(window.getContext());
        window.addView(frameLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        frameLayout.setVisibility(View.VISIBLE);

        new Handler();
    }

    /**
     * Builds the tree only on the first call, from the group element's direct children. Once the
     * root has children, a later call only resets the pending item's container layout to the
     * current window values, or does nothing when no item is pending.
     */
    public final void loadItems(UIElement group) {
        // XXX: 초기화 전에 add를 먼저하는 경우 group element가 안 간다.
        if (rootGroup.getChildren().size() > 0) {
            if (pendingItem == null)
                return;
            MOMLUIContainer container;
            if ((container = pendingItem.getContainer()) != null)
                container.setLayoutValue(getLayoutString());
            return;
        }

        String selectedName;
        if (!MOMLMisc.isNotEmpty(selectedName = group.getAttrValue("selectedItem")))
            selectedName = group.getAttrValue("selectItem");

        // construct node tree
        for (int i = 0; i < group.getItemSize(); i++) {
            UIElement element = (UIElement) group.getItem(i);
            addNodeTree(rootGroup, element);
        }
    }

    /**
     * Works depth first: it creates the node for element, then recurses into the element's
     * children with the new node as their parent. When the element is neither VIEWITEMGROUP nor
     * VIEWITEM, createNode returns null, and every descendant then gets a null parent, so nothing
     * is built for that whole subtree.
     */
    private void addNodeTree(NavigationNode node, UIElement element) {
        NavigationNode child = NavigationWindowManager.createNode(node, element);
        if (element.getItemSize() > 0) {
            for (int i = 0; i < element.getItemSize(); i++) {
                UIElement subElement = (UIElement) element.getItem(i);
                addNodeTree(child, subElement);
            }
        }
    }

    /**
     * Returns a group (type 0) for VIEWITEMGROUP, an item for VIEWITEM and null for any other
     * name, attaching the new node to parent. A group parent whose nodeId is still null takes this
     * element's id, so the first child that carries an id becomes the group's default. For
     * example, children with ids a and b leave the group's nodeId at a.
     */
    private static NavigationNode createNode(NavigationNode parent, UIElement element) {
        NavigationNode node = null;

        if (parent != null) {
            String src = element.getAttrValue("src");
            String id = element.getAttrValue("id");
            if (element.getName().equals("VIEWITEMGROUP")) {
                node = new NavigationGroup();
                ((NavigationGroup) node).setId(id);
                node.setType(0);
                node.setParent(parent);
                node.setElement(element);
                parent.addChild(node);
            } else if (element.getName().equals("VIEWITEM")) {
                node = new NavigationItem();
                ((NavigationItem) node).setId(id);
                node.setType(NavigationItem.ITEM_TYPE);
                ((NavigationItem) node).setSrc(src);
                node.setParent(parent);
                node.setElement(element);
                parent.addChild(node);
            }

            if (parent.getType() == 0) {
                NavigationGroup g = (NavigationGroup) parent;
                if (g != null && g.getNodeId() == null) {
                    // mark node Name to group
                    g.setNodeId(id);
                }
            }
        }

        return node;
    }

    /**
     * Adds a node at run time under the node found for parentId, or under the root when parentId
     * is null. It does nothing when no node matches. A null src makes a group and any other src
     * makes an item. Either way the node gets a fresh element holding only its name, so onShow,
     * transitionInEffect and the other attributes stay absent until setItemAttr adds them.
     */
    public final void addItem(String parentId, String id, String src) {
        NavigationNode node;
        if ((node = findNode(rootGroup, parentId)) == null)
            return;

        if (src == null) {
            NavigationGroup group = new NavigationGroup();
            group.setId(id);
            group.setType(0);

            group.setParent(node);
            UIElement ele = new UIElement();
            ele.setName("VIEWITEMGROUP");
            group.setElement(ele);
            ((NavigationNode) node).addChild(group);
        } else {
            NavigationItem item = new NavigationItem();
            item.setId(id);
            item.setType(NavigationItem.ITEM_TYPE);
            item.setSrc(src);
            item.setParent(node);

            UIElement ele = new UIElement();
            ele.setName("VIEWITEM");
            item.setElement(ele);
            ((NavigationNode) node).addChild(item);
        }

        // As in createNode, a group parent with no default yet takes this id as its default.
        if (node.getType() == 0) {
            NavigationGroup g = (NavigationGroup) node;
            if (g != null && g.getNodeId() == null) {
                // mark node Name to group
                g.setNodeId(id);
            }
        }
    }

    /**
     * The node is found relative to the active item (see findNodeByName). prepareItem reads these
     * attributes only when it creates the item's container; runAction and runTransition read them
     * on every change.
     */
    public final void setItemAttr(String id, String name, String value) {
        NavigationNode item = findNodeByName(activeItem, id);
        if (item != null)
            item.getElement().addAttr(name, value);
    }

    /**
     * The root has no parent, so it can never be removed here.
     */
    public final void removeItem(String id) {
        NavigationNode item = findNodeByName(activeItem, id);
        if (item != null && item.getParent() != null)
            item.getParent().removeChild(item);
    }

    /**
     * Pre-order search: it checks parent itself first and then each child subtree in order,
     * returning the first match or null. A null id returns rootGroup whatever parent is.
     */
    private NavigationNode findNode(NavigationNode parent, String id) {
        if (id == null)
            return rootGroup;
        if (parent.getId() != null && parent.getId().equals(id))
            return parent;
        for (int i = 0; i < parent.getChildren().size(); i++) {
            NavigationNode node = (NavigationNode) parent.getChildren().get(i);
            if ((node = findNode(node, id)) != null)
                return node;
        }

        return null;
    }

    public final String getSelectedName() {
        return selectedName;
    }

    /**
     * Id는 복수로 존재할 수 있다. 단, 위치에 따라 처음 만나는 것에 우선순위가 있다. 같은 depth라면 먼저 작성한 element가 먼저 동작한다.
     */
    private NavigationNode findNodeByName(NavigationNode node, String id) {
        // Search order: first the subtree of node, then node's ancestors up to but not including
        // rootGroup, then the whole tree from the root. With no active item, only the root search
        // runs. For example, when the active item sits under group g, asking for g's id matches
        // that g before any other node with the same id elsewhere.
        NavigationNode navi = null;
        if (node != null && (navi = findNode(node, id)) == null) {
            // 부모들 검색
            for (NavigationNode parent = node.getParent(); parent != rootGroup; parent = parent.getParent()) {
                if (MOMLMisc.isEqual(parent.getId(), id)) {
                    navi = parent;
                    break;
                }
            }
        }
        if (navi == null)
            navi = findNode(rootGroup, id);
        return navi;
    }

    /**
     * askedId is evaluated as an expression in the caller's context, so the stored selectedName is
     * the evaluated id. An id that matches no node is ignored and no state changes.
     */
    public final void selectItem(CallContext callContext, String askedId) {
        if (askedId == null)
            return;

        ElementLoader loader = new ElementLoader(context, callContext);
        String id = loader.evaluate(askedId);

        NavigationNode selected;
        if ((selected = findNodeByName(activeItem, id)) == null) {
            return;
        }

        selectedName = id;
        ((NavigationGroup) rootGroup).setNodeId(selectedName);

        showNode(selectedName);
    }

    /**
     * Records the node as the chosen child of its nearest group ancestor. For a group, it then
     * recurses into the child named by the group's nodeId until it reaches an item, which
     * prepareItem shows. For example, selecting group g whose nodeId is b shows item b. A group
     * with no nodeId, or whose nodeId matches nothing below it, shows nothing.
     */
    private void showNode(String id) {
        NavigationNode node;

        node = findNodeByName(activeItem, id);
        findParentGroup(node).setNodeId(node.getId());

        if (node.getType() == 0) {
            NavigationGroup g = (NavigationGroup) node;
            NavigationNode leaf = g.getNodeId() == null ? null : findNode(g, g.getNodeId());
            if (leaf != null)
                showNode(leaf.getId());
        } else {
            prepareItem((NavigationItem) node);
        }
    }

    /**
     * The node itself is not considered. Every attached node has rootGroup above it, so this finds
     * a group for any node in the tree.
     */
    private static NavigationGroup findParentGroup(NavigationNode node) {
        while (node != null && node.getParent() != null) {
            if (node.getParent().getType() == 0) {
                NavigationGroup g = (NavigationGroup) node.getParent();
                return g;
            }
            node = node.getParent();
        }

        return null;
    }

    /**
     * True when parent appears anywhere in node's parent chain, and false for node itself or for
     * null. onNodeChanged uses it to pick the backward effect when moving from an item to one of
     * its ancestors.
     */
    private static boolean isAncestor(NavigationNode node, NavigationNode parent) {
        while (node != null && node.getParent() != null) {
            if (node.getParent() == parent)
                return true;
            node = node.getParent();
        }

        return false;
    }

    private void prepareItem(NavigationItem node) {
        // Does nothing when the item is already being loaded or is already shown. Reselecting the
        // shown item abandons any item still being loaded.
        if (node == activeItem)
            pendingItem = node;
        if (pendingItem == node || node == activeItem)
            return;

        pendingItem = node;

        // On an item's first selection, its container is built from a CONTAINER element that
        // copies the item's sound, onShow and onHide attributes and is sized to the window. The
        // container is created invisible and registered on the item before the source loads. The
        // busy count raised here is lowered by NavigationLoadCallback, which calls onNodeChanged
        // only when the load succeeds.
        if (pendingItem.getContainer() == null) {
            UIElement struct = new UIElement();
            struct.setName("CONTAINER");
            struct.getAttributes().put("backgroundSound",
                    (String) pendingItem.getElement().getAttributes().get("backgroundSound"));
            struct.getAttributes().put("onShow", (String) pendingItem.getElement().getAttributes().get("onShow"));
            struct.getAttributes().put("onHide", (String) pendingItem.getElement().getAttributes().get("onHide"));
            struct.getAttributes().put("id", pendingItem.getId());

            String layoutString = getLayoutString();
            struct.getAttributes().put("layout", layoutString);
            struct.addAttr("align", "relative");
            struct.addAttr("resize", "0,0,100,100");
            // navigation 전용 컨테이너로 지정
            struct.addAttr("isNavigationContainer", "true");

            container = (MOMLUIContainer) window.createUI(window, struct);
            container.setLayoutAttrs(struct.getAttributes());
            container.updateLayoutMOMLAttribute();

            container.setChildElement(struct, null, -1);

            container.setVisibility(View.INVISIBLE);
            pendingItem.setContainer(container);

            container.loadLayout();
            ElementLoader loader = new ElementLoader(context, new CallContext(container), container.id);
            String src = pendingItem.getSrc();
            // src must not be null here. A value without the prefix gets it, so page.xml becomes
            // url:page.xml, and the path is resolved relative to the window's element.
            if (!src.startsWith("url:")) {
                src = "url:" + src;
            }

            context.getBusyCounter().increase();
            loader.load(window.uiElement.getRelativePath(), src, new NavigationLoadCallback(this));
            loader.start();
        } else {
            // The container survived from an earlier selection, so the change happens without a
            // load.
            onNodeChanged();
        }
    }

    /**
     * Runs the window's handler for the event type first, then the active item's own handler for
     * the same type. Both get the active item's id as target, or an empty string when no item is
     * active. A handler that isNotEmpty rejects is skipped.
     */
    private void runAction(String type) {
        String fullId = window.getAttrValue(type);
        String overrideAction = null;
        String fullId2 = null;

        if (activeItem != null) {
            overrideAction = activeItem.getElement().getAttrValue(type);
            fullId2 = activeItem.getId();
        }

        String targetId = fullId2 == null ? "" : fullId2;
        if (MOMLMisc.isNotEmpty(fullId))
            window.runAction(fullId, targetId);

        if (MOMLMisc.isNotEmpty(overrideAction))
            window.runAction(overrideAction, targetId);
    }

    /**
     * onStartTransition fires before the swap, so its handlers still see the outgoing item as
     * active; onFinishTransition fires after the change completes. Visibility is switched directly
     * when there is no previously shown container or the window is not on screen. Otherwise the
     * change is recorded in the action history and animated, going backward when the new item is
     * an ancestor of the old one.
     */
    final void onNodeChanged() {
        new StringBuilder("nodeChange... ").append(pendingItem).append(", ").append(activeItem);

        // Nothing to do when the pending item is already the one shown.
        if (activeItem == pendingItem)
            return;

        runAction("onStartTransition");

        final NavigationItem from = activeItem;
        final NavigationItem to = pendingItem;
        activeItem = pendingItem;
        if (activeItem != null)
            activeItem.getContainer().setPreVisibility(activeItem.getContainer(), View.VISIBLE, View.VISIBLE, View.VISIBLE);

        if (from == null || from.getContainer().getParent() == null) {
            activeItem.getContainer().setVisibility(View.VISIBLE);
            cleanupViews();
            runAction("onFinishTransition");
            return;
        }

        if (activeItem == null || activeItem.getContainer().getParent() == null) {
            from.getContainer().setVisibility(View.INVISIBLE);
            cleanupViews();
            runAction("onFinishTransition");
            return;
        }

        if (!MOMLMisc.isViewShown(window)) {
            activeItem.getContainer().setVisibility(View.VISIBLE);
            from.getContainer().setVisibility(View.INVISIBLE);
            cleanupViews();
            runAction("onFinishTransition");
            return;
        }

        context.getActionHistoryManager().addAction("NAVIGATION_SELECT", (Object) window.getFullId());
        runTransition(from, to, isAncestor(from, to));
    }

    /**
     * Selects the nearest ancestor of the active item that is an item rather than a group. When
     * there is none, for example for an item whose ancestors are all groups, it returns false and
     * changes nothing.
     */
    public final boolean navigateUp(CallContext callContext) {
        NavigationItem parent = findParentItem(activeItem);
        if (parent != null) {
            selectItem(callContext, parent.getId());
            return true;
        }

        return false;
    }

    private static NavigationItem findParentItem(NavigationNode node) {
        while (node != null && node.getParent() != null) {
            if (node.getParent().getType() == NavigationItem.ITEM_TYPE) {
                NavigationItem g = (NavigationItem) node.getParent();
                return g;
            }
            node = node.getParent();
        }

        return null;
    }

    // closes the containers of items that are neither active nor an ancestor of the active item
    private void cleanupNodeViews(NavigationNode node) {
        // When this flag is off, containers stay attached and a later reselection skips the
        // reload.
        if (!DebugFlags.releaseHiddenContainers)
            return;

        if (node == null) {
            return;
        }
        if (node.getType() == NavigationItem.ITEM_TYPE) {
            NavigationItem item = (NavigationItem) node;
            // Ancestors of the active item keep their containers, so moving back up to them needs
            // no reload. A closed item gets a fresh container on its next selection, because
            // prepareItem then sees null.
            if (item.container != null && item != activeItem && !isAncestor(activeItem, item)) {
                item.container.momlClose();
                window.removeView(item.container);
                item.container = null;
            }
        }

        for (int i = 0; i < node.getChildren().size(); i++) {
            cleanupNodeViews((NavigationNode) node.getChildren().get(i));
        }
    }

    private void cleanupViews() {
        cleanupNodeViews(rootGroup);
    }

    /**
     * Formats 0,0 followed by two of the window's layout values: entries 2 and 3 for a relative
     * layout, entries 0 and 1 otherwise. For example, relative values 10,20,320,480 give
     * 0,0,320,480.
     */
    private String getLayoutString() {
        String layoutType = window.getRealLayoutType();
        String layoutValue = null;
        if (layoutType.equals(LayoutAlgorithm.LAYOUT_TYPE_NAMES[LayoutType.RELATIVE.ordinal()]))
            layoutValue = String.format("0,0,%s,%s", window.layoutValues[2], window.layoutValues[3]);
        else
            layoutValue = String.format("0,0,%s,%s", window.layoutValues[0], window.layoutValues[1]);
        return layoutValue;

    }

    /**
     * Takes the window's selectedItem attribute, falling back to selectItem and then to the id of
     * the root's first child. Nothing is selected when all three are empty. The first child may be
     * a group, which showNode then descends.
     */
    public final void restoreSelection() {
        String selectId;
        if (!MOMLMisc.isNotEmpty(selectId = window.getAttrValue("selectedItem")))
            selectId = window.getAttrValue("selectItem");

        if (!MOMLMisc.isNotEmpty(selectId) && rootGroup.getChildren().size() > 0) {
            NavigationNode first = (NavigationNode) rootGroup.getChildren().get(0);
            selectId = first.getId();
        }

        if (MOMLMisc.isNotEmpty(selectId)) {
            CallContext callContext = new CallContext(window);
            selectItem(callContext, selectId);
        }
    }

    /**
     * Static accessors that let TransitionTask and TransitionListener reach the manager's private
     * state and steps.
     */
    public static MOMLContext getContext(NavigationWindowManager manager) {
        return manager.context;
    }

    public static void cleanupViewsOf(NavigationWindowManager manager) {
        manager.cleanupViews();
    }

    public static void runActionOf(NavigationWindowManager manager, String actionName) {
        manager.runAction(actionName);
    }

    /**
     * Going back, the effect spec is the outgoing item's transitionOutEffect, or else the window
     * default. Going forward, it is the incoming item's transitionInEffect, or else the window
     * default. The spec splits at its first colon into effect and direction, with back or forward
     * when there is no colon. For example, flip gives flip and forward, and slide:left gives slide
     * and left.
     */
    private void runTransition(NavigationItem from, NavigationItem to, boolean back) {
        String info = null;
        String first = null, last = null;
        if (back) {
            if (from != null && from.getElement() != null)
                info = (String) from.getElement().getAttributes().get("transitionOutEffect");
            if (info == null)
                info = window.getTransitionOutEffect();
            int i = info.indexOf(':');
            if (i < 0) {
                first = info;
                last = "back";
            } else {
                first = info.substring(0, i);
                last = info.substring(i + 1);
            }
        } else {
            if (to != null && to.getElement() != null)
                info = (String) to.getElement().getAttributes().get("transitionInEffect");
            if (info == null)
                info = window.getTransitionInEffect();
            int i = info.indexOf(':');
            if (i < 0) {
                first = info;
                last = "forward";
            } else {
                first = info.substring(0, i);
                last = info.substring(i + 1);
            }
        }

        // The effect none switches visibility at once. Any other effect shows a lock screen tagged
        // navigation, which TransitionListener or TransitionTask later hides. The task waits for
        // the busy counter to be idle, so any pending loads finish first.
        if (!first.equals("none")) {
            window.getMomlContext().getApplicationInfo().showTransparentLockScreen("navigation");
            TransitionTask task = new TransitionTask(this);
            context.getBusyCounter().runWhenIdle(task.prepare(first, last, from, to));
        } else {
            to.container.setVisibility(View.VISIBLE);
            from.container.setVisibility(View.INVISIBLE);
            from.getContainer().setPreVisibility(from.getContainer(), View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
            cleanupViews();
            runAction("onFinishTransition");
        }
    }
}
