/*
 * Holds one theme's id, name and picture, read from the keys "themeid", "themename" and "pic".
 */
package cn.renletix.android.model;

import org.json.JSONObject;

/**
 * 主题
 */
public class Topic {

    /** 主题ID */
    public int themeId;

    /** 主题名称 */
    public String themeName;

    /** 主题图片 */
    public String themePic;

    public Topic(JSONObject json) {
        // Defaults are replaced below; missing keys yield 0 or "" anyway.
        this.themeId = 0;
        this.themeName = "";
        this.themePic = "";

        this.themeId = json.optInt("themeid");
        this.themeName = json.optString("themename");
        this.themePic = json.optString("pic");
    }
}
