/*
 * Parses one saved-deal record from JSON, turning its end time into both epoch milliseconds and a
 * short date string.
 */
package cn.renletix.android.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Favor {

    /**
     * Accepts yyyy-MM-ddTHH:mm:ss followed by the literal text +08:00; the suffix is matched, not
     * applied, so the fields are read in the device's default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+08:00'", Locale.CHINA);

    /**
     * Keeps only the date part for display.
     */
    private static final SimpleDateFormat DATE_FORMAT_TO_STR = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /** 优惠记录ID */
    public int recordId;

    /** 优惠券ID */
    public int dealsId;

    /** 优惠券标题 */
    public String title;

    /** 商家ID */
    public int sellerId;

    /** 商家名称 */
    public String sellerName;

    /** 优惠类型ID */
    public int typeId;

    /** 优惠子类型ID */
    public int sTypeId;

    /** 区域名称 */
    public String regionName;

    /** 星级，分数除以20就是星级数，如星级3.5star分数就是70 */
    public int starLevel;

    /** 图片 */
    public String pic;

    /** 状态，0:全部，1:未消费，2:已使用，3:过期 */
    public int statusId;

    /** 优惠券结束日期 */
    public long endTime;
    
    /** 优惠券结束日期转成字串 */
    public String endTimeStr;

    public Favor(JSONObject json) {

        this.recordId = 0;
        this.dealsId = 0;
        this.title = "";
        this.sellerId = 0;
        this.sellerName = "";
        this.typeId = 0;
        this.sTypeId = 0;
        this.regionName = "";
        this.starLevel = 0;
        this.pic = "";
        this.statusId = 0;
        this.endTime = 0;
        this.endTimeStr = "";

        this.recordId = json.optInt("recordid");
        this.dealsId = json.optInt("dealsid");
        this.title = json.optString("title");
        this.sellerId = json.optInt("sellerid");
        this.sellerName = json.optString("sellername");
        // Type ids come from the keys "type" and "stype", unlike Deals, which reads "typeid".
        this.typeId = json.optInt("type");
        this.sTypeId = json.optInt("stype");
        this.regionName = json.optString("districtname");
        this.starLevel = json.optInt("starlevel");
        this.pic = json.optString("pic");
        this.statusId = json.optInt("statusid");

        // This local shadows the field; the raw text is parsed, and this.endTimeStr receives only
        // the reformatted date.
        String endTimeStr = json.optString("endtime");
        try {
            // On a parse failure endTime and endTimeStr keep their defaults 0 and "", so an
            // endTime of 0 marks a missing or unreadable date.
            Date d = DATE_FORMAT.parse(endTimeStr);
            this.endTime = d.getTime();
            this.endTimeStr = DATE_FORMAT_TO_STR.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
