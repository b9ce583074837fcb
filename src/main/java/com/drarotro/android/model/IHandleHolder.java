/*
 * Registry contract mapping an activity name to its Handler; CommonApplication implements it, and
 * CommonActivity registers and unregisters through it.
 */
package com.drarotro.android.model;

import android.os.Handler;

import java.util.Collection;

public interface IHandleHolder {
	
	public void putHandler(String actiName, Handler handler);

	public void removeHandler(String actiName);

	public Handler getHandler(String actiName);

	public Collection<Handler> getAllHandler();
	
}
