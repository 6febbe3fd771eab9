/*
 * Turns a file-chooser activity result into one URI for the chrome client's pending file-path
 * callback. A cancel after the fallback path only hides the custom view. Otherwise a camera
 * capture, a resolved content path or null is passed to the callback, and then the chooser state
 * is reset.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

import org.fenmevex.moml.framework.pub.core.MOMLActivityResultHandler;
import org.fenmevex.moml.framework.pub.object.appLauncher.Exec;

final class FileChooserResultHandler extends MOMLActivityResultHandler {
    /*package*/ FileChooserResultHandler(BrowserChromeClient browserChromeClient, Activity _parentActivity) {
        owner = browserChromeClient;
        parentActivity = _parentActivity;
    }
    final private Activity parentActivity;
    private BrowserChromeClient owner;
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This return leaves the callback and chooser state untouched.
        if(resultCode == Activity.RESULT_CANCELED && owner.lc_fallbackUsed) {
            owner.hideCustomView();
            return;
        }
        // Without a pending callback there is nobody to notify, so the result is dropped.
        if(owner.lc_filePathCallback == null)
            return;
        
        // Any result other than RESULT_OK, or a missing intent, gives null, and null is still
        // delivered below.
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        
        // An OK result with no intent means the camera wrote to the stored path, so that file is
        // used and announced to the media scanner.
        if(result == null && data == null && resultCode == Activity.RESULT_OK && owner.lc_cameraImagePath != null) {
            File imageFile = new File(owner.lc_cameraImagePath);
            if(imageFile.exists()) {
                result = Uri.fromFile(imageFile);
                parentActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
            }
        } else if(result != null && resultCode == Activity.RESULT_OK) {
            String guessedPath = Exec.getRealPathFromURI(owner.lc_webView.getMomlContext(), result);
            if(guessedPath != null && guessedPath.startsWith("/") && guessedPath.indexOf(':') < 0) {
                if(Build.VERSION.SDK_INT >= 19)
                    guessedPath = owner.lc_webView.createUriEncodeSafeFile(guessedPath);
                result = Uri.parse("file://" + guessedPath);
            } else if(guessedPath != null && guessedPath.indexOf(':') > 0) {
                result = Uri.parse(guessedPath);
            }
        }
        
        owner.lc_filePathCallback.onReceiveValue(result);
        owner.resetFileChooser();
    }
}
