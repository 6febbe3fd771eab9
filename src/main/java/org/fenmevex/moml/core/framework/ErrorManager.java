/*
 * Queues an error and shows it in a dialog half a second later on the handler's thread. addError
 * drops an error whose code is suppressed and one that arrives while the list is non-empty, so it
 * queues only into an empty list. The list is emptied by the dialog's OK button, or by the dialog
 * runnable when showing fails. A missing description is filled from the ErrorMessages table before
 * the error is queued.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class ErrorManager {
    
    /**
     * Used both as the dialog title and as the tag for debug logging.
     */
    String title = "MOMLError";
    /**
     * Package-visible so ErrorDialogRunnable and ErrorDialogClickListener can read and clear it.
     */
    ArrayList errors = null;
    MOMLContext momlContext = null;
    
    private boolean suppressed;
    private String[] suppressFilter;
    private Handler handler;
    private Runnable showErrorRunnable;
    
    public ErrorManager(MOMLContext momlContext) {
        this.showErrorRunnable = new ErrorDialogRunnable(this);
        this.errors = new ArrayList();
        // new Handler() binds to the looper of the constructing thread, so the dialog is shown on
        // that thread, and the constructor must run on a thread that has a looper.
        this.handler = new Handler();
        this.momlContext = momlContext;
    }
    
    /**
     * The global flag wins. Otherwise the filter is read from the application info: '|'-separated codes,
     * where "all" matches every code.
     */
    private boolean isSuppressed(String errorCode) { 
        if (this.suppressed) {
            return true;
        }
        
        // Read on every check, so application.suppressErrorFilter takes effect at run time.
        String value = this.momlContext.getApplicationInfo().getSuppressErrorFilter();
        // Example: a filter of "network|xml.parse" suppresses exactly those two codes, and an
        // "all" entry anywhere suppresses every code.
        this.suppressFilter = value.split("\\|");

        for (int i = 0; i < this.suppressFilter.length; i++) {
            if (this.suppressFilter[i].equals("all")) {
                return true;
            }
            if (this.suppressFilter[i].equals(errorCode)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns the previous global flag, which a caller can pass back later to restore the earlier
     * state.
     */
    public final boolean setSuppressed(boolean suppressed) {
        boolean prev = this.suppressed;
        this.suppressed = suppressed;
        return prev;
    }
    
    /**
     * Returns 1 when the error was queued. Returns 0 when it was suppressed, or dropped because an
     * earlier error is still pending.
     */
    public final int addError(MomlError momlError) {
        if (isSuppressed(momlError.getErrorKey())) {
            return 0;
        }
        
        if (this.errors.size() > 0) {
            return 0;
        }
        
        if (!MOMLMisc.isNotEmpty(momlError.getErrorValue())) {
            momlError.setErrorValue(translateErrorCode(momlError.getErrorKey()));
        }

        this.errors.add(momlError);
        
        // The same runnable object is posted each time and reads errors.get(0) only when it runs,
        // so it shows whichever error is first at that moment.
        this.handler.postDelayed(this.showErrorRunnable, 500);
        
        MomlLog.logDebug(this.title, "setError: errorCode:" + momlError.getErrorKey() +  
                          ", errorDesc:" +  momlError.getErrorValue() +  ", errorDetail:" +  momlError.getErrorMessage() +
                          " , size: " + this.errors.size());
        return 1;
    }
    
    public final int addDeprecated(String oldAPI, String newAPI) {
        String message = "\"" + oldAPI + "\" is deprecated, use \"" + newAPI + "\"."; 
        return addError(new MomlError("deprecated", null, message));
    }

    
    /**
     * Falls back to the code itself when the table has no entry, so an unlisted code such as "foo"
     * is shown as "foo".
     */
    private static String translateErrorCode(String errorCode) {
        String translated = (String)ErrorMessages.getInstance().get(errorCode);
        if (translated == null) {
            translated = errorCode;
        }
        return translated;
    }

}
