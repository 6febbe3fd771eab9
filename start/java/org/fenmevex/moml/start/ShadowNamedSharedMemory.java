package org.fenmevex.moml.start;

import android.os.SharedMemory;
import android.system.ErrnoException;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSharedMemory;

/**
 * The image cache names its memory files after the image address ("a/b.png_40x40"); Robolectric
 * turns that name into a temp-file prefix, which may not hold '/'. Android takes any name.
 */
@Implements(value = SharedMemory.class, minSdk = 27)
public class ShadowNamedSharedMemory extends ShadowSharedMemory {
	@Implementation
	protected static FileDescriptor nCreate(String name, int size) throws ErrnoException {
		return ShadowSharedMemory.nCreate(name.replace('/', '_'), size);
	}
}
