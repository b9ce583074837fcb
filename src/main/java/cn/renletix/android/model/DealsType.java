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
     * Maps each type value to its icon; a type that is not registered gives 0.
     */
    private static SparseIntArray iconMap = new SparseIntArray();
    
    static{
        // Keys here must stay equal to the constants above.
        iconMap.put(0, R.drawable.tp_all);
        iconMap.put(1, R.drawable.tp_foot);
        iconMap.put(2, R.drawable.tp_shopping);
        iconMap.put(4, R.drawable.tp_life);
        iconMap.put(8, R.drawable.tp_entertainment);
        iconMap.put(16, R.drawable.tp_laiser);
        iconMap.put(32, R.drawable.tp_service);
        iconMap.put(64, R.drawable.tp_hotel);
        iconMap.put(126, R.drawable.tp_photography);
        iconMap.put(256, R.drawable.tp_travel);
        iconMap.put(512, R.drawable.tp_beauty);
        iconMap.put(1024, R.drawable.tp_health);
        iconMap.put(2048, R.drawable.tp_fasion);
    }
    
    /**
     * 获取某一项类型的icon
     * @param type
     * @return
     */
    public static int getDrawableId(int type){
        // Returns 0, not a valid resource id, for an unknown type.
        return iconMap.get(type);
    }
}
