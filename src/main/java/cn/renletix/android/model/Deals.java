/*
 * Parses one deal summary from a JSON object into public fields; DealsDetail and DealsOnMap extend
 * it and read further keys from the same object.
 */
package cn.renletix.android.model;

import org.json.JSONObject;

public class Deals {

    /** 优惠ID */
    public int dealsId;

    /** 标题 */
    public String title;

    /** 副标题 */
    public String subTitle;

    /** 商店ID */
    public int sellerId;

    /** 优惠类型 */
    public int typeId;

    /** 星级 0-5 */
    public int starLevel;

    /** 图片地址 */
    public String pic;

    /** 优惠状态，{1:可以使用,2:即使使用,3:已经消费} */
    public int statusId;

    /** 距离你的距离，0：距离你500米以内，1:距离你501到1000米，2:距离你1001到2000米，3:距离你2001到5000米，4:距离：5000米以外 */
    public int distance;

    /** 赞的数量 */
    public int praiseCount;

    /** 优惠券 */
    public int favourCount;

    /** 结束时间截至日期 */
    public String endtime;

    public Deals(JSONObject json) {

        this.dealsId = 0;
        this.title = "";
        this.subTitle = "";
        this.sellerId = 0;
        // Every default here is replaced below, since optInt and optString return 0 and "" for
        // absent keys; a missing starlevel therefore yields 0, not 4, and a missing typeid yields
        // 0, which equals DealsType.ALL.
        this.typeId = DealsType.ALL;
        this.starLevel = 4;
        this.pic = "";
        this.statusId = 0;
        this.distance = 0;
        this.praiseCount = 0;
        this.favourCount = 0;
        this.endtime = "";

        this.dealsId = json.optInt("dealsid");
        this.title = json.optString("title");
        this.subTitle = json.optString("subtitle");
        this.sellerId = json.optInt("sellerid");
        this.typeId = json.optInt("typeid");
        this.starLevel = json.optInt("starlevel");
        this.pic = json.optString("pic");
        this.statusId = json.optInt("statusid");
        this.distance = json.optInt("distance");
        this.praiseCount = json.optInt("praisecount");
        this.favourCount = json.optInt("favourcount");
        this.endtime = json.optString("endtime");
    }

}
