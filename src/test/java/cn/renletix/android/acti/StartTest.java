package cn.renletix.android.acti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.renletix.android.AppRun;
import cn.renletix.android.cache.ClientIdCache;
import cn.renletix.android.cache.LocationCache;

public class StartTest extends AppRun {

	@Test
	public void startReachesMainWithDiscoverTab() {
		MainActivity main = startApp();
		assertEquals(2, tabHost(main).getCurrentTab());
		DiscoverActivity discover = tab(main, 2);
		assertEquals("深圳", new LocationCache().getCacheData(prefs()).city.cityName);
		assertFalse(new ClientIdCache().getCacheData(prefs()).equals(""));
	}
}
