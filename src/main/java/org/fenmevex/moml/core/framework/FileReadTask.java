/*
 * Reads a named resource for a script into a string on whatever thread runs this task. It then
 * posts a FileReadCallback to the main UI handler, so the script receives the text there. The file
 * field is package-visible because the callback reads and swaps its data.
 */
package org.fenmevex.moml.core.framework;

import java.io.InputStream;

import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.object.File;

public final class FileReadTask implements Runnable {
	File file;
	private final ScriptObject script;
	private final String name;

	public FileReadTask(File fileObject, ScriptObject scriptObject, String name) {
		this.file = fileObject;
		this.script = scriptObject;
		this.name = name;
	}

	public final void run() {
		InputStream input = File.getInputStream(this.script, this.name);
		String result = File.getStringFromStream(input);

		this.script.getMomlContext()
			.mainUIHandler
			.post(new FileReadCallback(this, result, this.script));
	}
}
