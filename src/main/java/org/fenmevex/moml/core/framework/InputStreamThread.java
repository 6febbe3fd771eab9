/*
 * Loads a resource on a background thread and passes the stream to a listener on the given
 * handler's thread. start shows a "parser.requestUrl" progress lock and, when there is a listener,
 * raises the busy counter. run then loads the resource, posts an InputStreamDelivery that later
 * lowers the counter, and hides the lock. Each show in this flow has a matching hide on the same
 * key.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;

import java.io.InputStream;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.InputStreamListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class InputStreamThread extends Thread {
    MOMLContext momlContext;
    InputStreamListener listener; 
    String resourcePath;
    String tag;
    CallContext callContext;
    private Handler handler;

    
    public InputStreamThread(MOMLContext momlContext, CallContext callContext, String resURL, String tag, InputStreamListener listener, Handler handler) {
        this.setName("inputStream");
        this.momlContext = momlContext;
        this.resourcePath = resURL;
        this.listener = listener;
        this.tag = tag;
        this.callContext = callContext;
        this.handler = handler;
    }
    
    @Override
    public final synchronized void start() {
        this.momlContext.getApplicationInfo().showProgressLockScreen("parser.requestUrl");
          if (listener != null) {
              this.momlContext.getBusyCounter().increment();
          }
          
          super.start();
    }
    
    @Override
    public final void run() {
    	InputStream inputStream = null;
    	try {
    		// A failed load is printed and leaves inputStream null, and that null is still
    		// delivered, so the listener must accept a null stream.
    		inputStream = this.momlContext.getResFileManager().getResource(resourcePath);
    	}catch (Exception e) {
    		e.printStackTrace();
    	}

        deliverStream(inputStream);
        this.momlContext.getApplicationInfo().hideProgressLockScreen("parser.requestUrl");
    }
    
    private void deliverStream(InputStream inputStream) {
          // Without a listener nothing is posted and no "parser.sendInputStream" lock is shown,
          // matching start, which raised the busy counter only when a listener exists.
          if (listener == null) {
              return;
          }
          
          this.momlContext.getApplicationInfo().showProgressLockScreen("parser.sendInputStream");
          
          // Posting moves the listener call onto the handler's thread. The requestUrl lock is
          // hidden right after this returns, possibly before the delivery has run, while the
          // sendInputStream lock covers that wait.
          handler.post(new InputStreamDelivery(this, inputStream));
    }

}
