/*
 * Network name tables. SSIDMap is filled by the static block on first use of the class and maps
 * seven SSIDs to display labels. supportedOpenSSID lists six of those SSIDs, leaving one map key
 * out.
 */
package com.ixterio.android.constants;

import java.util.HashMap;

public class MapConstants {
	public static HashMap<String, String> SSIDMap = new HashMap<String, String>();
	
	public static String[] supportedOpenSSID = {"CMCC", "CMCC-WEB", "CMCC-EDU", "ChinaNet", "ChinaNet-4G", "ChinaNet-Tianyi"};
	
	static {
		SSIDMap.put("CMCC", "中国移动");
		SSIDMap.put("CMCC-WEB", "中国移动");
		SSIDMap.put("CMCC-EDU", "中国移动校园");
		SSIDMap.put("ChinaNet", "中国电信");
		SSIDMap.put("ChinaNet-4G", "中国电信");
		SSIDMap.put("ChinaNet-Tianyi", "中国电信");
		SSIDMap.put("ChinaUnicom", "中国联通");
	}
}
