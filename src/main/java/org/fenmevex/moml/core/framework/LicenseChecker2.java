/*
 * Works out a license status string from a key once and caches it. The key is decoded by
 * MOMLScriptManager.parseKey and split on "$$". A five-field or a seven-field layout is accepted
 * when the app id matches and the manager's package name appears in a comma-separated field. The
 * result is "valid", "trial" or "fail".
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.LicenseManager;
import org.fenmevex.moml.framework.pub.core.MOMLScriptManager;

public final class LicenseChecker2 {
	private LicenseManager manager;
	private boolean checked;
	private String status;
	private String appId;
	private String key;

	public LicenseChecker2(LicenseManager manager, String appID, String key) {
		this.manager = manager;
		this.checked = false;
		this.status = "fail";
		this.appId = appID;
		this.key = key;
	}

	/**
	 * Needs an exact match of one whole entry; e.g., "a.b,c.d" contains "c.d" but not "c".
	 */
	private static boolean containsItem(String value, String packageName) {
		String[] pkgs = value.split(",");
		for (int i = 0; i < pkgs.length; i++) {
			if (packageName.equals(pkgs[i]))
				return true;
		}
		return false;
	}

	/**
	 * Computed on the first call only; later calls return the cached status. In the five-field
	 * layout, field 3 above getDexDateOf gives "valid". Otherwise field 4 is a number of days
	 * added to getDexTimeOf, and a start time before that end gives "trial". A non-numeric field
	 * throws after checked is already set, so later calls return "fail".
	 */
	public final String getStatus() {
		if (checked == false) {
			checked = true;
			status = "fail";

			String[] value = new MOMLScriptManager().parseKey(key).split("\\$\\$");

			if (value.length == 5
					&& appId.equals(value[1]) /* app id match */

					&& containsItem(value[2], LicenseManager.getPackageNameOf(manager))) {
				if (Integer.parseInt(value[3]) > LicenseManager
						.getDexDateOf(manager))
					status = "valid";
				else {
					// Converts days to milliseconds in long arithmetic; e.g., 30 days adds 30 *
					// 86,400,000 = 2,592,000,000 ms, which would not fit in an int.
					long dateIncludedTo = (long) Integer.parseInt(value[4]);
					if (LicenseManager.getStartTimeOf(manager) < LicenseManager
							.getDexTimeOf(manager) + (dateIncludedTo) * 24L
							* 60L * 60L * 1000L)
						status = "trial";
				}
			}

			// Seven-field layout: field 0 must be "1" and field 4 must be "1" or "3". The app id,
			// packages, date and days sit one place further right than in the five-field layout.
			// Both checks run, but only one can match, because the field counts differ.
			if ((value).length == 7
					&& value[0].equals("1")

					&& appId.equals(value[2]) /* app id match */

					&& (value[4].equals("1") || value[4].equals("3"))

					&& containsItem(value[3], LicenseManager.getPackageNameOf(manager))) {
				if (Integer.parseInt(value[5]) > LicenseManager
						.getDexDateOf(manager))
					status = "valid";
				else {
					long dateIncludedTo = (long) Integer.parseInt(value[6]);
					if (LicenseManager.getStartTimeOf(manager) < LicenseManager
							.getDexTimeOf(manager) + (dateIncludedTo) * 24L
							* 60L * 60L * 1000L)
						status = "trial";
				}
			}
		}
		return status;
	}
}
