/*
 * Dialog click handler that forwards a button press to AppLauncher.openPlayStoreFor, passing the
 * launcher, call context and argument captured at construction.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.object.appLauncher.AppLauncher;

public final class AppLauncherClickListener implements DialogInterface.OnClickListener {

    private final CallContext callContext;
    private final String argument;
    private AppLauncher launcher;

    public AppLauncherClickListener(AppLauncher launcher, CallContext callContext, String argument) {
        super();
        this.launcher = launcher;
        this.callContext = callContext;
        this.argument = argument;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The pressed button index and the dialog are ignored, so the same call happens whichever
        // button this listener is attached to.
        AppLauncher.openPlayStoreFor(launcher, callContext, argument);
    }

}
