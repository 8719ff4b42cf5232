package com.pelsabex.android.sdk.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Province short codes to their names. WlanDatabaseHelper seeds one location row per key for each
 * CMCC and ChinaNet SSID.
 */
public final class ProvinceCodes {

   // insertion order, so every walk of keySet gives the same order
   public static final Map<String, String> provinces = new LinkedHashMap<String, String>();

   static {
      provinces.put("sh", "上海");
      provinces.put("zj", "浙江");
      provinces.put("he", "河北");
      provinces.put("ha", "河南");
      provinces.put("fj", "福建");
      provinces.put("sd", "山东");
      provinces.put("hn", "湖南");
      provinces.put("hb", "湖北");
      provinces.put("hl", "黑龙江");
      provinces.put("sn", "陕西");
   }

}
