/*
 * Runnable wrapper that calls save on a MOMLSaveVariable, so saving can be handed to anything that
 * runs Runnables.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLSaveVariable;

public final class SaveVariableTask implements Runnable {

    private MOMLSaveVariable variable;

    public SaveVariableTask(MOMLSaveVariable variable) {
        super();
        this.variable = variable;
    }

    @Override
    public void run() {
        variable.save();
    }

}
