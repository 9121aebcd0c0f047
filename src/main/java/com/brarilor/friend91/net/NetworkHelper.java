/*
 * Reports the device's connection state through ConnectivityManager and finds a local IP address
 * by walking the network interfaces. DetectNetWork packs its result into a NetState, whose
 * package-private fields it sets directly.
 */
package com.brarilor.friend91.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkHelper {
	/**
	 * 检测网络类型wifi和移动网络
	 * @return NetState
	 */
	public static NetState DetectNetWork(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network leaves isConect false. A network that is present but not connected
		// also falls through with both fields at their defaults.
		NetworkInfo info = manager.getActiveNetworkInfo();
		NetState ns = new NetState();
		if(info != null)
		{
			if(info.isConnected())
			{
				// Type names other than WIFI and MOBILE leave workType at its default 0, the same
				// value that mobile gets.
				if(info.getTypeName().equals("WIFI"))
				{
					ns.workType = 1;
				}
				if(info.getTypeName().equals("MOBILE"))
				{
					ns.workType = 0;
				}
				ns.isConect = true;
			}
		}
		else
		{
			ns.isConect = false;
		}
		return ns;
	}
	
	
	public static String getLocalIpAddress(){  
	       try {  
	           for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {  
	               NetworkInterface intf = en.nextElement();  
	               for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {  
	                    InetAddress inetAddress = enumIpAddr.nextElement();  
	                    // Returns the first non-loopback address in enumeration order, which may
	                    // be IPv4 or IPv6 text. An empty string comes back when none is found or
	                    // on SocketException.
	                    if (!inetAddress.isLoopbackAddress())  
	                   { //如果不是回环地址
	                        return inetAddress.getHostAddress();  
	                    }  
	                }  
	            }  
	        } catch (SocketException ex) {  
	        	return "";
	        }  
	       return "";
	}
	
	public static class NetState
	{
		//网络类型：1 为wifi，0 为移动网络
		int workType;
		/**
		 * @return 获取网络类型   ： wifi,移动网络
		 */
		public int getWorkType() {
			return workType;
		}
		/**是否联接网络
		 * 
		 * @return
		 */
		public boolean isConect() {
			return isConect;
		}
		boolean isConect;
	}
}
