/*
 * Builds a comment from JSON, reformatting its creation timestamp for display.
 */
package cn.renletix.android.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 评论
 */
public class Comment {

    /**
     * Expects yyyy-MM-ddTHH:mm:ss followed by the literal text +08:00; the suffix is matched as
     * text, not applied as an offset, so the clock fields are read in the device's default time
     * zone.
     */
    private static final SimpleDateFormat DATE_PARSE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+08:00'", Locale.CHINA);

    /**
     * Output drops the seconds and the T separator.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /** 名字 */
    public String name;

    /** 评论内容 */
    public String content;

    /** 时间 */
    public String time;

    /** 评分 */
    public int mark;

    public Comment(JSONObject json) {

        this.name = "";
        this.content = "";
        this.time = "";
        this.mark = 0;

        this.name = json.optString("name");
        this.content = json.optString("content");
        try {
            // A missing or differently shaped createdate throws ParseException, leaving time as
            // "".
            Date d = DATE_PARSE.parse(json.optString("createdate"));
            time = DATE_FORMAT.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.mark = json.optInt("mark");
    }

}
