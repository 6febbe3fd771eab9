/*
 * Locates the data of one zip entry inside file. The caller sets headerOffset, compressionMethod
 * and compressedSize, then calls readLocalHeader to find where the entry's bytes start. Only after
 * that can openFileDescriptor return a descriptor, and only for stored entries.
 */
package org.fenmevex.moml.core.framework;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;

public final class ZipEntryDescriptor {
    public long headerOffset;
    public int compressionMethod;
    public long compressedSize;
    /**
     * Stays -1 until a local header is read successfully; openFileDescriptor treats -1 as not
     * ready.
     */
    private long dataOffset = -1;
    private File file;

    public ZipEntryDescriptor(File f) {
        this.file = f;
    }

    public final void readLocalHeader(RandomAccessFile raf, ByteBuffer buf) {
        long filePtr = headerOffset;
        try {
            raf.seek(filePtr);
            // Fills buf's whole backing array, which must cover the 30-byte fixed header read
            // below.
            raf.readFully(buf.array());
            if (buf.getInt(0) != 0x00000004034b50) {
                throw new IOException();
            }
            // Data follows the fixed header, the file name and the extra field, with the 16-bit
            // lengths masked to unsigned: a header at 100 with name length 10 and extra length 4
            // gives 144.
            dataOffset = filePtr + 30 + (0xFFFFL & buf.getShort(0x1a)) + (0xFFFFL & buf.getShort(0x1c));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    private long getDataOffset() {
        return dataOffset;
    }

    public final boolean isStored() {
        if (compressionMethod == ZipEntry.STORED) return true;
        return false;
    }

    public final AssetFileDescriptor openFileDescriptor() {
        AssetFileDescriptor afd = null;
        // Only stored entries are handed out, since their compressedSize bytes are the entry's
        // content as is.
        if (compressionMethod == ZipEntry.STORED && getDataOffset() >= 0) {
            try {
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file,
                        ParcelFileDescriptor.MODE_READ_ONLY);
                afd = new AssetFileDescriptor(pfd, getDataOffset(), compressedSize);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        return afd;
    }

    public final File getFile() {
        return file;
    }

}
