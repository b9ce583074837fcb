/*
 * Stores the city list as one raw JSON string in SharedPreferences and rebuilds City objects from
 * it on read. Reads parse the string as a JSON object, take the array JSONArrayMock.mock returns
 * for "city", and turn each element into a City.
 */
package cn.renletix.android.cache;

import android.content.SharedPreferences;

import cn.renletix.android.model.City;
import cn.renletix.android.util.JSONArrayMock;

import com.drarotro.android.model.DataCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListCache implements DataCache<SharedPreferences, String, List<City>> {

    /**
     * Preferences key under which the unparsed city-list string is kept.
     */
    public static final String CLIY_LIST = "city_list";

    @Override
    public void setCacheData(SharedPreferences source, String data) {
        SharedPreferences.Editor editor = source.edit();
        editor.putString(CLIY_LIST, data);
        editor.commit();
    }

    @Override
    public List<City> getCacheData(SharedPreferences source) {
        List<City> cityList = new ArrayList<City>();
        // With nothing stored, the default "" makes the JSONObject constructor throw, so the catch
        // below lets an empty list be returned.
        String cityListStr = source.getString(CLIY_LIST, "");
        JSONObject obj;
        try {
            obj = new JSONObject(cityListStr);
            JSONArray array = JSONArrayMock.mock(obj, "city");
            for (int i = 0; i < array.length(); i++) {
                obj = array.optJSONObject(i);
                City city = new City(obj);
                cityList.add(city);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cityList;
    }

}
