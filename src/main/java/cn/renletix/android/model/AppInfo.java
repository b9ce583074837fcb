/*
 * Holds one app entry parsed from a JSON object, each field read by its lowercase key.
 */
package cn.renletix.android.model;

import org.json.JSONObject;

public class AppInfo {

    public int id;// id
    public String app;// app
    public String appLogo;// applogo
    public String appName;// appname
    public String description;// description
    public String downloadPath;// downloadpath

    public AppInfo(JSONObject json) {
        // These defaults are overwritten below; optInt gives 0 and optString gives "" for a
        // missing key, so absent keys end with the same values.
        this.id = 0;
        this.app = "";
        this.appLogo = "";
        this.appName = "";
        this.description = "";
        this.downloadPath = "";

        this.id = json.optInt("id");
        this.app = json.optString("app");
        this.appLogo = json.optString("applogo");
        this.appName = json.optString("appname");
        this.description = json.optString("description");
        this.downloadPath = json.optString("downloadpath");
    }

}
