/*
 * Reports whether the device has a connected network, and finds a non-loopback IPv4 address for
 * this device.
 */
package com.calmezo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 网络工具
 */
public class NetworkUtils {

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 本机IPv4地址，找不到时为127.0.0.1
	 */
	public static String getHostIp() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			// Interfaces are scanned in the order they are listed, and the first IPv4 address that
			// is not loopback wins.
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// IPv6 addresses are skipped, so a device with only IPv6 falls through to the
					// default.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			DWLog.e("NetworkUtils", e.getMessage());
		}
		// Reached when nothing matched or the lookup threw.
		return "127.0.0.1";
	}
}
