/*
 * Two-method cache contract: setCacheData takes an S and a D, and getCacheData takes an S and
 * returns a T.
 */
package com.drarotro.android.model;

public interface DataCache<S, D, T> {

	public void setCacheData(S s, D d);
	
	public T getCacheData(S s);
	
}
