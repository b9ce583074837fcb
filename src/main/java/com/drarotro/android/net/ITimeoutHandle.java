/*
 * Callback contract that BasicRequest invokes when a connection attempt times out.
 */
package com.drarotro.android.net;

public interface ITimeoutHandle {
	public void onTimeout();
}
