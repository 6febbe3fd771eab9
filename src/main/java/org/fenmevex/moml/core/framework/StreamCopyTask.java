/*
 * Runs on the AsyncTask background thread, copying the given input stream into the second
 * descriptor of pipes and then closing that descriptor, so whoever reads the other descriptor sees
 * end of data.
 */
package org.fenmevex.moml.core.framework;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

public final class StreamCopyTask extends AsyncTask<Object, Object, Object> {
    private final StreamCopier copier;
    private final ParcelFileDescriptor[] pipes;
    private final Uri uri;
    private final String name;
    private final Bundle extras;
    private final InputStream stream;

    public StreamCopyTask(StreamCopier copier, ParcelFileDescriptor[] pipes, Uri uri,
            String name, Bundle extras, InputStream stream) {
        super();

        this.copier = copier;
        this.pipes = pipes;
        this.uri = uri;
        this.name = name;
        this.extras = extras;
        this.stream = stream;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        StreamCopier.copyStream(this.pipes[1],
                this.stream);
        try {
            // Closing here signals end of data even when the copy stopped early; an IOException
            // from closing is ignored.
            this.pipes[1].close();
        } catch (IOException e1) {
            // ignore
        }
        return null;
    }

}
