package org.fenmevex.moml.core.framework;

import android.content.res.AssetFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.zip.ZipFile;

/**
 * Asset files kept in the app's expansion archives (main/patch .obb zip files), looked up by their
 * path inside the zip when the APK's assets lack them. An archive added later overrides entries of
 * the earlier ones, so the patch file wins over the main file.
 */
public final class AssetFallback {

	private final HashMap<String, ZipEntryDescriptor> entries = new HashMap<String, ZipEntryDescriptor>();
	/** The open archive that holds each entry. */
	private final HashMap<String, ZipFile> zips = new HashMap<String, ZipFile>();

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
		ZipEntryDescriptor e = entries.get(path);
		if (e == null) {
			return null;
		}
		return e.openFileDescriptor();
	}

	/** Null when the entry is missing. */
	public InputStream open(String path) throws IOException {
		ZipFile zip = zips.get(path);
		if (zip == null) {
			return null;
		}
		return zip.getInputStream(zip.getEntry(path));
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
		ByteBuffer local = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN);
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

			ZipEntryDescriptor e = new ZipEntryDescriptor(file);
			e.headerOffset = localOffset;
			e.compressionMethod = method;
			e.compressedSize = compressedSize;
			e.readLocalHeader(raf, local);
			entries.put(name, e);
			zips.put(name, zip);
		}
	}
}
