/*
 * Keeps the nickname used for comments as one SharedPreferences string, returning "" until one has
 * been saved.
 */
package cn.renletix.android.cache;

import android.content.SharedPreferences;

import com.drarotro.android.model.DataCache;

public class CommentNameCache implements DataCache<SharedPreferences, String, String> {

    /**昵称*/
    private static final String NICKNAME = "nickname";
    
    @Override
    public String getCacheData(SharedPreferences source) {
        return source.getString(NICKNAME, "");
    }

    @Override
    public void setCacheData(SharedPreferences source, String data) {
        SharedPreferences.Editor editor = source.edit();
        editor.putString(NICKNAME, data);
        // commit() blocks until the write is persisted, unlike apply().
        editor.commit();
    }

}
