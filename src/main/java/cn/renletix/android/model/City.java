/*
 * Models a city with an id, a name and integer coordinates, built from a bare name or from a JSON
 * object. toString() writes the same four keys the JSON constructor reads, so a City survives a
 * round trip through its own string form.
 */
package cn.renletix.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市对象
 */
public class City {

    /** 城市ID */
    public int cityId;

    /** 城市名称 */
    public String cityName;

    /** 经度 */
    public int lon;

    /** 纬度 */
    public int lat;

    /**
     * Used for blank cities such as MyLocation.getCity's fallback; id and coordinates stay 0.
     */
    public City(String cityName) {
        this.cityId = 0;
        this.cityName = cityName;
        this.lon = 0;
        this.lat = 0;
    }

    public City(JSONObject json) {

        this.cityId = 0;
        this.cityName = "";
        this.lon = 0;
        this.lat = 0;

        this.cityId = json.optInt("cityid");
        this.cityName = json.optString("name");
        // optInt truncates fractional values, so a longitude of 113.9 becomes 113.
        this.lon = json.optInt("longitude");
        this.lat = json.optInt("latitude");
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("cityid", cityId);
            json.put("name", cityName);
            json.put("longitude", lon);
            json.put("latitude", lat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
