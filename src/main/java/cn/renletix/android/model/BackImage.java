/*
 * Declares an empty model class with no fields or behaviour.
 */
package cn.renletix.android.model;

public class BackImage {

}
