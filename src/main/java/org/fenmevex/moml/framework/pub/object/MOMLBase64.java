/*
 * Script-facing base64 object that encodes and decodes strings, reads a file as base64 text and
 * writes decoded base64 into a file. getObjectApiInfo builds a static table that maps script
 * method names to Java methods with argument counts and versions. encode and decode keep their
 * last result in public fields. read gets its stream from the File helper, and write converts a
 * storage path to an absolute one before creating the directories and the file.
 */
package org.fenmevex.moml.framework.pub.object;

import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLBase64 extends BaseObject {
	public final static String TAG = "MOMLBase64";
	public final static String CLASS_NAME = MOMLBase64.class.getName();
	@Override
	public String getDefaultName() {
		return "base64";
	}

	public String base64EncodeStr = null;
	public String base64DecodeStr = null;

	public static ObjectApiInfo objApiInfo;

	/**
	 * The table is built on the first call and then shared by all instances.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("base64", "1.1.0",
					"1.1.0", "", MOMLBase64.class.getSuperclass());
			objApiInfo.registerMethod("encode", "encode", 1, "1.1.0", "1.1.0",
					"");
			objApiInfo.registerMethod("decode", "decode", 1, "1.1.0", "1.1.0",
					"");
			objApiInfo.registerMethod("read", null, 1, "1.1.7", "1.1.7", "");
			objApiInfo.registerMethod("write", null, 2, "1.1.7", "1.1.7", "");
		}
		return objApiInfo;
	}

	public MOMLBase64(MOMLContext context) {
		super(context);
	}

	public String encode(String oriStr) {
		// getBytes uses the platform charset, and DEFAULT adds line breaks, so "hi" encodes to
		// "aGk=" followed by a newline.
		base64EncodeStr = Base64.encodeToString(oriStr.getBytes(),
				Base64.DEFAULT);
		return base64EncodeStr;
	}
	public String decode(String oriStr) {
		// The decoded bytes are turned back into text with the platform charset.
		base64DecodeStr = new String(Base64.decode(oriStr, Base64.DEFAULT));
		return base64DecodeStr;
	}

	/**
	 * Reads in 1024-byte chunks, so 2500 bytes arrive as 1024, 1024 and 452. Any exception,
	 * including a null stream, is printed, and whatever bytes were gathered before it are encoded.
	 */
	public static String getBase64StringFromStream(InputStream input) {
		ByteArrayBuffer baf = new ByteArrayBuffer(0);
		byte[] bytes = new byte[1024];
		try {
			
			int ch;

			while (-1 != (ch = input.read(bytes))) {
				baf.append(bytes, 0, ch);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return Base64.encodeToString(baf.toByteArray(), Base64.DEFAULT);
	}

	public String read(CallContext callContext, String filename) {
		InputStream inputStream = File.getInputStream(callContext, filename);
		try {
			return getBase64StringFromStream(inputStream);
		} finally {
			// The stream is closed only after encoding finishes, and a null stream is skipped.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean write(String destPath, String base64String) {
		boolean bIsWriteSuc = false;

		destPath = getMomlContext().getResFileManager()
				.convertStoragePathToAbolutePath(destPath);

		FileUtils.createParentDirs(destPath);

		java.io.File destFile = new java.io.File(destPath);

		// A creation failure is only printed; canWrite below decides whether any write happens.
		if (!destFile.exists()) {
			try {
				destFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		FileOutputStream fos = null;
		try {
			// The flag turns true only after write, flush and close all succeed. Malformed base64
			// throws in decode and leaves it false.
			if (destFile.canWrite()) {
				fos = new FileOutputStream(destFile);
				byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
				fos.write(bytes);
				fos.flush();
				fos.close();
				bIsWriteSuc = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bIsWriteSuc;
	}

}
