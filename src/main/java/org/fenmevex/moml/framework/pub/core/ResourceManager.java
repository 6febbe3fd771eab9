package org.fenmevex.moml.framework.pub.core;

import android.content.res.AssetFileDescriptor;

import java.io.InputStream;

import org.fenmevex.moml.core.framework.ResourceManager2;

/**
 * <p>
 * The resource manager provides the interface to manage all resources.
 * </p>
 * 
 */
public class ResourceManager extends ResourceManager2 {

	public ResourceManager(MOMLContext context) {
		super(context);
	}

	/**
	 * Gets the asset file descriptor of resource.
	 * @param linkedPath The path of resource.
	 * @return The asset file descriptor of resource.
	 */
	public AssetFileDescriptor getResourceAssetFileDescriptor(String linkedPath) {
		// Public names for the asset lookup in ResourceManager2.
		return this.getFDFromAssets(linkedPath);
	}

	/**
	 * Gets input stream of the resource file.
	 * @param linkedPath The path of resource.
	 * @return The InputStream of resource.
	 */
	public InputStream getResourceInputStream(String linkedPath) {
		return this.getResource(linkedPath);
	}

	public String getInternetTempDir() {
		// The temp directory comes from the resource version info, so it depends on that info
		// being set.
		return this.getResVersionInfo().getTempDir();
	}
	

}
