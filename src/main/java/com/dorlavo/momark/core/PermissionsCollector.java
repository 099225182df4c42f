package com.dorlavo.momark.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 读取应用在清单中声明的权限
 */
public class PermissionsCollector {

	public static List getRequestedPermissions(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				// A fixed-size list over the array; adding to it throws.
				return Arrays.asList(info.requestedPermissions);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// An empty list, not null, when no permissions are declared or the package is not found.
		return new ArrayList();
	}
}
