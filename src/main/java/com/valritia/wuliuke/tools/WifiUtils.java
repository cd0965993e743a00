/*
 * Reports network connectivity through the system ConnectivityManager. The instance methods reuse
 * the manager fetched once in the constructor and query the mobile and Wi-Fi network types
 * separately. The static method fetches its own manager and asks only about the currently active
 * network.
 */
package com.valritia.wuliuke.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态类
 */
public class WifiUtils {
	
	private ConnectivityManager manager;
	
	public WifiUtils(Context context) {
		manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	/**
	 * 判断是否有网络连接
	 */
	public  boolean isConnected() {
		NetworkInfo mobNetInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 设备不支持某种网络类型时返回null
		boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
		boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
		// True if either the mobile or the Wi-Fi network is connected; false only when both are
		// missing or disconnected.
		if (!mobConnected && !wifiConnected) {
			return false;
		} else
			return true;
	}

	/**
	 * 判断是否有wifi连接
	 */
	public  boolean isWifiConnected() {
		NetworkInfo wifiNetInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetInfo != null && wifiNetInfo.isConnected())
			return true;
		return false;

	}

	/**
	 * 判断是否有网络连接，需要加上权限 <uses-permission
	 * android:name="android.permission.ACCESS_NETWORK_STATE"/> return boolean true
	 * ：有网络连接可用 false ：没有网络连接可用
	 */
	public static boolean hasActiveConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network means there is no default network, which is reported as not
		// connected.
		return networkInfo == null ? false : networkInfo.isConnected();
	}

}
