/*
 * Supplies document text as a ResultProvider result. provide() calls readSource(), which returns
 * the source unchanged when it starts with "<?". Otherwise it resolves the source against basePath
 * and reads it through the ScriptEvaluator's openResource.
 */
package org.fenmevex.moml.core.framework;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.fenmevex.moml.framework.util.MOMLMisc;

final class ContentLoader implements ResultProvider {
	private ScriptEvaluator assets;
	private final String source;
	private final String basePath;
	
	ContentLoader(ScriptEvaluator assets, String source, String basePath) {
		this.assets = assets;
		this.source = source;
		this.basePath = basePath;
	}
	
	private String readSource() {
		InputStream in = null;
		
		try {
			if (source.startsWith("<?")) 
				return source;
			else {
				// Everything after the first "url:" is the location, so "url:page.xml" gives
				// "page.xml"; without the marker the whole source is used.
				int pos = source.indexOf("url:");
				String url = (pos == -1) ? source : source.substring(pos+4);
				in = assets.openResource(MOMLMisc.resolveUrl(basePath, url));
	        }
		
	        if ( in != null ) {
	            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	            StringBuilder builder = new StringBuilder();
	            String line;
	            
	            // readLine strips line terminators, so the lines are joined with no separator.
	            while((line = reader.readLine()) != null)
	            	builder.append(line);
	            
	            return builder.toString();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Reached when the stream is null or reading fails, so callers get an empty string rather
		// than null.
		return "";
	}
	
	@Override
	public final Object provide() {
		return readSource();
	}

}
