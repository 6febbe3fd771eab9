/*
 * Dialog click handler that, on press, runs a device script via MOMLDevice.runScriptOf with the
 * captured script context and arguments[1].
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

import org.fenmevex.moml.framework.pub.core.ScriptContext;
import org.fenmevex.moml.framework.pub.object.MOMLDevice;

public final class DeviceDismissClickListener implements DialogInterface.OnClickListener {

    private final String[] arguments;
    private final ScriptContext scriptContext;
    private MOMLDevice device;

    public DeviceDismissClickListener(MOMLDevice device, ScriptContext scriptContext, String[] arguments) {
        super();
        this.device = device;
        this.scriptContext = scriptContext;
        this.arguments = arguments;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Which button was pressed is ignored, and only arguments[1] is read, so the array needs
        // at least two entries.
        MOMLDevice.runScriptOf(device, scriptContext, arguments[1]);
    }

}
