/*
 * Checks the picture loader's two caches: a static map in memory and a folder on external storage,
 * with each file named by the Base64 of its URL. A picture is downloaded once, then served from
 * memory, and after memory is emptied, from the folder with the server stopped. An error answer is
 * not written to the folder, and without a mounted card nothing outlives memory. newProcess
 * empties the map by reflection and points the loader at this run's folder. firstDealPicture waits
 * for the first deal's picture to load at 200 pixels wide.
 */
package cn.renletix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarotro.android.util.Base64;
import com.drarotro.android.util.EnvironmentUtil;
import com.drarotro.android.util.ThreadPoolManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import cn.renletix.android.AppRun;
import cn.renletix.android.R;
import cn.renletix.android.acti.DealsActivity;

public class ImageTest extends AppRun {

	private static final String PICTURE = "http://www.deals.example:8080/pic/deal-20.png";

	/** A new process: no pictures in memory, the folder on this run's SD card (the host keeps statics between runs). */
	private static File newProcess() throws Exception {
		// imageCache is private and static, so it is reached by reflection and read with a null
		// instance.
		Field memory = AsyncImageLoader.class.getDeclaredField("imageCache");
		memory.setAccessible(true);
		((Map<?, ?>) memory.get(null)).clear();
		File folder = new File(EnvironmentUtil.getSdCardPath(), "yqh20");
		AsyncImageLoader.setCachePath(folder.getPath());
		return folder;
	}

	/** Width of the picture the view shows, 0 for none or the placeholder. */
	private static int width(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	private ImageView firstDealPicture() {
		DealsActivity deals = tab(startApp(), 0);
		ListView list = (ListView) deals.findViewById(R.id.deals_list);
		// The last row reads 更多... once the list has loaded; only then are the rows built.
		waitUntil(() -> ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getText().equals("更多..."));
		ImageView picture = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.deals_img);
		// The served picture is 200 pixels wide, while the placeholder counts as 0.
		waitUntil(() -> width(picture) == 200);
		return picture;
	}

	@Test
	public void pictureIsFetchedOnceThenReadWithoutTheNetwork() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = newProcess();
		ImageView shown = firstDealPicture();
		assertTrue(new File(folder, Base64.encodeBytes(PICTURE.getBytes())).length() > 0);
		// From here on no request can succeed, so any picture shown must come from a cache.
		server.stop();

		ImageView fromMemory = new ImageView(shown.getContext());
		AsyncImageLoader.load(fromMemory, PICTURE);
		assertEquals(200, width(fromMemory));
		// Only memory is emptied; the file on the card remains and is read back.
		newProcess();
		ImageView fromCard = new ImageView(shown.getContext());
		AsyncImageLoader.load(fromCard, PICTURE);
		assertEquals(200, width(fromCard));
	}

	@Test
	public void anErrorAnswerIsNotStored() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = newProcess();
		ImageView shown = firstDealPicture();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolManager.getCacheExecutorService();
		// The pool must be idle and its completed count taken first, so the wait below sees the
		// one extra task for the missing picture finish.
		waitUntil(() -> pool.getActiveCount() == 0);
		long done = pool.getCompletedTaskCount();
		String missing = "http://www.deals.example:8080/pic/deal-99.png";
		AsyncImageLoader.load(new ImageView(shown.getContext()), missing);
		waitUntil(() -> pool.getCompletedTaskCount() > done && pool.getActiveCount() == 0);
		// No file with the missing URL's encoded name is written.
		assertFalse(new File(folder, Base64.encodeBytes(missing.getBytes())).exists());
	}

	@Test
	public void withoutAMountedCardPicturesLastOnlyInMemory() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		File folder = newProcess();
		ImageView shown = firstDealPicture();
		// With the card removed the folder is never created, so list returns null.
		assertNull(folder.list());
		server.stop();
		newProcess();
		ImageView again = new ImageView(shown.getContext());
		AsyncImageLoader.load(again, PICTURE);
		// With memory cleared and the server stopped, the picture cannot be found again, so the
		// view shows nothing or the placeholder.
		assertEquals(0, width(again));
	}
}
