/*
 * Application subclass that stores the installed version code in a static field at startup and
 * sets up the map helper in init.
 */
package cn.renletix.android;

import com.drarotro.android.map.MapViewUtil;
import com.drarotro.android.model.CommonApplication;
import com.drarotro.android.version.VersionUtil;

public class MainApplication extends CommonApplication {

	/**
	 * Holds 0 until onCreate has run.
	 */
	public static int versionCode = 0;
	
	@Override
    public void onCreate()
    {
        super.onCreate();
        
        versionCode = VersionUtil.getCurrentVersion(this);
    }

	@Override
	public void init() {
		MapViewUtil.init(this, "YOUR_MAP_API_KEY");
	}

}
