/*
 * Reports whether a mobile or Wi-Fi connection is in the CONNECTED state, but only when the app
 * declares ACCESS_NETWORK_STATE. The manager and states from the last call are kept in static
 * fields.
 */
package com.dorlavo.momark.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorlavo.momark.core.PermissionsCollector;

import java.util.List;

public class NetworkUtil {

	//连接状态
	private static NetworkInfo.State mobileState = null;
	private static NetworkInfo.State wifiState = null;
	//网络连接管理
	private static ConnectivityManager connectivityManager = null;
	
	/**
	 * 判断网络是否连接
	 * @param context
	 * @return 是否连接
	 */
	public static boolean isNetworkAvailable(Context context){
		//网络连接是否可用
		boolean isNetworkAvailable = false;
		//请求网络连接管理
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		//检查是否声明了网络状态权限
		List permissions = PermissionsCollector.getRequestedPermissions(context);
		// Without the declared permission it returns false and queries no network.
		if(permissions.contains("android.permission.ACCESS_NETWORK_STATE")){
			//移动网络连接状态（设备可能没有移动网络）
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			mobileState = mobileInfo != null ? mobileInfo.getState() : null;
			//WIFI网络连接状态
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			wifiState = wifiInfo != null ? wifiInfo.getState() : null;
			
			// Any other state, such as CONNECTING, or a null state, counts as unavailable.
			if(mobileState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTED){
				//如果其中有一个网络可以用，那么网络连接有效
				isNetworkAvailable = true;
			}
		}
		//返回网络连接是否可用
		return isNetworkAvailable;
	}

}
