/*
 * Pairs the user's real city with the city currently shown, and can rebuild both from the JSON
 * string LocationCache stores. getCity picks which City to use, and isOtherCity reports whether
 * the shown city differs from the real one.
 */
package cn.renletix.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLocation {

	public static final String REAL_CITY = "real_city";

	public static final String CITY = "city";

	public MyLocation(City realCity, City city) {
		this.realCity = realCity;
		this.city = city;
	}

	public MyLocation(String jsonStr) {
		// A parse failure leaves any field not yet set as null; an empty string, for example,
		// leaves both null.
		try {
			JSONObject json = new JSONObject(jsonStr);
			String realCityStr = json.optString(REAL_CITY);
			JSONObject rcObj = new JSONObject(realCityStr);
			realCity = new City(rcObj);
			String cityStr = json.optString(CITY);
			JSONObject obj = new JSONObject(cityStr);
			city = new City(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 真实所在城市或者重新选择的城市
	 */
	public City realCity;

	/**
	 * 当前显示的城市
	 */
	public City city;

	public City getCity(){
	    // With either city null the result is a blank City with id 0; when the ids match realCity
	    // is returned, otherwise city.
	    City c = new City("");
	    if(city != null && realCity != null){
	        if (city.cityId == realCity.cityId) {
	            c = realCity;
	        } else {
	            c = city;
	        }
	    }
	    return c;
	}
	
	/**
	 * 是否从切换城市
	 * 
	 * @return
	 */
	public boolean isOtherCity() {
	    boolean b = false;
	    // A realCity id of 0 counts as switched even when city's id is also 0.
	    if (realCity.cityId == 0 || city.cityId != realCity.cityId) {
	        b = true;
	    }
		return b;
	}

}
