/*
 * Holds a location as short codes and display names plus an update time, and round-trips it as a
 * JSON string through toJson and fromJson, using the field names as keys.
 */
package com.pelsabex.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationInfo {

	// 英文短码
	public String province;
	public String city;

	// 中文名称
	public String provinceCN;
	public String cityCN;
	
	public long lastUpdated;

	/**
	 * Strings start empty rather than null; lastUpdated stays 0.
	 */
	public LocationInfo() {
		province = "";
		city = "";
		
		provinceCN = "";
		cityCN = "";
	}
	
	public String toJson() {
		JSONObject object = new JSONObject();
		
		try {
			object.put("province", province);
			object.put("city", city);
			object.put("provinceCN", provinceCN);
			object.put("cityCN", cityCN);
			object.put("lastUpdated", lastUpdated);
		} catch (JSONException e) {
			
		}
		
		return object.toString();
	}
	
	/**
	 * Keys are read in the order province, provinceCN, lastUpdated, city, cityCN, and the first
	 * missing or mistyped key ends the read. JSON without city, for example, updates the first
	 * three fields and leaves city and cityCN unchanged; malformed JSON changes nothing.
	 */
	public void fromJson(String jsonData) {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			
			province = jsonObject.getString("province");
			provinceCN = jsonObject.getString("provinceCN");
			lastUpdated = jsonObject.getLong("lastUpdated");
			city = jsonObject.getString("city");
			cityCN = jsonObject.getString("cityCN");
		} catch (JSONException e) {
			
		}
	}

	@Override
	public String toString() {
		return "LocationObject [province=" + province + ", city=" + city
				+ ", provinceCN=" + provinceCN + ", cityCN=" + cityCN
				+ ", lastUpdated=" + lastUpdated + "]";
	}
}
