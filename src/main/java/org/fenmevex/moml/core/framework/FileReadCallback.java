/*
 * Runs a script with text read from a file. The file's data is swapped to the read content only
 * for the script call and put back afterwards. Null content becomes the empty string, so the
 * script always gets one non-null parameter.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.object.File;

final class FileReadCallback implements Runnable {
	private FileReadTask task;
	private final String content;
	private final ScriptObject script;

	FileReadCallback(FileReadTask task, String content, ScriptObject script) {
		this.task = task;
		this.content = content;
		this.script = script;
	}

	/**
	 * Keep the prior data so the file object looks unchanged to other code once the script
	 * returns.
	 */
	public final void run() {
		String temp = File.getData(this.task.file);
		File.setData(this.task.file, this.content);
		if (File.getData(this.task.file) == null) {
			File.setData(this.task.file, "");
		}
		this.script.setParameters(new String[] { File
			.getData(this.task.file) });
		this.script.runScript();
		File.setData(this.task.file, temp);
	}
}
