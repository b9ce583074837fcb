/*
 * Parses an update description from JSON, where the integer "id" packs two numbers: id 30002 gives
 * latestVersion 3 and minVersion 2.
 */
package com.drarotro.android.version;

import org.json.JSONException;
import org.json.JSONObject;

public class Version {

	public int id;

	public int latestVersion;

	public int minVersion;

	public String versionName;

	public String downloadPath;

	public String discription;

	/**
	 * On malformed JSON every field keeps its default, 0 or null.
	 */
	public Version(String json) {
		try {
			JSONObject version = new JSONObject(json);
			id = version.optInt("id");
			latestVersion = id / 10000;
			minVersion = id % 10000;
			versionName = version.optString("versionnum");
			downloadPath = version.optString("downloadpath");
			discription = version.optString("discription");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: minVersion 2 and current code 10005 give 1 < 2, so the update is forced.
	 */
	public boolean isForcedToUpdate(int currentVersionCode) {
		int tempVersionCode = currentVersionCode / 10000;
		return tempVersionCode < minVersion;
	}
}
