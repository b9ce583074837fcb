/*
 * Persists a MyLocation as a JSON object whose two fields hold the real and current City, each as
 * the JSON text City.toString() produces. Reading hands the stored string back to
 * MyLocation(String), which parses the same layout.
 */
package cn.renletix.android.cache;

import android.content.SharedPreferences;

import cn.renletix.android.model.MyLocation;

import com.drarotro.android.model.DataCache;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationCache implements DataCache<SharedPreferences, MyLocation, MyLocation> {

    public static final String MY_LOCATION = "my_location";

    @Override
    public MyLocation getCacheData(SharedPreferences source) {
        // An empty string leaves both cities null, because MyLocation's parse fails and its catch
        // sets nothing.
        String locStr = source.getString(MY_LOCATION, "");
        MyLocation loc = new MyLocation(locStr);
        return loc;
    }

    @Override
    public void setCacheData(SharedPreferences source, MyLocation data) {
        SharedPreferences.Editor editor = source.edit();
        JSONObject json = new JSONObject();
        try {
            // Each City is stored as its own JSON text rather than a nested object, which is why
            // MyLocation parses each field a second time.
            json.put(MyLocation.REAL_CITY, data.realCity.toString());
            json.put(MyLocation.CITY, data.city.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.putString(MY_LOCATION, json.toString());
        editor.commit();
    }

}
