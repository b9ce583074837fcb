/*
 * Integer codes for distance filter ranges, from 0 for all distances up to 4.
 */
package cn.renletix.android.model;

public class DistanceType {

	public static final int RANGE_ALL = 0;

	public static final int RANGE_500 = 1;

	public static final int RANGE_1000 = 2;

	public static final int RANGE_2000 = 3;

	public static final int RANGE_5000 = 4;

}
