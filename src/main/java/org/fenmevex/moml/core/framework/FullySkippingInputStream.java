/*
 * Wraps a stream so that skip repeats the underlying skip until the count is reached or a call
 * skips nothing, returning the total; 40 then 60 skipped for a request of 100 returns 100.
 */
package org.fenmevex.moml.core.framework;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FullySkippingInputStream extends FilterInputStream {
    public FullySkippingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long totalBytesSkipped = 0L;
        while (totalBytesSkipped < byteCount) {
            long bytesSkipped = in.skip(byteCount - totalBytesSkipped);
            if (bytesSkipped == 0L)  {
                break;  // if we skipped nothing, we probably hit EOF
            }
            totalBytesSkipped += bytesSkipped;
        }
        return totalBytesSkipped;
    }
}
