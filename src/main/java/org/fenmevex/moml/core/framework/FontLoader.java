/*
 * Resolves a font name or path to a Typeface: built-in faces first, then a cache shared by all
 * instances, then an asset or file loaded from the given path, and last Typeface.create with the
 * name as a family. Loaded fonts are cached by path alone, so a later call for the same path
 * returns the cached face whatever style it asks for.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Typeface;
import android.os.StrictMode;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class FontLoader {
    private MOMLContext context;
    
    private static HashMap typefaceCache = new HashMap();
    
    public FontLoader(MOMLContext context) {
    	this.context = context;
    }

    public final Typeface getTypeface(String file, int style) {
    	Typeface tf;
    	// 사용자 폰트 지정에서 훼이스명이 없으면 namedStyle과 동일한 typeface를 가져온다.  
    	if (file.equals("default")) {
    		tf = Typeface.defaultFromStyle(style);
    		return tf;
    	}

    	// The three generic family names map to built-in faces only for the normal style; other
    	// styles fall through to the cache and Typeface.create.
    	if (style == Typeface.NORMAL) {
	    	if (file.equals("serif")) {
		   		return Typeface.SERIF;
	    	}
	    	if (file.equals("sans-serif")) {
	   			return Typeface.SANS_SERIF;
	    	}
	    	if (file.equals("monospace")) {
	    		return Typeface.MONOSPACE;
	    	}
    	}
    	
		tf = (Typeface)typefaceCache.get(file);
		if (tf != null) {
			return tf;
		}
    	
    	if (tf == null && file.indexOf("/") >= 0) {
    		if (MOMLMisc.matchesScheme(ResourceLocation.EMBED, file)) {
    			// load custom font from application resources
    			String assetPath = file.substring(7);
	    		try {
	    			tf = Typeface.createFromAsset(context.getMomlView().getContext().getAssets(), assetPath);
	    		} catch(Exception e) {
	    			// do nothing. exception is thrown. assetmanager cannot find custom font resource.
	    		}
    		} else {
    			// load custom font from filesystem
    			boolean prev = context.getErrorManager().setSuppressed(true);
    			// Disk access is permitted on this thread while the font file is found and read,
    			// and the previous policy and error suppression are put back afterwards.
    			StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
    			StrictMode.ThreadPolicy tempPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	        StrictMode.setThreadPolicy(tempPolicy);
    			InputStream in = context.getResFileManager().getResource(file);
                if (in != null) {
                	// The stream only locates the file; it is closed at once and the font is read
                	// from the path its NamedSource reports.
                	try { in.close(); } catch (IOException e) { };
                	if (in instanceof NamedSource) {
                		String path = ((NamedSource) in).getName();
                		try {
                			tf = Typeface.createFromFile(path);
                		} catch(Exception e) {
                			// the font file could not be loaded
                			e.printStackTrace();
                		}
                	}
                }
 	    		StrictMode.setThreadPolicy(policy);
    			context.getErrorManager().setSuppressed(prev);
    		}
    	}

    	// A face made by Typeface.create is not cached, so it is built again on every such call.
    	if (tf == null) {
    		return Typeface.create(file, style);
    	}
    	
    	typefaceCache.put(file, tf);
    	
    	return tf;
    }
}
