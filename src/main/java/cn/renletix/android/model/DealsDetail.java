/*
 * Extends a deal with the detail fields of one JSON object: shop, location and branch data, a
 * coupon picture and a verification type. The superclass constructor reads the shared deal keys
 * first, then this constructor reads the rest. Each element of the array JSONArrayMock.mock
 * returns for "subbranchs" becomes a SubBranch.
 */
package cn.renletix.android.model;

import cn.renletix.android.util.JSONArrayMock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsDetail extends Deals {

    /**
     * A non-static inner class, so each SubBranch holds a reference to an enclosing DealsDetail
     * and must be created through one.
     */
    public class SubBranch {
        public String branch;

        public SubBranch(JSONObject json) {
            this.branch = "";
            this.branch = json.optString("subbranch");
        }
    }

    /** 区域名称 */
    public String regionName;

    /** 商家信息 */
    public String sellerInfo;

    /** 详情 */
    public String about;

    /** 上班时间 */
    public String shopHours;

    /** 实体店地址 */
    public String address;

    /** 实体店电话 */
    public String phone;

    /** 评论数 */
    public int commentCount;

    /** 经度 */
    public int lon;

    /** 纬度 */
    public int lat;

    public String discription;

    public List<SubBranch> subBranchList;

    /** 优惠图片 */
    public String cuoponPic;

    /** 验证类型，0:不需验证，1:微信验证，2:验证手机 */
    public int checkType;

    public DealsDetail(JSONObject json) {
        super(json);

        this.regionName = "";
        this.sellerInfo = "";
        this.about = "";
        this.shopHours = "";
        this.address = "";
        this.phone = "";
        this.commentCount = 0;
        this.lon = 0;
        this.lat = 0;
        this.discription = "";
        // Starts empty so the list is never null, even when branch parsing fails.
        this.subBranchList = new ArrayList<DealsDetail.SubBranch>();
        this.cuoponPic = "";
        this.checkType = CheckType.TYPE_0;

        this.regionName = json.optString("districtname");
        this.sellerInfo = json.optString("sellerinfo");
        this.about = json.optString("about");
        this.shopHours = json.optString("shophours");
        this.address = json.optString("address");
        this.phone = json.optString("phone");
        this.commentCount = json.optInt("commentcount");
        // Coordinates are read as ints, truncating any fraction, as in City.
        this.lon = json.optInt("longitude");
        this.lat = json.optInt("latitude");

        // getJSONObject throws if an element is not an object; the catch then ends the loop,
        // keeping the branches added before that element.
        try {
            JSONArray branchArray = JSONArrayMock.mock(json, "subbranchs");
            for (int i = 0; i < branchArray.length(); i++) {
                JSONObject obj = branchArray.getJSONObject(i);
                SubBranch branch = new SubBranch(obj);
                subBranchList.add(branch);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.cuoponPic = json.optString("cuoponpic");
        // A missing checktype gives 0, equal to CheckType.TYPE_0.
        this.checkType = json.optInt("checktype");
        this.discription = json.optString("discription");
    }

}
