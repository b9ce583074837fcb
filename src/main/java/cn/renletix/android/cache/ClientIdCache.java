/*
 * Reads and writes a single client id string in SharedPreferences under the key "client_id".
 */
package cn.renletix.android.cache;

import android.content.SharedPreferences;

import com.drarotro.android.model.DataCache;

public class ClientIdCache implements DataCache<SharedPreferences, String, String> {

    /**
     * 用户ID
     */
    public static final String CLIENT_ID = "client_id";

    @Override
    public String getCacheData(SharedPreferences source) {
        // Returns "" when no id has been stored yet.
        String clientId = source.getString(CLIENT_ID, "");
        return clientId;
    }

    @Override
    public void setCacheData(SharedPreferences source, String data) {
        SharedPreferences.Editor editor = source.edit();
        editor.putString(CLIENT_ID, data);
        // commit() writes synchronously, so the value is persisted when setCacheData returns.
        editor.commit();
    }

}
