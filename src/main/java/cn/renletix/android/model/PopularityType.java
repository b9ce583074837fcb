/*
 * Maps popularity sort codes 0 to 3 to icon drawables, filled once into a SparseIntArray when the
 * class loads.
 */
package cn.renletix.android.model;

import android.util.SparseIntArray;

import cn.renletix.android.R;

/**
 * 热门类型
 */
public class PopularityType {

    /** 默认，即最新 */
    public static final int MOST_DEFAULT = 0;

    /** 最多收藏 */
    public static final int MOST_FAOVR = 1;

    /** 最多赞 */
    public static final int MOST_PRAISE = 2;

    /** 最多使用(消费) */
    public static final int MOST_USE = 3;
    
    private static SparseIntArray iconMap = new SparseIntArray();
    
    static{
        iconMap.put(MOST_DEFAULT, R.drawable.pp_default);
        iconMap.put(MOST_FAOVR, R.drawable.pp_favor);
        iconMap.put(MOST_PRAISE, R.drawable.pp_popularity);
        iconMap.put(MOST_USE, R.drawable.pp_use);
    }
    
    /**
     * 获取某一项类型的icon
     * @param type
     * @return
     */
    public static int getDrawableId(int type){
        // Codes outside 0 to 3 return 0, which no resource uses.
        return iconMap.get(type);
    }
    
}
