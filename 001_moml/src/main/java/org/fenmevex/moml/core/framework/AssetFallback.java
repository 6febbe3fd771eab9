package org.fenmevex.moml.core.framework;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Asset files kept in the app's expansion archives (main/patch .obb zip files), looked up by their
 * path inside the zip when the APK's assets lack them. An archive added later overrides entries of
 * the earlier ones, so the patch file wins over the main file.
 */
public final class AssetFallback {

	private static final class Entry {
		File archive;
		ZipFile zip;
		String name;
		int method;
		long dataOffset;
		long compressedSize;
	}

	private final HashMap<String, Entry> entries = new HashMap<String, Entry>();

	public AssetFallback(String archivePath) throws IOException {
		addArchive(archivePath);
	}

	public void addArchive(String archivePath) throws IOException {
		File file = new File(archivePath);
		ZipFile zip = new ZipFile(file);
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			readCentralDirectory(file, zip, raf);
		} finally {
			raf.close();
		}
	}

	/** Null when the entry is missing or compressed (a descriptor needs stored bytes). */
	public AssetFileDescriptor openFd(String path) {
		Entry e = entries.get(path);
		if (e == null || e.method != ZipEntry.STORED) {
			return null;
		}
		try {
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(e.archive, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, e.dataOffset, e.compressedSize);
		} catch (IOException ex) {
			return null;
		}
	}

	/** Null when the entry is missing. */
	public InputStream open(String path) throws IOException {
		Entry e = entries.get(path);
		if (e == null) {
			return null;
		}
		return e.zip.getInputStream(e.zip.getEntry(e.name));
	}

	private static int u16(byte[] b, int o) {
		return (b[o] & 0xff) | ((b[o + 1] & 0xff) << 8);
	}

	private static long u32(byte[] b, int o) {
		return (u16(b, o) | ((long) u16(b, o + 2) << 16)) & 0xffffffffL;
	}

	private void readCentralDirectory(File file, ZipFile zip, RandomAccessFile raf) throws IOException {
		// The end-of-central-directory record is within the last 22 + 65535 bytes.
		long length = raf.length();
		int tail = (int) Math.min(length, 22 + 65535);
		byte[] buf = new byte[tail];
		raf.seek(length - tail);
		raf.readFully(buf);
		int eocd = -1;
		for (int i = tail - 22; i >= 0; i--) {
			if (u32(buf, i) == 0x06054b50L) {
				eocd = i;
				break;
			}
		}
		if (eocd < 0) {
			throw new IOException("not a zip archive: " + file);
		}
		int count = u16(buf, eocd + 10);
		long cdSize = u32(buf, eocd + 12);
		long cdOffset = u32(buf, eocd + 16);

		byte[] cd = new byte[(int) cdSize];
		raf.seek(cdOffset);
		raf.readFully(cd);
		byte[] local = new byte[30];
		int p = 0;
		for (int i = 0; i < count && p + 46 <= cd.length; i++) {
			if (u32(cd, p) != 0x02014b50L) {
				break;
			}
			int method = u16(cd, p + 10);
			long compressedSize = u32(cd, p + 20);
			int nameLen = u16(cd, p + 28);
			int extraLen = u16(cd, p + 30);
			int commentLen = u16(cd, p + 32);
			long localOffset = u32(cd, p + 42);
			String name = new String(cd, p + 46, nameLen, "UTF-8");
			p += 46 + nameLen + extraLen + commentLen;

			raf.seek(localOffset);
			raf.readFully(local);
			Entry e = new Entry();
			e.archive = file;
			e.zip = zip;
			e.name = name;
			e.method = method;
			e.compressedSize = compressedSize;
			e.dataOffset = localOffset + 30 + u16(local, 26) + u16(local, 28);
			entries.put(name, e);
		}
	}
}
