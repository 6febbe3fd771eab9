/*
 * Serves files from the app's assets through a content provider. Only openAssetFile does any work;
 * query and getType return null, insert returns null, and delete and update return zero. The URI
 * path, minus one leading slash, names the asset. Its stream is handed to a background task that
 * copies it into a pipe, and the read end of that pipe is what the caller receives.
 */
package org.fenmevex.moml.webkit.pub.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.fenmevex.moml.core.framework.StreamCopyTask;
import org.fenmevex.moml.core.framework.StreamCopier;

public class AssetFileContentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Example: a URI whose path is "/www/index.html" opens the asset "www/index.html".
        AssetManager assetManager = getContext().getAssets();

        //get filename
        String filename = uri.getPath();

        //if filename is null
        if(filename == null)
            throw new FileNotFoundException();

        //remove '/' from filename
        if(filename.startsWith("/"))
            filename = filename.substring(1);

        AssetFileDescriptor afd = null;
        try {
            //open pipe to send the data
            InputStream is = null;
            is = assetManager.open(filename);
            // Offset 0 and length -1 describe a descriptor of unknown length, so the reader reads
            // from the pipe until the writer side closes it.
            afd = new AssetFileDescriptor(
                    openPipeHelper(uri, null, null, is, new StreamCopier()), 0, -1);
        } catch (IOException e) {
            // Failures to open the asset surface as FileNotFoundException, which is the only
            // checked exception this method declares.
            throw new FileNotFoundException(e.getMessage());
        }
        // If the asset cannot be opened, a FileNotFoundException is thrown.
        return afd;
    }
	
	public ParcelFileDescriptor openPipeHelper(final Uri uri, final String mimeType,  
	        final Bundle opts, final InputStream is, final StreamCopier func)
	  throws FileNotFoundException{  
	    try{  
	      // createPipe returns two descriptors: index 0 is the read end, which is returned to the
	      // caller, and the whole pair goes to the copy task.
	      final ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();  
	      AsyncTask<Object, Object, Object> task = new StreamCopyTask(func, fds, uri, mimeType, opts, is);  
	      // execute runs the copy on a background thread, so this returns at once and the reader
	      // may block until data arrives.
	      task.execute((Object[])null);  
	      return fds[0];  
	    }  
	    catch(IOException e){  
	      // The IOException's own message is dropped, so callers only see this fixed text.
	      throw new FileNotFoundException("failure making pipe");  
	    }
	}
}
