/*
 * Holds a branch store's seller name, address and phone read from a JSON object.
 */
package cn.renletix.android.model;

import org.json.JSONObject;

public class BranchStore {

    public String sellerName;// sellername
    public String address;// address
    public String phone;// phone

    public BranchStore(JSONObject json) {
        // Overwritten below; optString already yields "" for a missing key.
        this.sellerName = "";
        this.address = "";
        this.phone = "";

        this.sellerName = json.optString("sellername");
        this.address = json.optString("address");
        this.phone = json.optString("phone");

    }

}
