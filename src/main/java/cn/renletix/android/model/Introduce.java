/*
 * Holds text fields read from one JSON object: contact, intro, indemnification and terms of
 * service, each under its same-named key.
 */
package cn.renletix.android.model;

import org.json.JSONObject;

public class Introduce {

    public String contact;// contact
    public String intro;// intro
    public String indemnification;// indemnification
    public String termsofservice;// termsofservice

    public Introduce(JSONObject json) {
        super();
        // Overwritten below; optString already returns "" for a missing key.
        this.contact = "";
        this.intro = "";
        this.indemnification = "";
        this.termsofservice = "";

        this.contact = json.optString("contact");
        this.intro = json.optString("intro");
        this.indemnification = json.optString("indemnification");
        this.termsofservice = json.optString("termsofservice");
    }

}
