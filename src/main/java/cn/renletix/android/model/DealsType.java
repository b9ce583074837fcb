/*
 * Maps deal type codes to icon drawables. A static block fills a SparseIntArray once when the
 * class loads, and getDrawableId looks a code up in it.
 */
package cn.renletix.android.model;

import android.util.SparseIntArray;

import cn.renletix.android.R;

/**
 * 优惠类型
 */
public class DealsType {
    /** 所有类型 */
    public static final int ALL = 0;

    /** 美食 */
    public static final int FOOT = 1;

    /** 购物 */
    public static final int SHOPPING = 2;

    /** 生活 */
    public static final int LIFE = 4;

    /** 娱乐 */
    public static final int ENTERTAINMENT = 8;

    /** 休闲 */
    public static final int LEISURE = 16;

    /** 服务 */
    public static final int SERVICE = 32;

    /** 酒店 */
    public static final int HOTEL = 64;

    /** 摄影 */
    public static final int PHOTOGRAPHY = 126;

    /** 旅游 */
    public static final int TRAVEL = 256;

    /** 美容 */
    public static final int BEAUTY = 512;

    /** 保健 */
    public static final int HEALTH_CARE = 1024;

    /** 时尚 */
    public static final int FASHION = 2048;

    /**
     * Keys are the type codes above, values the drawable resource ids.
     */
    private static SparseIntArray iconMap = new SparseIntArray();
    
    static{
        iconMap.put(ALL, R.drawable.tp_all);
        iconMap.put(FOOT, R.drawable.tp_foot);
        iconMap.put(SHOPPING, R.drawable.tp_shopping);
        iconMap.put(LIFE, R.drawable.tp_life);
        iconMap.put(ENTERTAINMENT, R.drawable.tp_entertainment);
        iconMap.put(LEISURE, R.drawable.tp_laiser);
        iconMap.put(SERVICE, R.drawable.tp_service);
        iconMap.put(HOTEL, R.drawable.tp_hotel);
        iconMap.put(PHOTOGRAPHY, R.drawable.tp_photography);
        iconMap.put(TRAVEL, R.drawable.tp_travel);
        iconMap.put(BEAUTY, R.drawable.tp_beauty);
        iconMap.put(HEALTH_CARE, R.drawable.tp_health);
        iconMap.put(FASHION, R.drawable.tp_fasion);
    }
    
    /**
     * 获取某一项类型的icon
     * @param type
     * @return
     */
    public static int getDrawableId(int type){
        // An unmapped code returns SparseIntArray's default 0, which no resource uses; for example
        // getDrawableId(3) returns 0 while getDrawableId(4) returns R.drawable.tp_life.
        return iconMap.get(type);
    }
}
