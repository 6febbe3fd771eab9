package org.fenmevex.moml.framework.pub.core;

import java.io.InputStream;

/**
 * Receives a stream loaded by InputStreamThread, on the handler's thread. in is null when the
 * resource could not be opened; target is the tag given to the thread.
 */
public interface InputStreamListener {
	void onInputStream(CallContext context, String url, String target, InputStream in);
}
