/*
 * Stores the user's phone number as one SharedPreferences string under "phone", read back as ""
 * when unset.
 */
package cn.renletix.android.cache;

import android.content.SharedPreferences;

import com.drarotro.android.model.DataCache;

public class PhoneCache implements DataCache<SharedPreferences, String, String>{

    /**手机*/
    private static final String PHONE = "phone";
    
    @Override
    public String getCacheData(SharedPreferences source) {
        return source.getString(PHONE, "");
    }

    @Override
    public void setCacheData(SharedPreferences source, String data) {
        SharedPreferences.Editor editor = source.edit();
        editor.putString(PHONE, data);
        // commit() persists synchronously before setCacheData returns.
        editor.commit();
    }

}
