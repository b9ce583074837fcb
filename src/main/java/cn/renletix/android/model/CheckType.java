/*
 * Integer verification-type codes; DealsDetail uses TYPE_0 as its default checkType.
 */
package cn.renletix.android.model;

public class CheckType {

    /** 无需手机验证 */
    public static final int TYPE_0 = 0;

    /** 短信验证 */
    public static final int TYPE_1 = 1;

    /** 手机显示验证 */
    public static final int TYPE_2 = 2;

}
