/*
 * Integer codes 1 through 8 for deal feature kinds; no code is defined for 0.
 */
package cn.renletix.android.model;

public class FeatureType {

    /** 折扣 */
    public static final int DISCOUNT = 1;

    /** 免费 */
    public static final int FREE = 2;

    /** 代金券 */
    public static final int VOUCHERS = 3;

    /** 优惠卡 */
    public static final int CARD = 4;

    /** 减价 */
    public static final int SELL_REDUCE = 5;

    /** 特别优惠 */
    public static final int SPECIAL_DEALS = 6;

    /** 连锁优惠 */
    public static final int CHAIN_DEALS = 7;
    
    /** 现金券*/
    public static final int CASH_DEALS = 8;
}
