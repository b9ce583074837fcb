package com.drarotro.android.util;

import java.util.regex.Pattern;

public class CheckUtil {

	/**
	 * matches() needs the whole string to match, so spaces around the number fail.
	 */
	private static final Pattern MOBILE_PHONE = Pattern.compile("1\\d{10}");

	/**
	 * A mainland mobile number: 11 digits, the first being 1.
	 */
	public static boolean isMobilePhoneNumber(String number) {
		return MOBILE_PHONE.matcher(number).matches();
	}

}
