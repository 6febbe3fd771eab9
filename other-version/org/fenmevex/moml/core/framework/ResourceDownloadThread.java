/*
 * Runs one HTTP download on its own thread and reports the outcome to an optional Handler as a
 * Message. The mode decides where the body goes: modes 0 and 1 write the version download file,
 * and modes 2, 3 and 4 write a single resource under a root folder, after a check that the target
 * stays inside that root. Every outcome is reported through sendResult, which does nothing when no
 * handler is set. fetchStream separately opens a stream for any URL, and openStream moves that
 * work off the main UI thread through StreamLoaderTask.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class ResourceDownloadThread extends Thread {
   private MOMLContext context;
   private String path = null;
   private Handler handler = null;
   /**
    * Mode that download() branches on. 0 and 1 handle the version file, 2 to 4 handle resource
    * files, and any other value saves nothing.
    */
   private int type;

   public ResourceDownloadThread(MOMLContext context) {
      this.context = context;
   }

   public ResourceDownloadThread(MOMLContext context, int mode, String url, Handler postHandler) {
      this.context = context;
      this.setParams(mode, url, postHandler);
   }

   /**
    * With the one-argument constructor, this must be called before the thread starts, or
    * download() runs with a null path.
    */
   protected final void setParams(int mode, String url, Handler postHandler) {
      this.type = mode;
      this.path = url;
      this.handler = postHandler;
   }

   @Override
   public final void run() {
      this.download();
   }

   private static void closeConnection(HttpURLConnection httpConn) {
      if(httpConn != null) {
         httpConn.disconnect();
      }

   }

   private void sendResult(Message msg) {
      if(this.handler != null) {
         this.handler.sendMessage(msg);
      }

   }

   /**
    * Resolves both paths canonically and checks that the target begins with the base plus a
    * separator. Example: root "Temp/" and relative "a/b.png" resolve under Temp and pass, while
    * "../x" resolves outside and fails. The trailing separator stops a sibling such as "Temp2"
    * from matching "Temp". An empty root is resolved as ".".
    */
   private static boolean isInsideFolder(String root, String relative) throws IOException {
      String base = new File(root.length() == 0 ? "." : root).getCanonicalPath();
      String target = new File(root + relative).getCanonicalPath();
      return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
   }

   protected final boolean download() {
      InputStream in = null;
      HttpURLConnection httpConn = null;
      int response = 0;
      // The request URL is the application's base URL joined with the relative path. That same
      // relative path is reused as the save location.
      String s_full_path = MOMLMisc.combinePath(this.context.getApplicationInfo().getBaseUrl(), this.path);
      StringBuilder logBuilder = new StringBuilder("m_i_object : ");
      logBuilder.append(this.type).append(" , Utils.B_REAL_SERVER : ").append("true");
      logBuilder = new StringBuilder("this.m_str_path : ");
      logBuilder.append(this.path);

      boolean bool;
      try {
         URL url = new URL(s_full_path);
         httpConn = (HttpURLConnection)url.openConnection();
         if(httpConn != null) {
            // Both timeouts are 10 seconds, so a stalled server raises an exception and ends in
            // the catch block.
            httpConn.setConnectTimeout(10000);
            httpConn.setReadTimeout(10000);
            response = httpConn.getResponseCode();
            if(response == 200) {
               in = httpConn.getInputStream();
            }
         }

         // The stream is only opened on status 200, so this failure message always carries a null
         // object. The method returns before any file is touched.
         if(httpConn == null || response != 200) {
            Message failMsg = Message.obtain(this.handler, 31, in);
            this.sendResult(failMsg);
            closeConnection(httpConn);
            return true;
         }

         // Types 2, 3 and 4 save a single resource file; the others save the version file.
         if(this.type != 2 && this.type != 3 && this.type != 4) {
            if(in != null) {
               // Mode 0 copies the download into the version file path only when saving succeeded.
               // Mode 1 keeps the download file alone.
               if(this.type == 0) {
                  if(FileStreamUtil.saveStream(this.context.getResFileManager().getResVersionInfo().getDownloadPath(), in)) {
                     FileStreamUtil.copyFile(this.context.getResFileManager().getResVersionInfo().getVersionFilePath(), this.context.getResFileManager().getResVersionInfo().getDownloadPath());
                  }
               } else if(this.type == 1) {
                  FileStreamUtil.saveStream(this.context.getResFileManager().getResVersionInfo().getDownloadPath(), in);
               }

               // Sent for every mode outside 2 to 4, even when nothing was saved; the message
               // object is the stream that was already read.
               Message msg = Message.obtain(this.handler, 1, in);
               this.sendResult(msg);
            }
         } else {
            // Mode 3 writes under the relative "Temp/" folder. Modes 2 and 4 write under the
            // version info's root path. The path check runs before any write.
            String saveRoot = this.type == 3 ? "Temp/" : this.context.getResFileManager().getResVersionInfo().getRootPath();
            if(!isInsideFolder(saveRoot, this.path)) {
               throw new IOException("Invalid resource path: " + this.path);
            }

            if(this.type == 3) {
               FileStreamUtil.saveStream(new StringBuilder("Temp/").append(this.path).toString(), in);
            } else {
               FileStreamUtil.saveStream(this.context.getResFileManager().getResVersionInfo().getRootPath() + this.path, in);
            }

            // Only mode 2 records the path with the version manager. Modes 3 and 4 just save the
            // file.
            if(this.type == 2) {
               this.context.getResFileManager().getResVersionManager().markDownloaded(this.path);
            }

            Message doneMsg = Message.obtain(this.handler, 33, this.path);
            this.sendResult(doneMsg);
         }

         closeConnection(httpConn);
      } catch (Exception ex) {
         logBuilder = new StringBuilder("Exception : ");
         logBuilder.append(ex);
         closeConnection(httpConn);
         Message msg1 = Message.obtain(this.handler, -1, (Object)null);
         this.sendResult(msg1);
      }

      bool = true;
      return bool;
   }

   /**
    * On the context's main UI thread, the fetch goes through callOffMainThread with a
    * StreamLoaderTask; on any other thread it runs directly.
    */
   public final InputStream openStream(String urlString) {
      return Thread.currentThread() == this.context.mainUIThread?(InputStream) MOMLMisc.callOffMainThread(new StreamLoaderTask(this, urlString)):this.fetchStream(urlString);
   }

   /**
    * Returns null for a null or empty URL or on any failure, recording an error in the context's
    * error manager instead of throwing. A timeout setting of -1 keeps the connection's default.
    */
   final InputStream fetchStream(String urlString) {
      InputStream in = null;
      if(urlString != null && urlString.length() != 0) {
         try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            HttpURLConnection httpConn = (HttpURLConnection)conn;
            int timeout = this.context.getApplicationInfo().getNetworkTimeout();
            if(timeout != -1) {
               httpConn.setConnectTimeout(timeout);
            }

            String template = this.context.getApplicationInfo().getNetworkRequestMethod();
            String query = "";
            int idx = urlString.indexOf("?");
            if(idx != -1) {
               query = urlString.substring(idx + 1);
            }

            // POST is used only when a query exists and the configured method is exactly "post".
            // The full URL, query included, is still the one connected to, and the query is also
            // written as the body.
            if(query.length() > 0 && "post".equals(template)) {
               httpConn.setRequestMethod("post".toUpperCase());
               httpConn.setDoOutput(true);
            }

            // Proxy and cookie headers must be applied before connect(), since request properties
            // cannot change once connected.
            String proxyURL = HttpRequestHelper.getProxyUrl(urlString);
            HashMap cookie = HttpRequestHelper.getCookies(urlString);
            HttpRequestHelper.setContext(this.context);
            HttpRequestHelper.applyHeaders(httpConn, proxyURL, cookie);
            conn.connect();
            if(query.length() > 0 && "post".equals(template) && query.length() > 0) {
               OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
               wr.write(query);
               wr.flush();
               wr.close();
            }

            in = conn.getInputStream();
         } catch (FileNotFoundException e) {
            // A FileNotFoundException is logged as "res.fileNotFound"; all other exceptions are
            // logged as "network" with the URL and exception text.
            MOMLErrorInfo errorInfo = new MOMLErrorInfo("res.fileNotFound", urlString);
            this.context.getErrorManager().addError(errorInfo);
         } catch (Exception e) {
            StringBuffer buffer1 = new StringBuffer(urlString);
            buffer1.append(" (");
            buffer1.append(e.toString());
            buffer1.append(")");
            MOMLErrorInfo errorInfo = new MOMLErrorInfo("network", buffer1.toString());
            this.context.getErrorManager().addError(errorInfo);
         }
      }

      return in;
   }
}
