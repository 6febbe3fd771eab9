/*
 * Reads and writes a child frame layout's left, top, width and height by a numeric property id, as
 * overrides of LayoutStrategy hooks. The same id numbering runs through the dirty-slot mapping,
 * the getter and the setter, so a new property needs a matching branch in all three.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * Exposes the four frame values by id: 0 is left, 1 is top, 2 is width and 3 is height.
 */
public final class BoxLayoutAlgorithm
    extends LayoutStrategy
{
    @Override
    public final int getDirtyFlagSpan() {
        return 3;
    }

    /**
     * Each id maps to the slot of the same number; unknown ids map to 0.
     */
    @Override
    protected final int mapDirtyIndex(int propID) {
        // An unrecognized id falls through and shares the slot of left (id 0) rather than raising
        // an error.
        int propIndex = 0;
        if(propID == 0) {
            propIndex = 0;
            return propIndex;
        }
        if(propID == 1) {
            propIndex = 1;
            return propIndex;
        }
        if(propID == 2) {
            propIndex = 2;
            return propIndex;
        }
        if(propID == 3) {
            propIndex = 3;
            return propIndex;
        }
        return propIndex;
    }

    @Override
    public final int getBaseDirtyFlag() {
        return 0;
    }

    /**
     * Unknown ids read as 0.
     */
    @Override
    protected final float getComputedValue
        (CallContext parentCC, MOMLUIFrameLayout child, int propID){
        // The getters take the parent CallContext, while the matching setters below take no
        // context, so it is needed only for reading.
        float propValue = 0.0F;
        if(propID == 0) {
            propValue = child.getMOMLLeft(parentCC);
            return propValue;
        }
        if(propID == 1) {
            propValue = child.getMOMLTop(parentCC);
            return propValue;
        }
        if(propID == 2) {
            propValue = child.getMOMLWidth(parentCC);
            return propValue;
        }
        if(propID == 3) {
            propValue = child.getMOMLHeight(parentCC);
            return propValue;
        }
        return propValue;
    }

    /**
     * Unknown ids are ignored.
     */
    @Override
    protected final void setComputedValue
        (MOMLUIFrameLayout child, int propID, float propValue){
        // Each branch returns after one write, so one call changes at most one frame value; for
        // example, id 2 with 120.0 sets only the width.
        if(propID == 0) {
            child.setMOMLLeft(propValue);
            return;
        }
        if(propID == 1) {
            child.setMOMLTop(propValue);
            return;
        }
        if(propID == 2) {
            child.setMOMLWidth(propValue);
            return;
        }
        if(propID == 3) {
            child.setMOMLHeight(propValue);
            return;
        }
    }
}
