/*
 * Keeps two name-keyed registries, one for windows and one for components, and builds instances
 * from them by reflection. Registering a name again overwrites that entry's fields instead of
 * adding a second entry. Registering a component also adds an object component under that name to
 * every context the context manager lists at that moment. Both create methods look up a class
 * name, instantiate it, build its chain of base names recursively, and fall back to the caller's
 * top object when a base can't be built. UI components are looked up among the window entries, not
 * the component entries.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.object.MOMLObjectComponent;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponent;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponentWindow;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Ui component manager class within MOML framework.<br>
 * Manages all UI components that are associated with the MOML context.
 */
public final class ComponentManager
{
    /**
     * Source of the Android Context handed to every initBase call, whichever context the caller
     * works with.
     */
    private MOMLContext momlContext;

    /**
     * Window entries, read by createWindow, createUIComponent and getEntryNames; names are unique
     * because registration reuses a match.
     */
    private ArrayList windowEntries;
    /**
     * Component entries, read only by createComponent.
     */
    private ArrayList componentEntries;

    public ComponentManager(MOMLContext momlContext)
    {
        this.momlContext = momlContext;

        windowEntries     = new ArrayList();
        componentEntries  = new ArrayList();
    }

/* private APIs */
    private ComponentEntry findWindowEntry(String name)
    {
        return findEntry(windowEntries, name);
    }

    private ComponentEntry findComponentEntry(String name)
    {
        return findEntry(componentEntries, name);
    }

    /**
     * Linear scan in registration order; returns the first entry whose name matches under
     * MOMLMisc.isSameString, or null when none does.
     */
    private static ComponentEntry findEntry(ArrayList entries, String name)
    {
        Iterator itr = entries.iterator();

        while (itr.hasNext())
        {
            ComponentEntry entry = (ComponentEntry) itr.next();

            if (MOMLMisc.isSameString(entry.name, name))
            {
                return entry;
            }
        }

        return null;
    }

/* public APIs */
    /**
     * Registers a user-defined UI window.
     *  @param className    Window implementation class name
     *  @param name         Window name
     *  @param baseName     Base component name
     *  @param data         Additional window data
     */
    public final boolean registerWindow(String className, String name, String baseName, Object data)
    {
        // Reusing a found entry keeps one entry per name; a later registration replaces its class,
        // base and data but keeps its list position.
        ComponentEntry entry = findWindowEntry(name);

        if (entry == null)
        {
            entry = new ComponentEntry();
            windowEntries.add(entry);
        }

        entry.name = name;
        entry.baseName = baseName;
        entry.className = className;
        entry.data = data;

        return true;
    }

    /**
     * Registers a user-defined UI component.
     *
     *  @param className    Component implementation class name
     *  @param name         Component name
     *  @param baseName     Base component name
     *  @param data         Additional component data
     */
    public final boolean registerComponent(String className, String name, String baseName, Object data)
    {
        ComponentEntry entry = findComponentEntry(name);

        if (entry == null)
        {
            entry = new ComponentEntry();
            componentEntries.add(entry);
        }

        entry.name = name;
        entry.baseName = baseName;
        entry.className = className;
        entry.data = data;

        // Done after the entry is stored. Contexts created later don't get this object component
        // from here.
        registerObjectComponent(name);

        return true;
    }

    /**
     * Creates a component UI window.
     *  @param name         Component name
     *  @param context      MOML context
     *  @param momlView     MOML UI View
     *  @param element      Element
     */
    public final MOMLUIFrameLayout createWindow(String name, MOMLContext context, MOMLUIFrameLayout momlView, MOMLElement element)
    {
        // Only checks that the name is registered; the entry's class name, base name and data are
        // not used, and element must really be an ElementBuilder or the cast throws
        // ClassCastException.
        MOMLUIComponentWindow instance = null;

        ComponentEntry entry = findWindowEntry(name);

        if (entry == null)
        {
            return null;
        }

        instance = new MOMLUIComponentWindow(context, momlView, (ElementBuilder) element);

        return instance;
    }

    /**
     * A null name adds nothing; otherwise each listed context gets its own new MOMLObjectComponent
     * stored under the name.
     */
    private static void registerObjectComponent(String name)
    {
        if (name == null)
        {
            return;
        }

        MOMLContextManager contextManager = MOMLContextManager.getInstance();
        ArrayList list = contextManager.getMomlContextList();

        Iterator itrContext = list.iterator();
        while (itrContext.hasNext())
        {
            MOMLContext context = (MOMLContext) itrContext.next();

            MOMLObjectComponent objectComponent = new MOMLObjectComponent(context, name);
            context.getObjectManager().addObject(name, objectComponent);
        }
    }

    /**
     * Creates UI component
     *  @param name                 Component name
     *  @param top                  Top component
     *  @param root                 Root object
     */
    public final MOMLUIComponent createUIComponent(String name, MOMLUIComponent top, MOMLUIObject root)
    {
        MOMLUIComponent instance = null;
        MOMLUIComponent base = null;

        Object data = null;

        try
        {
            // "WINDOW" is reserved: the top component itself is initialized, with a null base and
            // null data.
            if (name.equals("WINDOW"))
            {
                instance = top;
            }
            else
            {
                ComponentEntry entry = findWindowEntry(name);

                if (entry == null)
                {
                    return null;
                }

                Class cls = Class.forName(entry.className);
                data = entry.data;

                if (cls == null)
                {
                    return null;
                }

                instance = (MOMLUIComponent) cls.newInstance();

                if (entry.baseName != null)
                {
                    // Builds the base chain first. Example: A has base B, B has no base; B is
                    // built on top, then A is initialized on B. If B isn't registered, the call
                    // returns null and A falls back to top. Base names must not lead back to a
                    // name already in the chain, since each step recurses.
                    base = createUIComponent(entry.baseName, top, root);
                }

                if (base == null)
                {
                    base = top;
                }
            }

            instance.initBase(momlContext.getMomlView().getContext(), base, data, root);
        }
        catch (ClassNotFoundException cnfe)
        {
            // Each reflection failure is printed and the method returns null, because instance is
            // only assigned after newInstance succeeds.
            cnfe.printStackTrace();
        }
        catch (InstantiationException ie)
        {
            ie.printStackTrace();
        }
        catch (IllegalAccessException iae)
        {
            iae.printStackTrace();
        }

        return instance;
    }

    /**
     * Creates component.
     *  @param name                     Component name
     *  @param top                      TopComponent
     *  @param root                     Root object
     */
    public final MOMLComponent createComponent(String name, MOMLComponent top, MOMLObject root)
    {
        MOMLComponent instance = null;
        MOMLComponent base = null;

        Object data = null;

        try
        {
            // "baseObject" is reserved here the same way "WINDOW" is for UI components: top is
            // initialized with a null base and null data.
            if (name.equals("baseObject"))
            {
                instance = top;
            }
            else
            {
                ComponentEntry entry = findComponentEntry(name);

                if (entry == null)
                {
                    return null;
                }

                Class cls = Class.forName(entry.className);
                data = entry.data;

                if (cls == null)
                {
                    return null;
                }

                instance = (MOMLComponent) cls.newInstance();

                if (entry.baseName != null)
                {
                    // Same recursion and fallback to top as in createUIComponent, but over
                    // component entries.
                    base = createComponent(entry.baseName, top, root);
                }

                if (base == null)
                {
                    base = top;
                }
            }

            instance.initBase(momlContext.getMomlView().getContext(), base, data, root);
        }
        catch (ClassNotFoundException cnfe)
        {
            cnfe.printStackTrace();
        }
        catch (InstantiationException ie)
        {
            ie.printStackTrace();
        }
        catch (IllegalAccessException iae)
        {
            iae.printStackTrace();
        }

        return instance;
    }

    /**
     * Returns an array of component names.
     */
    public final String[] getEntryNames()
    {
        // Lists window entry names only, in registration order; registered component names are not
        // included.
        int numComponents = windowEntries.size();
        String[] names = new String[numComponents];

        for (int e = 0; e < numComponents; e++)
        {
            ComponentEntry entry = (ComponentEntry) windowEntries.get(e);
            names[e] = entry.name;
        }

        return names;
    }
}
