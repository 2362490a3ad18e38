/*
 * Static connectivity helpers. init stores a context and its ConnectivityManager, which
 * isConnected, isConnectedCached, isMobileConnected and getMobileExtraInfo read; before init,
 * these report no connection or an empty string. isConnectedCached can limit live checks to one
 * per checkInterval, but with alwaysCheck set it checks on every call. The remaining helpers
 * format IP addresses, read the preferred APN proxy, and let a broadcast receiver reset state.
 */
package com.ixnevik.tool.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import cz.msebera.android.httpclient.HttpHost;

public class NetStateController {

	private static final String TAG = "xy-NetStateController";

	public static enum NetState {
		Mobile, WIFI, NOWAY
	}

	/**
	 * Starts as Mobile, and the receiver below only ever sets Mobile.
	 */
	public static NetState state = NetState.Mobile;

	private static Context appContext = null;

	private static ConnectivityManager connectivityManager = null;
	private static NetworkInfo activeNetworkInfo = null;
	/**
	 * 上次检查的时间
	 */
	private static long lastCheckTime = -1;
	/**
	 * 最小检查的间隔
	 */
	private static long checkInterval = 10000;
	/**
	 * 上次检查的结果
	 */
	private static boolean cachedResult = false;
	/**
	 * While this is true, isConnectedCached takes the live branch on every call and the interval
	 * fields go unused.
	 */
	private static boolean alwaysCheck = true;

	public static void init(Context context)
	{
		// Comparison is by reference, so calling again with the same context keeps the existing
		// manager.
		if (context != null && appContext != context)
		{
			appContext = context;
			connectivityManager =
				(ConnectivityManager) appContext.getApplicationContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
		}
	}

	/**
	 * 判断是否有网络链接
	 * 
	 * @return
	 */
	public synchronized static boolean isConnectedCached()
	{
		if (alwaysCheck)
		{
			cachedResult = isConnected();
		}
		else
		{
			long now = System.currentTimeMillis();
			// now < lastCheckTime forces a recheck if the clock moved backwards; the initial -1
			// makes the first call always check.
			if (now - lastCheckTime > checkInterval || now < lastCheckTime)
			{
				lastCheckTime = now;
				cachedResult = isConnected();
			}
		}
		return cachedResult;
	}

	public static boolean isConnected()
	{
		boolean bConnected = false;
		if (connectivityManager != null)
		{
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			// isAvailable is true for a network that could connect, so this can report true before
			// a connection exists.
			if (info != null && info.isAvailable())
			{
				bConnected = true;
			}
		}
		return bConnected;
	}

	/**
	 * 判断是否手机链接，排除wifi的状态下
	 * 
	 * @return boolean
	 */
	public static boolean isMobileConnected()
	{
		boolean bConnected = false;
		if (connectivityManager != null)
		{
			NetworkInfo networkInfo = null;
			try
			{
				networkInfo = connectivityManager.getActiveNetworkInfo();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				bConnected = true;
			}
		}
		return bConnected;
	}

	public static String getMobileExtraInfo()
	{
		// Returns "" without a manager or an active network; getExtraInfo itself may return null,
		// which is passed through.
		String info = "";
		try
		{
			activeNetworkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null)
			{
				info = activeNetworkInfo.getExtraInfo();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Turns Wi-Fi on if it is off, then formats the current connection's address; an int of 0
	 * formats as 0.0.0.0.
	 */
	public static String getWifiIpAddress(Context context)
	{
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// 先确认WIFI为开
		if (!wifiManager.isWifiEnabled())
		{
			wifiManager.setWifiEnabled(true);
		}

		int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

		return formatIpAddress(ipAddress);
	}

	/**
	 * The low byte comes first: 0x04030201 formats as 1.2.3.4. Masking with 0xFF drops the sign
	 * bits of the arithmetic shift.
	 */
	private static String formatIpAddress(int ipAddress)
	{
		return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "."
			+ (ipAddress >> 24 & 0xFF);
	}

	/**
	 * Collects every site-local, non-loopback, non-link-local address, each followed by a newline;
	 * a SocketException returns what was collected so far.
	 */
	public static String getLocalIpAddresses()
	{
		StringBuilder ips = new StringBuilder();
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface maybeIp = en.nextElement();
				for (Enumeration<InetAddress> addrs = maybeIp.getInetAddresses(); addrs.hasMoreElements();)
				{
					InetAddress addr = addrs.nextElement();

					if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress() && addr.isSiteLocalAddress())
					{
						ips.append(addr.getHostAddress().toString() + "\n");
					}
				}
			}
		}
		catch (SocketException sx)
		{
			// no-op
		}
		return ips.toString();
	}

	// 返回当前IP地址
	public static String getCurrentIp(Context context)
	{
		// Uses the passed context, not appContext; network types other than Wi-Fi and mobile
		// return "".
		ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
		if (networkInfo != null)
		{
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				return getWifiIpAddress(context);
			}
			else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				return getLocalIpAddresses();
			}
		}
		return "";
	}

	public NetStateController()
	{
	}

	/**
	 * Replaces the static appContext with the broadcast's context, and sets state to Mobile when
	 * Wi-Fi is off or not associated (network id -1).
	 */
	public class NetStateReceive extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			appContext = context;
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
			{
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiinfo = wifiManager.getConnectionInfo();
				if (!wifiManager.isWifiEnabled() || -1 == wifiinfo.getNetworkId())
				{
					state = NetState.Mobile;
				}
			}
		}
	}

	/**
	 * 获取端口代理地址
	 * 
	 * @return
	 */
	public static HttpHost getProxyHost()
	{
		// Builds a proxy on port 80 from the preferred APN's proxy column; it is null without
		// appContext, without a row, or when the value is blank.
		Uri uri = Uri.parse("content://telephony/carriers/preferapn");
		Cursor cr = null;
		HttpHost proxy = null ;
		if ( appContext!=null) {
			cr = appContext.getContentResolver().query(uri, null, null, null, null);
			if (cr != null && cr.moveToFirst()) {
				String proxy_str = cr.getString(cr.getColumnIndex("proxy"));
				if (proxy_str != null && proxy_str.trim().length() > 0) {
					proxy = new HttpHost(proxy_str, 80);
				}
			}
			if (cr != null) {
				cr.close();
			}
		}

		return proxy;
	}
}
