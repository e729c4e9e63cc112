/*
 * Keeps the shared plugin list in IpApplication in step with package add, replace and remove
 * broadcasts. When a package whose name matches a fixed set is added or replaced, the receiver
 * reads its label and version through the shared PackageManager and appends a new PluginBean. On
 * replace it first drops the first entry with that package name. On remove it drops the first
 * matching entry, whatever the package.
 */
package com.ixlavik.intelligenceportal.utils.plug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.model.city.plug.PluginBean;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)||intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
			String pkgName = intent.getDataString();
			// The data string has the form "package:<name>", so everything after the first colon
			// is the name; "package:com.ixlavik.bodybuilding" gives "com.ixlavik.bodybuilding".
			String packname = pkgName.substring(pkgName.indexOf(":") + 1,pkgName.length());
			if("".equals(packname) || "com.ixlavik.intelligenceportal.video".equals(packname)
					|| PluginManager2.sitemonitorPackage.equals(packname) 
					|| "com.ixlavik.bodybuilding".equals(packname) 
					|| "".equals(packname)
					|| "".equals(packname)
					|| "com.gfound.oyplatform.app".equals(packname)
					|| "".equals(packname)){
				try {
					// If the package cannot be found this throws, the catch below prints it, and
					// no bean is added.
					PackageInfo packageInfo = IpApplication.pm.getPackageInfo(packname, PackageManager.GET_PERMISSIONS);
					String label = IpApplication.pm.getApplicationLabel(packageInfo.applicationInfo).toString();
					int version = packageInfo.versionCode;
					String versionName = packageInfo.versionName;
					PluginBean p = new PluginBean();
					p.setVersionName(versionName);
					p.setLabel(label);
					p.setPakageName(packname);
					p.setVersion(version);
					// Only a replace removes the old entry first; a plain add appends, so two add
					// broadcasts for one package leave two entries.
					if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)){
						int size = IpApplication.plugins.size();
						for (int i = 0; i < size; i++) {
							if(IpApplication.plugins.get(i).getPakageName().equals(packname)){
								IpApplication.plugins.remove(i);
								// Stopping at the first match matters because remove shifts later
								// items while size stays stale.
								break;
							}
						}
					}
					IpApplication.plugins.add(p);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		} else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
			String pkgName1 = intent.getDataString();
			String packname1 = pkgName1.substring(pkgName1.indexOf(":") + 1,pkgName1.length());
			// Removal is checked for every package, not just the listed ones; an unknown name
			// simply matches nothing.
			int size = IpApplication.plugins.size();
			for (int i = 0; i < size; i++) {
				if(IpApplication.plugins.get(i).getPakageName().equals(packname1)){
					IpApplication.plugins.remove(i);
					break;
				}
			}
		}
	}
}
