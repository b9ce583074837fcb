/*
 * Shows a progress dialog that downloads an APK from a given URL to external storage, then opens
 * the system installer for it. onCreate binds the progress views and starts an AsyncTask. Its
 * background step streams the response to a file and reports byte counts, while its UI-thread
 * callbacks update the size and percentage text. The back key asks for confirmation and sets a
 * flag that the download loop polls. For a forced update, finishing or abandoning the download
 * sends FINISH to every Handler from the holder.
 */
package com.drarotro.android.version;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotro.android.model.IHandleHolder;
import com.drarotro.android.model.IHandler;
import com.drarotro.android.net.HttpRestRequest;
import com.drarotro.android.net.Request;
import com.drarotro.android.net.RequestParams;
import com.drarotro.android.util.EnvironmentUtil;
import com.drarotro.android.util.FormatUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class VersionUpdateDialog extends Dialog {

	private static final String TAG = "VersionUpdateDialog";

	/**
	 * These markers are returned by doInBackground; onPostExecute treats any other result as the
	 * path of the downloaded file.
	 */
	private static final String NO_FREE_SPACE_IN_SDCARD = "NO_FREE_SPACE_IN_SDCARD";

	private static final String NO_SDCARD = "NO_SDCARD";

	private static final String ERROR = "ERROR";

	private static final String BREAK_DOWNLOAD = "BREAK_DOWNLOAD";

	/**
	 * Bytes per megabyte, used to show sizes in MB.
	 */
	private static final double SIZE_MB = 1048576.0;

	private static final int theme = R.style.DownloadDialog;

	/**
	 * Describes a plain GET request with no body or extra headers, whose URI is the download path.
	 */
	private static class DownloadParams implements RequestParams {

		private String downloadPath;

		public DownloadParams(String downloadPath) {
			this.downloadPath = downloadPath;
		}

		@Override
		public String getUri() {
			return downloadPath;
		}

		@Override
		public HttpEntity getEntity() {
			return null;
		}

		@Override
		public List<Header> getHeaders() {
			return null;
		}

		@Override
		public int getRequestType() {
			return GET;
		}

		@Override
		public void onTimeout() {
		}
	}

	/**
	 * The file goes to <sdcard>/<package>/<package with dots as underscores>.apk, e.g. package
	 * com.a.b ends in com_a_b.apk. Field initialisers below run before this body, so these
	 * assignments are not overwritten.
	 */
	public VersionUpdateDialog(Context context, IHandleHolder handleHolder,
			String downloadPath, boolean isForcedToUpdate) {
		super(context, theme);
		this.downloadPath = downloadPath;
		this.isForcedToUpdate = isForcedToUpdate;
		this.context = context;
		this.handleHolder = handleHolder;
		filePath = EnvironmentUtil.getSdCardPath() + File.separator + context.getPackageName()
				+ File.separator + context.getPackageName().replace('.', '_') + ".apk";
	}

	private ProgressBar progressBar;

	private Context context;

	private IHandleHolder handleHolder;

	private TextView totalSizeText;

	private TextView currentSizeText;

	private TextView precentText;

	/**
	 * Total bytes taken from Content-Length; it stays 0 when that header is absent, which turns
	 * off the percentage display.
	 */
	private double installPackSize = 0;

	private String downloadPath;

	/**
	 * Set on the UI thread when the user confirms cancelling, and checked by the download loop
	 * after each chunk.
	 */
	private boolean isCancelDownload = false;

	private String filePath = "";

	private boolean isForcedToUpdate = false;

	private DownloadNewVersionAsyncTask task;

	/**
	 * Views must be bound before the task starts, since its progress callbacks write to them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_version_update);
		totalSizeText = (TextView) findViewById(R.id.total_size_text);
		currentSizeText = (TextView) findViewById(R.id.current_size_text);
		precentText = (TextView) findViewById(R.id.precent_text);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		RequestParams params = new DownloadParams(downloadPath);
		task = new DownloadNewVersionAsyncTask(context);
		Request request = new HttpRestRequest(params);
		task.execute(request);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setPositiveButton("确定", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The download loop sees this flag after its next chunk and stops writing.
					isCancelDownload = true;
					File f = new File(filePath);
					if (f.exists()) {
						f.delete();
					}
					dialog.dismiss();
					dismiss();
					// For a forced update, abandoning the download sends FINISH to every handler
					// the holder returns.
					if (VersionUpdateDialog.this.isForcedToUpdate) {
						Collection<Handler> collection = handleHolder.getAllHandler();
						for (Handler handler : collection) {
							// 通知所有Handler强制退出
							Message.obtain(handler, IHandler.FINISH).sendToTarget();
						}
					}
				}
			});
			builder.setNegativeButton("取消", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setMessage("是否终止下载？");
			builder.show();
		}
		return false;
	}

	private class DownloadNewVersionAsyncTask extends
			AsyncTask<Request, Integer, String> {

		private Context context;

		public DownloadNewVersionAsyncTask(Context context) {
			this.context = context;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download: creates the target directory and removes
			// any earlier download.
			File f = new File(filePath);
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			if (f.exists()) {
				// 删除旧文件
				f.delete();
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(Request... params) {
			BufferedInputStream buffInput = null;
			OutputStream output = null;
			InputStream ins = null;
			try {
				HttpResponse response = params[0].execute();
				if (response == null) {
					return ERROR;
				}
				ins = FormatUtil
						.entityToStream(response.getEntity());
				// 包装为带缓冲的输入流
				buffInput = new BufferedInputStream(ins);
				// The file is recreated before the SD-card check, so it exists but is empty when
				// NO_SDCARD is returned.
				File f = new File(filePath);
				if (f.exists()) {
					f.delete();
				}
				f.getParentFile().mkdirs();
				f.createNewFile();
				output = new FileOutputStream(f);
				if (EnvironmentUtil.isSdCardExist()) {
					Header[] headers = response.getHeaders("Content-Length");
					if (headers.length > 0) {
						String contentSize = headers[0].getValue();
						// Free space is checked against Content-Length before any byte is written;
						// when it fits, the empty message makes handler set up the total-size text
						// and the progress range.
						installPackSize = Integer.parseInt(contentSize);
						if (installPackSize > EnvironmentUtil.getFreeSpaceOnSdCard()) {
							return NO_FREE_SPACE_IN_SDCARD;
						} else {
							handler.sendEmptyMessage(0);
						}
					}
					byte[] buffer = new byte[8192];
					int readedLength = 0;
					int currentPosition = 0;
					// Each read appends up to 8192 bytes and publishes the running total, e.g.
					// three full reads publish 8192, 16384 and 24576.
					while ((readedLength = buffInput.read(buffer)) != -1) {
						output.write(buffer, 0, readedLength);
						currentPosition += readedLength;
						publishProgress(currentPosition);
						if (isCancelDownload) {
							output.close();
							return BREAK_DOWNLOAD;
						}
					}
					return filePath;
				} else {
					return NO_SDCARD;
				}
			} catch (IOException e) {
				Log.e(TAG, "IOException!!!");
				return ERROR;
			} finally {
				// 释放资源
				try {
					if (buffInput != null) {
						buffInput.close();
					}
					if (output != null) {
						output.close();
					}
				} catch (IOException e) {
					Log.e(TAG, "finally -- IOException!!!");
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			currentSizeText.setText(FormatUtil.formatDouble(values[0]
					/ SIZE_MB)
					+ "MB");
			// Without a Content-Length the size is unknown and no share can be shown.
			if (installPackSize > 0) {
				// Example: 5,242,880 of 10,485,760 bytes gives 0.5 * 100 = 50%, which is also the
				// bar position against its maximum of 100.
				precentText.setText((int) (values[0] / installPackSize * 100)
						+ "%");
				progressBar.setProgress((int) (values[0] / installPackSize * 100));
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 */
		@Override
		protected void onPostExecute(String result) {
			if (result.equals(NO_SDCARD)) {
				Toast.makeText(context, "没有SD卡！", Toast.LENGTH_LONG).show();
			} else if (result.equals(NO_FREE_SPACE_IN_SDCARD)) {
				Toast.makeText(context, "SD剩余卡内存空间不足！", Toast.LENGTH_LONG)
						.show();
			} else if (result.equals(ERROR)) {
				Toast.makeText(context, "更新失败！", Toast.LENGTH_LONG).show();
			} else if (result.equals(BREAK_DOWNLOAD)) {
				// 下载已被用户终止，不做处理
			} else {
				// Any non-marker result is a file path; the installer is launched first, then a
				// forced update asks every handler to finish.
				installNewVersion(result);
				if(isForcedToUpdate){
					Collection<Handler> collection = handleHolder.getAllHandler();
					for (Handler handler : collection) {
						// 通知所有Handler强制退出
						Message.obtain(handler, IHandler.FINISH).sendToTarget();
					}
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.d(TAG, "Download Cancel!!!");
		}

		/**
		 * 安装最新版本
		 */
		private void installNewVersion(String filepath) {
			if (filepath != null) {
				// ACTION_VIEW with the APK MIME type hands the file to the system package
				// installer.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(filepath)),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		}

	}

	/**
	 * Created without a looper argument, so it binds to the thread that constructs the dialog and
	 * runs these view updates there instead of on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Fixes the bar range at 100 to match the percentage computed in onProgressUpdate.
			progressBar.setMax(100);
			totalSizeText.setText(FormatUtil.formatDouble(installPackSize
					/ SIZE_MB)
					+ "MB");
			precentText.setText("0%");
		};
	};

}
