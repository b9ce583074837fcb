/*
 * Loads images into ImageViews from three sources in turn: an in-memory map of soft references, a
 * file under a cache directory, and a network GET run on a worker thread. The Base64 of the URL
 * serves as the memory key and as the file name. Disk hits and downloads go into the memory cache,
 * and downloads are written to disk only when they decode. A weak map from each view to the key it
 * last asked for lets a late download skip a view that has since been given another URL.
 */
package cn.renletix.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.drarotro.android.control.AsyncNetTaskRunner;
import com.drarotro.android.control.BasicNetHandlerTask;
import com.drarotro.android.net.RequestParams;
import com.drarotro.android.util.Base64;
import com.drarotro.android.util.EnvironmentUtil;
import com.drarotro.android.util.ImageSdCardUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class AsyncImageLoader {
	/**
	 * Soft references can be cleared under memory pressure, so an entry may be present with a null
	 * referent; load checks both before using it.
	 */
	private static  HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Set once when the class loads; setCachePath changes it for later lookups and for downloads
	 * still in flight, since parseData reads it when it runs.
	 */
	private static String mCachePath = EnvironmentUtil.getSdCardPath() + File.separator + "yqh20";
	/** The Base64 form of the URL each view was last asked to show. */
	private static Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

	public static void setCachePath(String cachePath) {
		mCachePath = cachePath;
	}
	
	public static void load(ImageView image, String url) {
		if (url == null || image == null) {
			return;
		}
		
		// The URL's bytes in the platform default charset, Base64-encoded, so the same URL always
		// maps to the same memory key and file name.
		String encUrl = Base64.encodeBytes(url.getBytes());
		// Recorded before any lookup, so a download started for this view's previous URL finds a
		// different key and leaves the view alone.
		viewUrls.put(image, encUrl);
		SoftReference<Bitmap> reference = imageCache.get(encUrl);
		if (reference != null && reference.get() != null) {
			Bitmap bitmap = reference.get();
			image.setImageBitmap(bitmap);
		} else {
			String filePath = mCachePath + File.separator + encUrl;
			if (ImageSdCardUtil.isImageExist(filePath)) {
				Bitmap bitmap = ImageSdCardUtil.readImageFromSdCard(filePath);
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				}
				// A failed decode is stored as a reference to null, which the check above treats
				// as a miss, so the file is read again next time.
				imageCache.put(encUrl, new SoftReference<Bitmap>(bitmap));
			} else {
				// The view is updated later on the handler's thread, unless it has been asked
				// for another URL meanwhile.
				AsyncNetTaskRunner.excuteTask(new LoadImageRequestParams(url), new LoadImageHandler(image, encUrl));
			}
		}
	}

	/**
	 * Carries one download's target view and key; its Handler is built with the object, so
	 * handleResult runs on the thread that called load.
	 */
	private static class LoadImageHandler extends BasicNetHandlerTask<Bitmap> {
		private final String TAG = getClass().getSimpleName();
		private ImageView image;
		private String encUrl;
		
		public LoadImageHandler(ImageView image, String encUrl) {
			this.image = image;
			this.encUrl = encUrl;
		}
		
		@Override
		public void preRequest() {
			
		}

		/**
		 * Runs on a worker thread: it decodes the bytes of a 2xx answer and writes them to the SD
		 * card only when they decode, so an error page or bad data is fetched again next time.
		 */
		@Override
		public Bitmap parseData(HttpResponse response) {
			Bitmap bitmap = null;
			if (response == null) {
				Log.e(TAG, "null response");
			} else {
				HttpEntity entity = response.getEntity();
				// Only a 2xx answer with a body is decoded; anything else yields null and nothing
				// is cached.
				if (entity != null && response.getStatusLine().getStatusCode() >= 200
						&& response.getStatusLine().getStatusCode() < 300) {
					try {
						byte[] data = EntityUtils.toByteArray(entity);
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						if (bitmap != null) {
							ImageSdCardUtil.saveImageToSdCard(data, mCachePath + File.separator + encUrl);
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return bitmap;
		}

		@Override
		public void handleResult(Bitmap result) {
			if (result != null) {
				// The view is updated only if its latest requested key is still this one.
				if (encUrl.equals(viewUrls.get(image))) {
					image.setImageBitmap(result);
				}
				// The bitmap is cached even when the view has moved on, so a later load of the
				// same URL finds it in memory.
				imageCache.put(encUrl, new SoftReference<Bitmap>(result));
			}
		}
		
	}


	/**
	 * Describes a plain GET of the URL with no extra headers and no body.
	 */
	private static class LoadImageRequestParams implements RequestParams {
		private String url;
		
		public LoadImageRequestParams(String url) {
			this.url = url;
		}
		
		@Override
		public void onTimeout() {
			
		}
		
		@Override
		public String getUri() {
			return url;
		}
		
		@Override
		public List<Header> getHeaders() {
			return null;
		}
		
		@Override
		public HttpEntity getEntity() {
			return null;
		}

		@Override
		public int getRequestType() {
			return GET;
		}
	}
	
}
