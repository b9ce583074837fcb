/*
 * Shows one image full screen with zoom and pan gestures. The image URL comes from the launching
 * intent. onCreate attaches a PhotoViewAttacher to the ImageView, then starts a plain GET for that
 * URL. LoadImageHandler decodes the downloaded bytes into a Bitmap, places it in the view and
 * tells the attacher to recompute its layout. onDestroy releases the attacher.
 */
package cn.renletix.android.acti;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.renletix.android.R;
import cn.renletix.android.model.BundleKey;
import cn.renletix.android.ui.LoadingDialog;
import cn.renletix.android.ui.photo.PhotoViewAttacher;

import com.drarotro.android.control.AsyncNetTaskRunner;
import com.drarotro.android.control.BasicNetHandlerTask;
import com.drarotro.android.model.CommonActivity;
import com.drarotro.android.net.RequestParams;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class DealsPhotoActivity extends CommonActivity {
	
	private PhotoViewAttacher mAttacher;
	private View returnBtn;
	private ImageView mImageView;
	private String couponPic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_deals_photo);
		mImageView = (ImageView) findViewById(R.id.deals_photo);
		mAttacher = new PhotoViewAttacher(mImageView);
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		mAttacher.setOnPhotoTapListener(new  PhotoTapListener());
		returnBtn = findViewById(R.id.return_btn);
		initReturnClick();
		couponPic = getIntent().getStringExtra(BundleKey.CUOPON_PIC);
		AsyncNetTaskRunner.excuteTask(new LoadImageRequestParams(couponPic), new LoadImageHandler(mImageView, mAttacher));
	}
	
	private void initReturnClick() {
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAttacher.cleanup();
	}

	@Override
	public void handleMsg(Message msg) {
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
        @Override
        public void onPhotoTap(View view,float x, float y) {
        }
    }
	
	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
        @Override
        public void onMatrixChanged(RectF rect) {
        }
    }

	/**
	 * Downloads and decodes the image while a loading dialog is shown. The dialog is dismissed in
	 * handleResult whether or not the download worked.
	 */
	private class LoadImageHandler extends BasicNetHandlerTask<Bitmap> {

		private final String TAG = getClass().getSimpleName();
		private ImageView image;
		private PhotoViewAttacher attacher;
		private Dialog loadingDialog;

		public LoadImageHandler(ImageView image, PhotoViewAttacher attacher) {
			this.image = image;
			this.attacher = attacher;
		}

		@Override
		public void preRequest() {
			loadingDialog = new LoadingDialog(DealsPhotoActivity.this);
			loadingDialog.show();
		}

		@Override
		public Bitmap parseData(HttpResponse response) {
			Bitmap bitmap = null;

			if (response == null) {
				Log.e(TAG, "null response");
			} else {
				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					try {
						final byte[] bytes = EntityUtils.toByteArray(entity);
						bitmap = BitmapFactory.decodeByteArray(bytes, 0,
								bytes.length);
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
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// A null result leaves the view unchanged.
			if (result != null) {
				image.setImageBitmap(result);
				// The attacher is updated only while the view is shown, so that it works from the
				// new drawable's bounds.
				if (image != null && image.isShown()) {
					attacher.update();
				}
			}
		}

	}

	/**
	 * Describes a plain GET to the given URL with no extra headers and no body. A timeout is
	 * ignored.
	 */
	private class LoadImageRequestParams implements RequestParams {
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
