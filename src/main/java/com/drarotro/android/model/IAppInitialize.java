/*
 * Single init hook; CommonApplication calls it from onCreate after the platform's own setup.
 */
package com.drarotro.android.model;

public interface IAppInitialize {

	public void init();
	
}
