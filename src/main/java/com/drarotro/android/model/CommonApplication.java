/*
 * Application base that keeps a map from activity name to Handler for CommonActivity instances and
 * calls the subclass's init once from onCreate, before any activity is created.
 */
package com.drarotro.android.model;

import android.app.Application;
import android.os.Handler;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class CommonApplication extends Application implements IHandleHolder, IAppInitialize {

	
	private Map<String, Handler> handlerMap = new HashMap<String, Handler>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	@Override
	public void putHandler(String actiName, Handler handler) {
		handlerMap.put(actiName, handler);
	}

	@Override
	public void removeHandler(String actiName) {
		handlerMap.remove(actiName);
	}

	@Override
	public Handler getHandler(String actiName) {
		return handlerMap.get(actiName);
	}
	
	public Collection<Handler> getAllHandler() {
		// Returns the map's live values view, so later puts and removes show through it.
		return handlerMap.values();
	}

	@Override
	public abstract void init();

	
}
