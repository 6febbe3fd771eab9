package org.fenmevex.moml.framework.pub.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.fenmevex.moml.core.framework.LicenseChecker2;

/**
 * Looks up the license of a product package for this app. A key is read from the app manifest's
 * meta-data named after the product package and checked by LicenseChecker2 against this app's
 * package name and build date. Without a key the license is "fail".
 */
public final class LicenseManager {
	private Context context;
	private String packageName;
	private long startTime;
	private long dexTime = -1;
	private HashMap licenseInfos = new HashMap();

	/**
	 * The status of one product package: "fail", "valid" or "trial".
	 */
	public static final class LicenseInfo {
		public String type;

		LicenseInfo(String type) {
			this.type = type;
		}

		public final boolean isValid() {
			return "valid".equals(type);
		}

		public final boolean isTrial() {
			return "trial".equals(type);
		}
	}

	public LicenseManager(MOMLContext momlContext) {
		this.context = momlContext.getMomlView().getContext();
		this.packageName = context.getPackageName();
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * The result is kept per product package, so the key is checked once.
	 */
	public final synchronized LicenseInfo getLicenseInfo(String productPackage, int version) {
		LicenseInfo info = (LicenseInfo) licenseInfos.get(productPackage);
		if (info == null) {
			String status = "fail";
			String key = findKey(productPackage);
			if (key != null) {
				try {
					status = new LicenseChecker2(this, productPackage, key).getStatus();
				} catch (Exception e) {
					status = "fail";
				}
			}
			info = new LicenseInfo(status);
			licenseInfos.put(productPackage, info);
		}
		return info;
	}

	private String findKey(String productPackage) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if (metaData != null) {
				return metaData.getString(productPackage);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Time the app's code was built (the classes.dex entry of its package), or 0 when unknown.
	 */
	private synchronized long getDexTime() {
		if (dexTime < 0) {
			dexTime = 0;
			ZipFile zip = null;
			try {
				zip = new ZipFile(context.getPackageCodePath());
				ZipEntry entry = zip.getEntry("classes.dex");
				if (entry != null) {
					dexTime = entry.getTime();
				}
			} catch (Exception e) {
			} finally {
				try {
					if (zip != null) {
						zip.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return dexTime;
	}

	public static String getPackageNameOf(LicenseManager manager) {
		return manager.packageName;
	}

	public static long getStartTimeOf(LicenseManager manager) {
		return manager.startTime;
	}

	public static long getDexTimeOf(LicenseManager manager) {
		return manager.getDexTime();
	}

	/**
	 * The build date as yyyyMMdd, e.g. 20240131.
	 */
	public static int getDexDateOf(LicenseManager manager) {
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(manager.getDexTime())));
	}
}
