/*
 * Looks up launcher activities once, on first use, and returns the label, package-file date and
 * version name by position in that list. A position at or past the list end returns "", as do a
 * missing package file and an unknown package.
 */
package org.fenmevex.moml.core.framework;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class InstalledAppInfo {
    private MOMLContext context = null;
    private PackageManager packageManager;
    private List launchers;

    private void loadActivities() {
        if(this.packageManager == null) {
            this.packageManager = context.getMomlView().getContext().getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // The list is cached and never reloaded, so apps installed or removed later do not
            // shift the indexes.
            this.launchers = this.packageManager.queryIntentActivities(mainIntent, 0);
        }
    }

    public final String getAppLabel(int index) {
        this.loadActivities();
        if ( launchers.size() > index ) {
        	ResolveInfo ri = (ResolveInfo)launchers.get(index);
            return  (ri.loadLabel(packageManager)).toString();
        }  else  return "";
    }

    public final String getAppDate(int index) {
        this.loadActivities();

        if (this.launchers.size() > index) {
            ResolveInfo ri = (ResolveInfo)launchers.get(index);                             
            ActivityInfo activityInfo = ri.activityInfo;
            
            File apkFile = new File(activityInfo.applicationInfo.sourceDir);
            if(apkFile.exists()) {
            	// Formats in the default time zone, so a file modified at 23:30 UTC can show the
            	// next day elsewhere.
            	SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd");
                return formatter.format(apkFile.lastModified());
            } else return "";
        }  else  return "";
    }

    public final String getAppVersion(int index) {
        this.loadActivities();

        if (this.launchers.size() > index) {
            ResolveInfo ri = (ResolveInfo) this.launchers.get(index);           
            ActivityInfo activityInfo = ri.activityInfo;
            try {
            	// The package name comes from the activity's application, so every launcher
            	// activity of one app gives the same version.
            	PackageInfo info = packageManager.getPackageInfo(activityInfo.applicationInfo.packageName, 0);
				return info.versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				return "";
			} 
        }  else  return "";
    }

    public InstalledAppInfo(MOMLContext c) {
    	context = c;
    }
}
