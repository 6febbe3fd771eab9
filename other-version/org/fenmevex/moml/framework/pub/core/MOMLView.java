package org.fenmevex.moml.framework.pub.core;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import org.fenmevex.moml.core.framework.ResourceCleaner;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * <p>MOMLView is the view to show the MOML documents. </p>
 * 
 */
public class MOMLView extends FrameLayout {
    /**
     * Does the loading, layout, lifecycle and lookup work for this view. Every public method
     * delegates to it.
     */
    private ResourceCleaner core;

    /**
     * Creates a new instance of MOMLView.
     * @param context The context
     */
    public MOMLView(Context context) {
        super(context);
        initialize(context, null);
    }

    /**
     * Creates a new instance of MOMLView with the attribute.
     * @param context The context.
     * @param attrs MOMLView attributes.
     * @param defStyle Defined style.
     */
    public MOMLView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }
    
    /**
     * Creates a new instance of MOMLView with the attribute.
     * @param context The context
     * @param attrs MOMLView attributes.
     */
    public MOMLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Failures here are only printed. If the ResourceCleaner constructor throws, core stays
        // null and later calls such as loadUrl throw NullPointerException.
        try {
            core = new ResourceCleaner(this);
            core.attach(context);
        } catch(Exception e) {
            e.printStackTrace();
        }

        String applicationInfo = null;
        String startUrl = null;
        if (attrs != null) {
            // Attributes are matched by name only, with any namespace. If a name repeats, the last
            // value wins.
            for (int i = 0, end = attrs.getAttributeCount(); i < end; i++) {
                String key = attrs.getAttributeName(i);
                if (key.equals("applicationInfo")) {
                    applicationInfo = attrs.getAttributeValue(i);
                } else if (key.equals("startUrl")) {
                    startUrl = attrs.getAttributeValue(i);
                }
            }
        }

        // When both attributes are given, the application is loaded before the start URL. Null or
        // empty values are skipped.
        if (MOMLMisc.isNotEmpty(applicationInfo)) {
            this.loadApplication(applicationInfo);
        }
        if (MOMLMisc.isNotEmpty(startUrl)) {
            this.loadUrl(startUrl);
        }

    }

    /**
     * Loads a MOML page with the URL string.
     * @param url The URL string to load.
     */
    public void loadUrl(String url) {
        // Unlike loadApplication, exceptions from core propagate to the caller.
        core.loadUrl(url);
    }

    /**
     * Loads a MOML application with the application information string.
     * @param appInfo The application information string.
     */
    public void loadApplication(String appInfo) {
        try {
            core.loadApplication(appInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the root container.
     * @return The main container.
     */
    public MOMLUIContainer getRootContainer() {
        return core.getRootContainer();
    }

    /**
     * Gets the root UI object.
     * @return The MOML UI object.
     */
    public MOMLUIObject getRoot() {
        return core.getRoot();
    }

    /**
     * Finds the UI object with the object id.
     * @param id The object id to find.
     * @return The MOML UI object.
     */
    public MOMLUIObject findUIObject(String id) {
        return core.findUIObject(id);
    }

    /**
     * Finds the base object with the object id.
     * @param id The object id to find.
     * @return The MOML object.
     */
    public MOMLObject findBaseObject(String id) {
        return core.findBaseObject(id);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Core lays out after the FrameLayout has placed its children.
        this.core.layout(changed);
    }

    @Override
    protected void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.core.onConfigurationChanged();
    }

    public boolean relayKeyEvent(int keyCode, KeyEvent event) {
    	return this.core.relayKeyEvent(keyCode, event);
    }

    public void addUIObjectHandler(String name, MOMLUIObjectHandler h) {
        core.addUIObjectHandler(name, h);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Core is detached before the framework's own detach handling runs.
        core.detach();
        super.onDetachedFromWindow();
    }

    public void userLeaveHint(boolean getIntent) {
        core.userLeaveHint(getIntent);
    }

    public void onActivate(boolean isActivated) {
        core.onActivate(isActivated);
    }

    public boolean registerUIComponent(String id, String momlProdElem, String link, Object binaryObject) {
        // Static registration on ResourceCleaner, so it is not tied to this view instance.
        return ResourceCleaner.registerUIComponent(id, momlProdElem, link, binaryObject);
    }

    public boolean unregisterUIComponent(String id) {
        return ResourceCleaner.unregisterUIComponent(id);
    }

    public boolean registerObjectComponent(String id, String momlProdElem, String krCategory, Object binaryObject) {
        return ResourceCleaner.registerObjectComponent(id, momlProdElem, krCategory, binaryObject);
    }

    public boolean unregisterObjectComponent(String id) {
        return ResourceCleaner.unregisterObjectComponent(id);
    }
}
