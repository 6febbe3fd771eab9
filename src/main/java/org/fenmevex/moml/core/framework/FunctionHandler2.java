/*
 * Finds and runs script functions for MOML documents. getFunctions turns a dotted name into a
 * target frame and a bare function name. It then looks that name up in the function group of the
 * frame's document container. functionItemExecute runs a function item's script through a fresh
 * ScriptEvaluator. It skips the run after onDestroy or when the calling frame has no superView.
 * relativePath keeps the directory part of whatever path was last passed to setRelativePath.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class FunctionHandler2 {
	public MOMLContext momlContext;
	private String relativePath = "";

    
    private boolean destroyed;
	
    public FunctionHandler2(MOMLContext momlContext) {
        this.momlContext = momlContext;
    }
    
    public void onDestroy() {
        this.destroyed = true;
    }
    
    /**
     * Returns null whenever the target frame, its document container or its function group cannot
     * be found. Example: "function.panel.doIt" loses its 9-character prefix, splits at the last
     * dot into target id "panel" and name "doIt", and "panel" is resolved from the call context. A
     * name with no dot is looked up in the caller's own frame.
     */
    public MethodSignature getFunctions(CallContext callContext, String rawFuncName) {
        MOMLUIFrameLayout target = callContext.getParent();
        String fullname = rawFuncName;
        
        if (fullname.startsWith("function.")) {
            fullname = fullname.substring(9);
        }
        
        int pos;
        
        if ((pos = fullname.lastIndexOf(".")) != -1) {
            String targetId = fullname.substring(0, pos);
            
            fullname = fullname.substring(pos + 1);
            
            this.momlContext.getUIManager();
            target = UIFrameManager.resolveCallTarget(callContext, targetId, false);
            if (target == null) {
                return null;
            }
        } 

        MOMLUIContainer docContainer = MOMLUIElement.findDocumentContainer(target);
        if (docContainer == null) {
            return null;
        }

        ElementGroup functionGroup = docContainer.getFunctions();
        if (functionGroup == null) {
            return null;
        }
        
        return functionGroup.findElement(fullname);
    }
    
    /**
     * Prefixes the raw name with the full id of the caller's document container, for example
     * "main.doIt"; without a container the raw name comes back unchanged.
     */
    public String getFunctionContainerFullPath(CallContext callContext, String rawFuncName) {
        String fullname = rawFuncName;

        MOMLUIContainer docContainer = MOMLUIElement.findDocumentContainer(callContext.getParent());
        if (docContainer != null) {
            fullname = String.format("%s.%s", docContainer.getFullId(), rawFuncName);
        }
        
        return fullname;
    }
	
    
    /**
     * Returns an empty string without running anything once onDestroy has been called, or when the
     * calling frame is not the root and has no superView.
     */
    public final String functionItemExecute(CallContext callContext, MomlNode momlNode, String script) { // called by function item
        if (this.destroyed) {
            return "";
        }
        
        MOMLUIFrameLayout thisFrame = callContext.getParent();
        
        if ((thisFrame != null) && (!thisFrame.id.equals("root"))) {
            if (thisFrame.superView == null) {
                new StringBuilder("null: ").append(momlNode.getAttrValue("cmd"));
                
                return "";
            }
        }
        
        return this.runInTarget(callContext, momlNode, script);
    }
    

    public String getRelativePath() {
        return relativePath;
    }
        
    /**
     * Keeps only the directory part: "a/b/c.xml" becomes "a/b", a path with no '/' is kept whole,
     * and null leaves the previous value in place.
     */
    public void setRelativePath(String path) {
        if (path == null) {
            return;
        }
        
        if (!path.contains("/")) {
            relativePath = path;
        } else{
            relativePath = path.substring(0, path.lastIndexOf("/"));
        }
    }
    
    /**
     * Evaluates with the element's "target" attribute and its relative path, then clears the
     * evaluator's static script state so it does not carry into the next evaluation.
     */
    private String runInTarget(CallContext callContext, MOMLElement momlElement, String script) {
        ScriptEvaluator evaluator = new ScriptEvaluator(this.momlContext, callContext, momlElement.getAttrValue("target"));
        String result = evaluator.evaluateText(momlElement.getRelativePath(), script);
        ScriptEvaluator.clearScriptState();
        return result;
    }

}
