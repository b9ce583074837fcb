/*
 * Defines string constants for use as keys, each formed from the package name plus a suffix, so
 * they stay distinct from keys elsewhere that share the same suffix.
 */
package cn.renletix.android.model;

public class BundleKey {

    /**
     * Writer and reader must use the same constant; a value stored under one key cannot be read
     * through another, so changing a suffix affects every place that relies on it.
     */
    public static final String DEALS_ID = "cn.renletix.android.DEALS_ID";

    /** 优惠详情图 */
    public static final String CUOPON_PIC = "cn.renletix.android.CUOPON_PIC";
    
    public static final String IS_ON_APP_START = "cn.renletix.android.IS_ON_APP_START";
    
    public static final String TYPE_ID = "cn.renletix.android.TYPE_ID";
    
    public static final String IS_SHOW_RECOMMEND_BY_SELLER = "cn.renletix.android.IS_SHOW_RECOMMEND_BY_SELLER";
    
    public static final String SELLER_ID = "cn.renletix.android.SELLER_ID";
    
    public static final String IS_SHOW_RECOMMEND_BY_DEALS = "cn.renletix.android.IS_SHOW_RECOMMEND_BY_DEALS";
    
    public static final String REVERSE = "cn.renletix.android.REVERSE";
    
    public static final String THEME_ID = "cn.renletix.android.THEME_ID";
    
    public static final String TOP_TITLE = "cn.renletix.android.TOP_TITLE";
    
    public static final String POPULARITY_ID = "cn.renletix.android.POPULARITY_ID";
    
    public static final String SELLER_NAME = "cn.renletix.android.SELLER_NAME";
    
    public static final String SELLER_ADDRESS = "cn.renletix.android.SELLER_ADDRESS";
    
    public static final String FEATURE_ID = "cn.renletix.android.FEATURE_ID";
    
    /**
     * LONGITUDE and LATITUDE are separate keys; the value types they carry are set by the code
     * that uses them, not here.
     */
    public static final String LONGITUDE = "cn.renletix.android.LONGITUDE";
    
    public static final String LATITUDE = "cn.renletix.android.LATITUDE";
    
}
