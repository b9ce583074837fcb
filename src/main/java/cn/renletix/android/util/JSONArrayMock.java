/*
 * Reads a key as a JSON array, wrapping a single object found under that key in a one-element
 * array.
 */
package cn.renletix.android.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONArrayMock {
	public static JSONArray mock(JSONObject json, String key) {
		JSONArray array = json.optJSONArray(key);
		if (array == null) {
			JSONObject obj = json.optJSONObject(key);
			array = new JSONArray();
			array.put(obj);
		}
		return array;
	}
}
