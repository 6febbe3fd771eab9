/*
 * Activity-result callback that routes a returned result to an Exec, supplying the launcher's MOML
 * context and the launcher along with the request code, result code and data intent.
 */
package org.fenmevex.moml.core.framework;

import android.content.Intent;

import org.fenmevex.moml.framework.pub.core.MOMLActivityResultHandler;
import org.fenmevex.moml.framework.pub.object.appLauncher.AppLauncher;
import org.fenmevex.moml.framework.pub.object.appLauncher.Exec;

public final class AppLauncherResultHandler extends MOMLActivityResultHandler {

    private AppLauncher launcher;
    private final Exec exec;

    public AppLauncherResultHandler(AppLauncher launcher, Exec exec) {
        super();
        this.launcher = launcher;
        this.exec = exec;
    }

    @Override
    public void onActivityResult(int settingCode, int resultCode, Intent data) {
        // With no Exec the result is dropped without any call or log.
        if (exec != null) {
            exec.onActivityResult(launcher.getMomlContext(), launcher, settingCode, resultCode, data);
        }
    }

}
