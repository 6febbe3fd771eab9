/*
 * Copies an input stream into the file descriptor of a ParcelFileDescriptor and closes both
 * streams afterwards.
 */
package org.fenmevex.moml.core.framework;

import android.os.ParcelFileDescriptor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamCopier {

    public StreamCopier() {
    }

    public static void copyStream(ParcelFileDescriptor pd, InputStream stream) {
        byte[] buf = new byte[8192];
        int len;
        FileOutputStream output = new FileOutputStream(pd.getFileDescriptor());

        try {
            // read returns -1 at end of stream; each chunk of up to 8192 bytes is written as soon
            // as it is read.
            while ((len = stream.read(buf)) >= 0) {
                output.write(buf, 0, len);
            }
        } catch (IOException e) {
            try {
                // closeWithError lets the reading side of the descriptor see the failure message
                // instead of a plain end of data.
                pd.closeWithError(e.toString());
            } catch (IOException e2) {
                // ignore
            }
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                // ignore
            }
            try {
                output.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

}
